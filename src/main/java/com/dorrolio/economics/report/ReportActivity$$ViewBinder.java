/*
 * Binds and unbinds ReportActivity's three views: bind finds each required view in source, casts
 * it into the activity's package-private field, and returns an unbinder that later clears those
 * fields.
 */
package com.dorrolio.economics.report;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

/**
 * Binds ReportActivity's toolbar, assets frame and loading panel; activity_report must hold all
 * three ids.
 */
public class ReportActivity$$ViewBinder<T extends ReportActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.assetsFl = finder.castView(finder.findRequiredView(source, R.id.assets_fl, "field 'assetsFl'"), R.id.assets_fl, "field 'assetsFl'");
    target.loadingPanel = finder.castView(finder.findRequiredView(source, R.id.loading_panel, "field 'loadingPanel'"), R.id.loading_panel, "field 'loadingPanel'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply its own InnerUnbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ReportActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works once: target is set to null below, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the view fields so the activity no longer holds its views after unbinding.
     */
    protected void unbind(T target) {
      target.toolbar = null;
      target.assetsFl = null;
      target.loadingPanel = null;
    }
  }
}
