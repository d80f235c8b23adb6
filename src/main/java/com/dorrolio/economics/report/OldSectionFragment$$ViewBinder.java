/*
 * Connects an OldSectionFragment to its inflated layout. bind looks up the web view and the
 * loading panel by resource id, casts each to its field's type and assigns it. It then returns an
 * unbinder that later nulls both fields. findRequiredView throws if either view is absent from the
 * layout.
 */
package com.dorrolio.economics.report;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class OldSectionFragment$$ViewBinder<T extends OldSectionFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.webview = finder.castView(finder.findRequiredView(source, R.id.webview, "field 'webview'"), R.id.webview, "field 'webview'");
    target.loadingPanel = finder.castView(finder.findRequiredView(source, R.id.loading_panel, "field 'loadingPanel'"), R.id.loading_panel, "field 'loadingPanel'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends OldSectionFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The unbinder works once. The first unbind clears the fields and drops the target, so a
      // second call finds null and throws rather than clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.webview = null;
      target.loadingPanel = null;
    }
  }
}
