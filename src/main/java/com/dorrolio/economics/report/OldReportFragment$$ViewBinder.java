/*
 * Binds the sections pager and the empty-text view of an OldReportFragment by id from the given
 * source view and returns an unbinder that later clears both fields. findRequiredView fails,
 * naming the quoted field, when an id is not in the layout.
 */
package com.dorrolio.economics.report;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class OldReportFragment$$ViewBinder<T extends OldReportFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.sectionsVp = finder.castView(finder.findRequiredView(source, R.id.sections_vp, "field 'sectionsVp'"), R.id.sections_vp, "field 'sectionsVp'");
    target.emptyTv = finder.castView(finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'"), R.id.empty_tv, "field 'emptyTv'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends OldReportFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // unbind may run only once; the target is nulled afterwards, so a second call throws instead
      // of writing to a released fragment.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.sectionsVp = null;
      target.emptyTv = null;
    }
  }
}
