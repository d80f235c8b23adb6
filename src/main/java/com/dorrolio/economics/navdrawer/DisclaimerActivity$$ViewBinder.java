/*
 * Looks up the four views of the Disclaimer screen by id and stores each one in the matching field
 * of the target activity. If a view is missing, the lookup fails and the error names the field.
 * The returned unbinder later sets those same fields back to null. Binding must run after the
 * layout is set, and the unbinder can clear the bindings only once.
 */
package com.dorrolio.economics.navdrawer;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class DisclaimerActivity$$ViewBinder<T extends DisclaimerActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, through an overridable hook, so a subclass can
    // supply its own.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string is used only in the error raised when the id is absent from the
    // source.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.disclaimer_title_tv, "field 'disclaimerTitleTv'");
    target.disclaimerTitleTv = finder.castView(view, R.id.disclaimer_title_tv, "field 'disclaimerTitleTv'");
    view = finder.findRequiredView(source, R.id.disclaimer_content_tv, "field 'disclaimerContentTv'");
    target.disclaimerContentTv = finder.castView(view, R.id.disclaimer_content_tv, "field 'disclaimerContentTv'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target only until unbind runs, then drops it so that a repeated unbind throws
   * instead of clearing twice.
   */
  protected static class InnerUnbinder<T extends DisclaimerActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * This method is final so the once-only check always runs; subclasses extend the field
     * clearing through unbind(T).
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Clears exactly the four fields that bind assigned, releasing the activity's view
      // references.
      target.titleTv = null;
      target.toolbar = null;
      target.disclaimerTitleTv = null;
      target.disclaimerContentTv = null;
    }
  }
}
