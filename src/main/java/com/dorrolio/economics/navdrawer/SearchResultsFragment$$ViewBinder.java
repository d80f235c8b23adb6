/*
 * Looks up the four views the search results screen needs by id in the given source, casts each
 * into the fragment's package-visible field, and returns an unbinder that later sets those same
 * fields back to null. bind has to run first, and the unbinder it returns can be used only once.
 */
package com.dorrolio.economics.navdrawer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class SearchResultsFragment$$ViewBinder<T extends SearchResultsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup through the overridable createUnbinder, so a
    // subclass can supply its own InnerUnbinder that clears more fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.content_rv, "field 'contentRv'");
    target.contentRv = finder.castView(view, R.id.content_rv, "field 'contentRv'");
    view = finder.findRequiredView(source, R.id.empty_ll, "field 'emptyLl'");
    target.emptyLl = finder.castView(view, R.id.empty_ll, "field 'emptyLl'");
    view = finder.findRequiredView(source, R.id.main_message_tv, "field 'mainMessageTv'");
    target.mainMessageTv = finder.castView(view, R.id.main_message_tv, "field 'mainMessageTv'");
    view = finder.findRequiredView(source, R.id.instructions_tv, "field 'instructionsTv'");
    target.instructionsTv = finder.castView(view, R.id.instructions_tv, "field 'instructionsTv'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SearchResultsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Calling unbind a second time throws instead of touching the fragment again, because the
      // stored reference was nulled on the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Only the fields set in bind are cleared here, so the fragment must not use these views
      // after onDestroyView.
      target.contentRv = null;
      target.emptyLl = null;
      target.mainMessageTv = null;
      target.instructionsTv = null;
    }
  }
}
