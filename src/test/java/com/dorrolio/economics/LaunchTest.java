/*
 * Runs SplashActivity against the routed server and checks where the launch ends up. Each test
 * builds the splash screen, and nextStarted polls until the splash has started another activity,
 * which marks the end of the launch sequence. Some tests first swap Api.client through serverDown,
 * serverAnswers or serverUp so the "me" call or the folder fetch fails, then check what stays in
 * App's Data or which dialog shows.
 */
package com.dorrolio.economics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dorrolio.economics.models.Data;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.navdrawer.NavDrawerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen loads data, calls "me", fetches the top folders and opens home. */
public class LaunchTest extends AppTestCase {

    /**
     * getNextStartedActivity gives null until the splash starts something; waitFor keeps idling
     * the main looper until then, or fails after its 20 second limit.
     */
    private Intent nextStarted(SplashActivity splash) {
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void opensHomeWithTheTopFoldersOnceThePlaneHasLanded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent home = nextStarted(splash);

        assertEquals(NavDrawerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.animationFinished);
        assertTrue(splash.isFinishing());
        // These three titles are the top folders the routed server returns; the try again test
        // expects the same count of three.
        assertEquals(Arrays.asList("Economic Outlook", "Market Analysis", "Members Only"),
                Arrays.asList(App.getInstance().getData().getTopFolders().stream().map(f -> f.getTitle()).toArray()));
    }

    @Test
    public void unknownUserIsSignedOutAndLosesThePrivateChannels() {
        Data data = App.getInstance().getData();
        // The test expects the routed server not to know this user, so after "me" the private tag
        // must be gone while the public one stays.
        data.setUser(new User("user_9", "gone@example.com", "Gone", "expired-token"));
        data.getuAirshipTags().addAll(Arrays.asList("phone_folder_1", "private_phone_folder_1"));

        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertNull(App.getInstance().getData().getUser());
        assertEquals(Arrays.asList("phone_folder_1"), App.getInstance().getData().getuAirshipTags());
    }

    @Test
    public void otherMeErrorsKeepTheStoredUser() {
        User user = new User("user_1", "anna.berg@example.com", "Anna Berg", "some-token");
        App.getInstance().getData().setUser(user);
        // With a stored top folder the launch still reaches home although the folder fetch also
        // gets the 500, unlike the case without stored folders below.
        App.getInstance().getData().getTopFolders().add(new com.dorrolio.economics.models.BaseItem(1, "folder_1", "folder", "Stored"));
        serverAnswers(500, "{}");

        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(user, App.getInstance().getData().getUser());
    }

    @Test
    public void failedFetchWithoutStoredFoldersOffersTryAgain() {
        serverDown();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals(Translation.error.tryAgain, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Nothing starts while the dialog waits for the user.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Restoring the server before the click lets the retry load all three folders.
        serverUp();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(nextStarted(splash));
        assertEquals(3, App.getInstance().getData().getTopFolders().size());
    }

    @Test
    public void dismissLeavesTheSplashScreen() {
        serverDown();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Back on a task's root launcher activity moves the task to the back since Android 12.
        assertTrue(waitFor(() -> splash.isFinishing() || shadowOf(splash).isTaskMovedToBack()));
    }
}
