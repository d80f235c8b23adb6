/*
 * Binds a gallery page's image, play overlay and zoomable image views into the fragment's fields,
 * and clears them again. bind looks each view up by id in source, casts it and assigns it. The
 * returned unbinder nulls all three fields on its first unbind call and throws on any later one;
 * the fragment calls it from onDestroyView.
 */
package com.dorrolio.economics.report.gallery;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class GalleryItemFragment$$ViewBinder<T extends GalleryItemFragment> implements ViewBinder<T>
{
  @Override public Unbinder bind(Finder finder, T target, Object source)
  {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.pictureIv = finder.castView(finder.findRequiredView(source, R.id.picture_iv, "field 'pictureIv'"), R.id.picture_iv, "field 'pictureIv'");
    target.playContainerFl = finder.castView(finder.findRequiredView(source, R.id.play_container_fl, "field 'playContainerFl'"), R.id.play_container_fl, "field 'playContainerFl'");
    target.zoomPictureIv = finder.castView(finder.findRequiredView(source, R.id.zoom_picture_iv, "field 'zoomPictureIv'"), R.id.zoom_picture_iv, "field 'zoomPictureIv'");
    return unbinder;
  }

  /**
   * Overridable, so a subclass can supply an unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends GalleryItemFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if(this.target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      } else {
        this.unbind(this.target);
        this.target = null;
      }
    }

    protected void unbind(T target) {
      target.pictureIv = null;
      target.playContainerFl = null;
      target.zoomPictureIv = null;
    }
  }
}
