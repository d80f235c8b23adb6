/*
 * Binds and releases the activity's web view for ButterKnife: bind finds the view with id video_wv
 * in the source through the Finder, casts it and stores it in target.videoWv, then returns an
 * InnerUnbinder that holds the target and later sets that field back to null.
 */
package com.dorrolio.economics.report;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

/**
 * Binds VideoPlayerActivity's web view; activity_video_player must hold its id.
 */
public class VideoPlayerActivity$$ViewBinder<T extends VideoPlayerActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.videoWv = finder.castView(finder.findRequiredView(source, R.id.video_wv, "field 'videoWv'"), R.id.video_wv, "field 'videoWv'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends VideoPlayerActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the target makes a second unbind throw rather than clear the field again.
      target = null;
    }

    protected void unbind(T target) {
      target.videoWv = null;
    }
  }
}
