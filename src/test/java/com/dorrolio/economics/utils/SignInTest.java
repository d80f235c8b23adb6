/*
 * Robolectric tests of signing in and out through the session button of NavDrawerActivity's side
 * menu. openLogin opens the LoginDialog and waits until its views are bound, and submit fills and
 * sends its form. The tests then check the saved user, the Authorization header of Api, the status
 * of a users request made with the same client, and the push tags held in App's data. The server's
 * answers are changed for a test with the AppTestCase helpers serverDown and heldThenFailed.
 */
package com.dorrolio.economics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.SplashActivity;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.navdrawer.NavDrawerActivity;
import com.dorrolio.economics.webservice.Api;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Signing in through the side menu's session button, and signing out again. */
public class SignInTest extends AppTestCase {
    private NavDrawerActivity home;

    /**
     * Each test starts with one tag, phone_folder_1, so that sign-in can be shown to add its
     * private_ counterpart and sign-out to take it away again.
     */
    @Before
    public void openHome() {
        App.getInstance().getData().getuAirshipTags().add("phone_folder_1");
        home = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
    }

    private LoginDialog openLogin() {
        home.sessionBtn.performClick();
        // The click adds the dialog through a fragment transaction, and its views are bound only
        // later, so this waits until the dialog is found and its submit button is set.
        return waitFor(() -> {
            LoginDialog dialog = (LoginDialog) home.getSupportFragmentManager().findFragmentByTag("loginDialog");
            return dialog != null && dialog.submitBtn != null ? dialog : null;
        });
    }

    private static void submit(LoginDialog dialog, String email, String password) {
        dialog.emailInputEt.setText(email);
        dialog.passwordInputEt.setText(password);
        dialog.submitBtn.performClick();
    }

    private static int meStatus() throws Exception {
        // Makes the request through Api.client and Api.request(), so it carries whatever headers
        // Api currently holds; the test expects 200 while signed in and 442 after signing out.
        return Api.client.newCall(Api.request().url(Api.url + "users").build()).execute().code();
    }

    private static HashSet<String> tags() {
        // Copies the tags into a set, so checks ignore their order and later changes to the stored
        // list.
        return new HashSet<>(App.getInstance().getData().getuAirshipTags());
    }

    @Test
    public void signInAddsPrivateChannelsAndSignOutStartsAgain() throws Exception {
        assertEquals(Translation.sidemenu.signin, home.sessionBtn.getText().toString());
        LoginDialog dialog = openLogin();

        // The spaces around the address don't stop the sign-in, so the address is trimmed before
        // it is sent.
        submit(dialog, " anna.berg@example.com ", "Outlook2025!");

        waitFor(() -> !dialog.isAdded());
        User user = App.getInstance().getData().getUser();
        assertEquals("Anna Berg", user.getName());
        // After sign-in, the user's token is the Authorization header that every later Api request
        // sends.
        assertEquals(user.getToken(), Api.headers.get("Authorization"));
        assertEquals(200, meStatus());
        assertEquals(new HashSet<>(Arrays.asList("phone_folder_1", "private_phone_folder_1")), tags());

        // While signed in, the same button signs out.
        home.sessionBtn.performClick();

        assertNull(App.getInstance().getData().getUser());
        assertEquals(442, meStatus());
        assertEquals(new HashSet<>(Arrays.asList("phone_folder_1")), tags());
        // Signing out restarts the app at SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
        // the home screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void formChecksTheFieldsAndShowsHelp() {
        LoginDialog dialog = openLogin();
        // Submit stays disabled until both fields hold text other than spaces; a one-letter
        // password is enough to enable it.
        assertFalse(dialog.submitBtn.isEnabled());
        dialog.emailInputEt.setText("anna.berg");
        dialog.passwordInputEt.setText("   ");
        assertFalse(dialog.submitBtn.isEnabled());
        dialog.passwordInputEt.setText("x");
        assertTrue(dialog.submitBtn.isEnabled());

        // Calls the focus listener directly to act as leaving the email field.
        dialog.emailInputEt.getOnFocusChangeListener().onFocusChange(dialog.emailInputEt, false);
        assertEquals(ContextCompat.getColor(home, R.color.iataBlue), dialog.emailInputEt.getCurrentTextColor());
        // The address has no domain, so submitting only marks the field with the invalid-email
        // error and never shows the loading panel.
        dialog.submitBtn.performClick();
        assertEquals(Translation.loginDialog.emailInvalid, dialog.emailInputEt.getError().toString());
        assertEquals(View.GONE, dialog.loadingPanel.getVisibility());

        // Help replaces the form: the message shows the help text, and the inputs, the submit
        // button and the help link are all hidden.
        dialog.helpTv.performClick();
        assertEquals(Translation.loginDialog.helpContent, dialog.messageTv.getText().toString());
        for (View v : new View[]{dialog.emailInputEt, dialog.passwordInputEt, dialog.submitBtn, dialog.helpTv}) {
            assertEquals(View.GONE, v.getVisibility());
        }
    }

    @Test
    public void failedSignInsShowTheirErrorsAndKeepTheUserOut() {
        LoginDialog dialog = openLogin();
        int blue = ContextCompat.getColor(home, R.color.iataBlue);

        // An unknown address shows the wrong-email error in errorTv and hides messageTv.
        submit(dialog, "nobody@example.com", "x");
        waitFor(() -> Translation.loginDialog.wrongEmailError.equals(dialog.errorTv.getText().toString()));
        assertEquals(View.VISIBLE, dialog.errorTv.getVisibility());
        assertEquals(View.GONE, dialog.messageTv.getVisibility());
        assertEquals(blue, dialog.emailInputEt.getCurrentTextColor());

        // The password differs only by the case of its first letter, and this gives the
        // wrong-password error.
        submit(dialog, "anna.berg@example.com", "outlook2025!");
        waitFor(() -> Translation.loginDialog.wrongPasswordError.equals(dialog.errorTv.getText().toString()));
        assertEquals(blue, dialog.passwordInputEt.getCurrentTextColor());

        serverDown();
        submit(dialog, "anna.berg@example.com", "Outlook2025!");
        waitFor(() -> Translation.error.unknown.equals(dialog.errorTv.getText().toString()));

        // After the three failures the form can be sent again, nothing is loading, the dialog is
        // still open and neither the user nor the tags have changed.
        assertTrue(dialog.submitBtn.isEnabled());
        assertEquals(View.GONE, dialog.loadingPanel.getVisibility());
        assertTrue(dialog.isAdded());
        assertNull(App.getInstance().getData().getUser());
        assertEquals(new HashSet<>(Arrays.asList("phone_folder_1")), tags());
    }

    @Test
    public void answerAfterTheDialogClosedTouchesNothing() throws Exception {
        // The login answer is held back until this latch is counted down.
        CountDownLatch login = heldThenFailed("/api/users/login");
        LoginDialog dialog = openLogin();
        submit(dialog, "anna.berg@example.com", "Outlook2025!");

        dialog.closeButton.performClick();
        waitFor(() -> !dialog.isAdded());
        // The held answer is let through only after the dialog has closed, and tasksFinish waits
        // for it to be handled.
        login.countDown();
        tasksFinish();

        assertNull(App.getInstance().getData().getUser());
    }
}
