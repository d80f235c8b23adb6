/*
 * Copies the nine views of a LoginDialog's layout into its @BindView fields and clears them again.
 * bind looks up each view by id in the given source, casts it to its field's type and returns an
 * InnerUnbinder that holds the target. Calling unbind on that object nulls every field, so the
 * dialog unbinds once, when its views go away, and a second unbind throws.
 */
package com.dorrolio.economics.utils;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class LoginDialog$$ViewBinder<T extends LoginDialog> implements ViewBinder<T> {
    /**
     * Each lookup is required, so a layout missing one of these ids throws, and the message names
     * the field. The nine assignments do not depend on each other, so their order does not matter.
     */
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.closeButton = finder.castView(finder.findRequiredView(source, R.id.close_button, "field 'closeButton'"), R.id.close_button, "field 'closeButton'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.messageTv = finder.castView(finder.findRequiredView(source, R.id.message_tv, "field 'messageTv'"), R.id.message_tv, "field 'messageTv'");
        target.emailInputEt = finder.castView(finder.findRequiredView(source, R.id.email_input_et, "field 'emailInputEt'"), R.id.email_input_et, "field 'emailInputEt'");
        target.passwordInputEt = finder.castView(finder.findRequiredView(source, R.id.password_input_et, "field 'passwordInputEt'"), R.id.password_input_et, "field 'passwordInputEt'");
        target.submitBtn = finder.castView(finder.findRequiredView(source, R.id.submit_btn, "field 'submitBtn'"), R.id.submit_btn, "field 'submitBtn'");
        target.helpTv = finder.castView(finder.findRequiredView(source, R.id.help_tv, "field 'helpTv'"), R.id.help_tv, "field 'helpTv'");
        target.errorTv = finder.castView(finder.findRequiredView(source, R.id.error_tv, "field 'errorTv'"), R.id.error_tv, "field 'errorTv'");
        target.loadingPanel = finder.castView(finder.findRequiredView(source, R.id.loading_panel, "field 'loadingPanel'"), R.id.loading_panel, "field 'loadingPanel'");
        return unbinder;
    }

    /**
     * Protected so that a binder for a subclass of LoginDialog can return its own InnerUnbinder,
     * which can also clear that subclass's extra fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends LoginDialog> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // The first unbind sets target to null, so any later call lands here and throws
            // instead of silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clears exactly the fields that bind set, so the dialog keeps no view references once its
         * view is destroyed.
         */
        protected void unbind(T target) {
            target.closeButton = null;
            target.titleTv = null;
            target.messageTv = null;
            target.emailInputEt = null;
            target.passwordInputEt = null;
            target.submitBtn = null;
            target.helpTv = null;
            target.errorTv = null;
            target.loadingPanel = null;
        }
    }
}
