/*
 * ButterKnife binder that finds the title text, toolbar and list views of NotificationsActivity by
 * id and assigns them to its package-visible fields. It returns an unbinder that later sets those
 * same fields back to null. Each lookup is required, so a layout missing one of these ids fails at
 * bind time instead of leaving a null field.
 */
package com.dorrolio.economics.notifications;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

/**
 * Binds the views of NotificationsActivity
 */
public class NotificationsActivity$$ViewBinder<T extends NotificationsActivity>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");

        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

        view = finder.findRequiredView(source, R.id.notifications_rv, "field 'notificationsRv'");
        target.notificationsRv = finder.castView(view, R.id.notifications_rv, "field 'notificationsRv'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends NotificationsActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding may happen only once. The target is cleared after the first call, so a
            // second call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.titleTv = null;
            target.toolbar = null;
            target.notificationsRv = null;
        }
    }
}
