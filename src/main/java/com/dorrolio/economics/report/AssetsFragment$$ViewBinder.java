/*
 * Looks up the assets list and the empty-message view by id in the source and assigns them to the
 * fragment's fields. It returns an unbinder that later sets those two fields back to null.
 */
package com.dorrolio.economics.report;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class AssetsFragment$$ViewBinder<T extends com.dorrolio.economics.report.AssetsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.assetsRv = finder.castView(finder.findRequiredView(source, R.id.assets_rv, "field 'assetsRv'"), R.id.assets_rv, "field 'assetsRv'");
    target.emptyTv = finder.castView(finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'"), R.id.empty_tv, "field 'emptyTv'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.dorrolio.economics.report.AssetsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works once only, because target is cleared below and a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Protected hook called before the target reference is dropped, so a subclass can clear more
     * fields.
     */
    protected void unbind(T target) {
      target.assetsRv = null;
      target.emptyTv = null;
    }
  }
}
