/*
 * Shows a login dialog that takes an email and a password, sends them with a PostLoginTask and
 * reports the result as a local BROADCAST_LOGIN_UPDATE broadcast. onCreateView inflates the
 * layout, binds the views through ButterKnife, fills the texts from Translation.loginDialog and
 * wires the listeners. The submit button runs loginUser, which checks the email, shows the loading
 * panel and starts the task. The task's callbacks update the views and broadcast the outcome, and
 * onAlways restores the form. Every dismissal sends one more broadcast without the completed
 * extra. onDestroyView releases the bindings, so a callback that arrives later first checks
 * getView.
 */
package com.dorrolio.economics.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.tasks.PostLoginTask;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class LoginDialog extends DialogFragment {
    private static final String TAG = "LoginDialog";

    @BindView(R.id.close_button)
    ImageView closeButton;

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.message_tv)
    TextView messageTv;

    @BindView(R.id.email_input_et)
    EditText emailInputEt;

    @BindView(R.id.password_input_et)
    EditText passwordInputEt;

    @BindView(R.id.submit_btn)
    Button submitBtn;

    @BindView(R.id.help_tv)
    TextView helpTv;

    @BindView(R.id.error_tv)
    TextView errorTv;

    @BindView(R.id.loading_panel)
    RelativeLayout loadingPanel;

    Unbinder unbinder;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        // requestFeature has to run before the dialog gets its content view. That is why the title
        // is removed here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_login, container, false);
        // The @BindView fields are usable only from here until onDestroyView, which unbinds them.
        unbinder = ButterKnife.bind(this, rootView);

        // Set localized strings
        titleTv.setText(Translation.loginDialog.dialogTitle);
        messageTv.setText(Translation.loginDialog.dialogMessage);
        helpTv.setText(Translation.loginDialog.helpMessage);
        emailInputEt.setHint(Translation.loginDialog.emailHint);
        passwordInputEt.setHint(Translation.loginDialog.passwordHint);
        submitBtn.setText(Translation.loginDialog.submitButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        // The watcher runs only after an edit. Until the user types, the submit button keeps the
        // enabled state the layout gives it.
        emptyTextWatcher(submitBtn, emailInputEt, passwordInputEt);

        emailInputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String enteredEmail = emailInputEt.getText().toString().trim();
                // The text turns grey while the field has focus or holds a valid address. When an
                // empty or invalid entry loses focus, the text switches to the other color
                // resource, which flags it before submit.
                if(hasFocus || Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches())
                    emailInputEt.setTextColor(getResources().getColor(R.color.textGrey));
                else
                    emailInputEt.setTextColor(getResources().getColor(R.color.iataBlue));
            }
        });

        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpContent();
            }
        });

        return rootView;
    }

    private void showHelpContent() {
        // Replaces the message with the help text and hides the form and the help link. Nothing in
        // this class shows them again, so from here the user can only close the dialog.
        messageTv.setText(Translation.loginDialog.helpContent);

        emailInputEt.setVisibility(View.GONE);
        passwordInputEt.setVisibility(View.GONE);
        submitBtn.setVisibility(View.GONE);
        helpTv.setVisibility(View.GONE);
    }

    private void loginUser() {
        // Both values are trimmed, so leading and trailing spaces in the password are never sent.
        final String enteredEmail = emailInputEt.getText().toString().trim();
        final String enteredPassword = passwordInputEt.getText().toString().trim();

        // An invalid email stops here with an inline error, before any request starts or the
        // loading panel appears.
        if(!Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) {
            emailInputEt.setError(Translation.loginDialog.emailInvalid);
            return;
        } else {
            // Reset text color
            emailInputEt.setTextColor(getResources().getColor(R.color.textGrey));
        }

        // Reset text color
        passwordInputEt.setTextColor(getResources().getColor(R.color.textGrey));

        // Blocks a second tap from starting another task while the request runs. Typing in either
        // field can still re-enable the button through the text watcher, and onAlways re-enables
        // it in any case.
        submitBtn.setEnabled(false);
        loadingPanel.setVisibility(View.VISIBLE);

        PostLoginTask task = new PostLoginTask(enteredEmail, enteredPassword, new APIAsync.ApiListener<User>() {
            @Override
            public void onSuccess(User user) {
                // Closed while the request ran: onDismiss has already sent its broadcast, and the
                // views and context are gone (the same in onError and onAlways).
                if (getView() == null) {
                    return;
                }
                Timber.tag(TAG).d("User logged in.");
                Intent intent = new Intent("BROADCAST_LOGIN_UPDATE");
                intent.putExtra("BUNDLE_LOGIN_COMPLETED", true);
                // Sent before dismiss(), whose onDismiss sends its own broadcast without the extra,
                // so receivers get this one carrying true first.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
            }

            @Override
            public void onError(int errorCode) {
                if (getView() == null) {
                    return;
                }
                Timber.tag(TAG).d("Failed to login user. Error code: " + errorCode);
                Intent intent = new Intent("BROADCAST_LOGIN_UPDATE");
                intent.putExtra("BUNDLE_LOGIN_COMPLETED", false);

                errorTv.setVisibility(View.VISIBLE);
                messageTv.setVisibility(View.GONE);

                // Code 450 shows the wrong-email text and recolors the email field. Code 451 does
                // the same for the password. Any other code shows the generic unknown-error text
                // and recolors neither field.
                if (errorCode == 450) {
                    // Wrong email
                    errorTv.setText(Translation.loginDialog.wrongEmailError);
                    emailInputEt.setTextColor(getResources().getColor(R.color.iataBlue));
                } else if (errorCode == 451) {
                    // Wrong password
                    passwordInputEt.setTextColor(getResources().getColor(R.color.iataBlue));
                    errorTv.setText(Translation.loginDialog.wrongPasswordError);
                } else {
                    // Unknown error
                    errorTv.setText(Translation.error.unknown);
                }

                // Sent only after the error text is on screen, with BUNDLE_LOGIN_COMPLETED set to
                // false.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            @Override
            public void onAlways() {
                if (getView() == null) {
                    return;
                }
                // Runs for success and failure alike: it turns the submit button back on and hides
                // the loading panel.
                submitBtn.setEnabled(true);
                loadingPanel.setVisibility(View.GONE);
            }
        });

        // The callbacks run after loginUser has returned, possibly after the dialog is gone, which
        // is why each one checks getView first.
        task.execute();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sent on every dismissal without the BUNDLE_LOGIN_COMPLETED extra, including the one that
        // follows a successful login. A receiver cannot tell from this broadcast alone whether the
        // login succeeded.
        Intent intent = new Intent("BROADCAST_LOGIN_UPDATE");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    protected void emptyTextWatcher(final Button button, final EditText... editTexts) {
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = true;
                for (final EditText editText : editTexts) {
                    if (StringUtils.isBlank(editText.getText())) {
                        enable = false;
                    }
                }
                button.setEnabled(enable);
            }
        };

        for (final EditText editText : editTexts) {
            editText.addTextChangedListener(watcher);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields. After this, getView returns null, so pending task callbacks
        // return early without touching them.
        unbinder.unbind();
    }
}
