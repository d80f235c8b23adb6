/*
 * Finds the tab strip and the pager by id in the given source, casts them into TopFragment's
 * package-visible fields, and returns an unbinder that nulls both fields. The unbinder works once;
 * the fragment must not use either view after it runs, because both fields are then null.
 */
package com.dorrolio.economics.navdrawer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class TopFragment$$ViewBinder<T extends TopFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.folders_vp, "field 'foldersVp'");
    target.foldersVp = finder.castView(view, R.id.folders_vp, "field 'foldersVp'");
    return unbinder;
  }

  /**
   * Overridable, so a subclass can return an unbinder that also clears fields it adds.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends TopFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Rejects a repeated unbind because the target reference was dropped on the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tabLayout = null;
      target.foldersVp = null;
    }
  }
}
