/*
 * Binds and clears three view fields of LatestReportsFragment by resource id through ButterKnife's
 * Finder. bind looks up content_rv, empty_tv and loading_panel in the source view, casts each into
 * the matching field on the target, and returns an InnerUnbinder holding that target. Calling
 * unbind later sets the same fields back to null and drops the target, so the unbinder works only
 * once.
 */
package com.dorrolio.economics.navdrawer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class LatestReportsFragment$$ViewBinder<T extends com.dorrolio.economics.navdrawer.LatestReportsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each id is required; the quoted string names the field in the error raised when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.content_rv, "field 'contentRv'");
    target.contentRv = finder.castView(view, R.id.content_rv, "field 'contentRv'");
    view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'");
    target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
    view = finder.findRequiredView(source, R.id.loading_panel, "field 'loadingPanel'");
    target.loadingPanel = finder.castView(view, R.id.loading_panel, "field 'loadingPanel'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.dorrolio.economics.navdrawer.LatestReportsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after its fields are cleared, so a second unbind call lands here and
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.contentRv = null;
      target.emptyTv = null;
      target.loadingPanel = null;
    }
  }
}
