/*
 * Wires the gallery screen's views into the activity's fields and clears them again. bind finds
 * each view by id in source, casts it to the field's type and assigns it. It returns an unbinder
 * that holds the target. The first unbind call on that unbinder sets the same six fields back to
 * null, and any later call throws.
 */
package com.dorrolio.economics.report.gallery;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ViewBinder<T>
{
  /**
   * If an id is missing from source, findRequiredView fails with the quoted field name in its
   * message, and the remaining fields are not set.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source)
  {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.galleryVp = finder.castView(finder.findRequiredView(source, R.id.gallery_vp, "field 'galleryVp'"), R.id.gallery_vp, "field 'galleryVp'");
    target.assetCaptionTv = finder.castView(finder.findRequiredView(source, R.id.asset_caption_tv, "field 'assetCaptionTv'"), R.id.asset_caption_tv, "field 'assetCaptionTv'");
    target.indicatorsContainer = finder.castView(finder.findRequiredView(source, R.id.indicators_container, "field 'indicatorsContainer'"), R.id.indicators_container, "field 'indicatorsContainer'");
    target.pagesTv = finder.castView(finder.findRequiredView(source, R.id.pages_tv, "field 'pagesTv'"), R.id.pages_tv, "field 'pagesTv'");
    return unbinder;
  }

  /**
   * Overridable, so a subclass binder can return its own unbinder that also clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends GalleryActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already run, so each unbinder clears its fields
      // at most once.
      if(this.target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      } else {
        this.unbind(this.target);
        this.target = null;
      }
    }

    protected void unbind(T target) {
      target.titleTv = null;
      target.toolbar = null;
      target.galleryVp = null;
      target.assetCaptionTv = null;
      target.indicatorsContainer = null;
      target.pagesTv = null;
    }
  }
}
