/*
 * Wires three views of a NewReportFragment from a layout and clears them again. bind looks up each
 * required view by id through the ButterKnife Finder, casts it into the matching fragment field,
 * and returns an InnerUnbinder that holds the fragment. Calling unbind on that unbinder nulls the
 * same three fields, and this can be done only once.
 */
package com.dorrolio.economics.report;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class NewReportFragment$$ViewBinder<T extends NewReportFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.sections_rv, "field 'sectionsRv'");
    target.sectionsRv = finder.castView(view, R.id.sections_rv, "field 'sectionsRv'");
    view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'");
    target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
    view = finder.findRequiredView(source, R.id.loading_panel, "field 'loadingPanel'");
    target.loadingPanel = finder.castView(view, R.id.loading_panel, "field 'loadingPanel'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends NewReportFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, so each binding can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.sectionsRv = null;
      target.emptyTv = null;
      target.loadingPanel = null;
    }
  }
}
