/*
 * Binds SplashActivity's four view fields to their layout ids and clears them again. bind() looks
 * up each required view, casts it to the field's type and returns an InnerUnbinder holding the
 * target. unbind() nulls the same four fields and drops the target, so a second call throws.
 */
package com.dorrolio.economics;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in the error raised when a required view is absent.
    view = finder.findRequiredView(source, R.id.splash_logo_iv, "field 'splashLogoIv'");
    target.splashLogoIv = finder.castView(view, R.id.splash_logo_iv, "field 'splashLogoIv'");
    view = finder.findRequiredView(source, R.id.splash_label_iv, "field 'splashLabelIv'");
    target.splashLabelIv = finder.castView(view, R.id.splash_label_iv, "field 'splashLabelIv'");
    view = finder.findRequiredView(source, R.id.splash_airplane_iv, "field 'splashAirplaneIv'");
    target.splashAirplaneIv = finder.castView(view, R.id.splash_airplane_iv, "field 'splashAirplaneIv'");
    view = finder.findRequiredView(source, R.id.plane_container, "field 'planeContainer'");
    target.planeContainer = finder.castView(view, R.id.plane_container, "field 'planeContainer'");
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can return an unbinder that also clears its own
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SplashActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Guards against double unbinding: the target is nulled after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.splashLogoIv = null;
      target.splashLabelIv = null;
      target.splashAirplaneIv = null;
      target.planeContainer = null;
    }
  }
}
