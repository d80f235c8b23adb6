/*
 * Connects six views of the inflated content layout to the package-visible fields of
 * ItemContentFragment, and later clears them. bind looks up each view by id, casts it to the
 * field's type and returns an InnerUnbinder that holds the target. Calling that unbinder's unbind
 * nulls the same six fields, and it may be called only once.
 */
package com.dorrolio.economics.navdrawer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class ItemContentFragment$$ViewBinder<T extends ItemContentFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Every lookup is required, and the description string names the field in the error raised
    // when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.content_rv, "field 'contentRv'");
    target.contentRv = finder.castView(view, R.id.content_rv, "field 'contentRv'");
    view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'");
    target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
    view = finder.findRequiredView(source, R.id.favourites_tv, "field 'favouritesTv'");
    target.favouritesTv = finder.castView(view, R.id.favourites_tv, "field 'favouritesTv'");
    view = finder.findRequiredView(source, R.id.favourites_detail_tv, "field 'favouritesDetailTv'");
    target.favouritesDetailTv = finder.castView(view, R.id.favourites_detail_tv, "field 'favouritesDetailTv'");
    view = finder.findRequiredView(source, R.id.empty_favourites_ll, "field 'emptyFavouritesLl'");
    target.emptyFavouritesLl = finder.castView(view, R.id.empty_favourites_ll, "field 'emptyFavouritesLl'");
    view = finder.findRequiredView(source, R.id.loading_panel, "field 'loadingPanel'");
    target.loadingPanel = finder.castView(view, R.id.loading_panel, "field 'loadingPanel'");
    return unbinder;
  }

  /**
   * Kept as a separate factory so a subclass binder can return an unbinder that also clears its
   * own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ItemContentFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Dropping the target after the first call makes a second unbind fail with an exception
      // instead of clearing a released fragment again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.contentRv = null;
      target.emptyTv = null;
      target.favouritesTv = null;
      target.favouritesDetailTv = null;
      target.emptyFavouritesLl = null;
      target.loadingPanel = null;
    }
  }
}
