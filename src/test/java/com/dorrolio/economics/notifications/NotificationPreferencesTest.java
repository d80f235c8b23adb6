/*
 * Checks the push-switch screen, which has one switch per top folder, against the tag set kept in
 * the shared Data. Setup loads the three top folders that every test relies on. Each test opens
 * NotificationsActivity, then reads its switches in row order and the tags as an unordered set.
 * Signed out, a followed folder adds one public tag; signed in, it also adds the matching private
 * tag, and the initial-setup extra resets the tags to every folder.
 */
package com.dorrolio.economics.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Data;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.navdrawer.NavDrawerActivity;
import com.dorrolio.economics.webservice.tasks.GetTopFoldersTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A push switch per top folder, stored as tags and topics. */
public class NotificationPreferencesTest extends AppTestCase {
    /**
     * The App singleton's Data; users and tags the tests put here are what the screen reads.
     */
    private Data data;

    @Before
    public void loadTopFolders() {
        data = App.getInstance().getData();
        // Runs the top-folder task and blocks until three folders are in Data, since the switch
        // rows are built from them.
        new GetTopFoldersTask(null).execute();
        waitFor(() -> data.getTopFolders().size() == 3);
    }

    /**
     * Collects only switch rows in layout order and skips any other row, such as the confirm row;
     * only attached children are seen.
     */
    private static List<SwitchCompat> switches(NotificationsActivity screen) {
        List<SwitchCompat> switches = new ArrayList<>();
        for (int i = 0; i < screen.notificationsRv.getChildCount(); i++) {
            if (screen.notificationsRv.getChildAt(i) instanceof SwitchCompat) {
                switches.add((SwitchCompat) screen.notificationsRv.getChildAt(i));
            }
        }
        return switches;
    }

    /**
     * Checked states in switch order, e.g. [false, true, false] when only the second folder is
     * followed.
     */
    private static List<Boolean> checked(NotificationsActivity screen) {
        List<Boolean> checked = new ArrayList<>();
        switches(screen).forEach(s -> checked.add(s.isChecked()));
        return checked;
    }

    private HashSet<String> tags() {
        // Copying into a set makes the snapshot immune to later clicks and makes comparisons
        // ignore order.
        return new HashSet<>(data.getuAirshipTags());
    }

    private static HashSet<String> set(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    @Test
    public void getStartedFollowsEveryFolderAndSwitchesToggleThem() {
        // A fresh start shows the welcome dialog, and its get-started button starts the
        // notifications screen; that started intent is reused so the screen gets the same extras.
        NavDrawerActivity home = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.get_started_tv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();

        // Signed out, a first start follows all three folders, each by its public tag only.
        assertEquals(set("phone_folder_1", "phone_folder_2", "phone_folder_3"), tags());
        assertEquals(Arrays.asList("Economic Outlook", "Market Analysis", "Members Only"),
                Arrays.asList(switches(screen).stream().map(s -> s.getText().toString()).toArray()));
        assertEquals(Arrays.asList(true, true, true), checked(screen));

        // Clicking the second switch twice removes and then restores phone_folder_2, while the
        // other two tags stay.
        switches(screen).get(1).performClick();
        assertEquals(set("phone_folder_1", "phone_folder_3"), tags());
        switches(screen).get(1).performClick();
        assertEquals(set("phone_folder_1", "phone_folder_2", "phone_folder_3"), tags());

        // Child 3 is the row after the three switches, and it holds the confirm button that closes
        // the screen.
        screen.notificationsRv.getChildAt(3).findViewById(R.id.confirm_tv).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signedInSwitchesFollowStoredTagsAndMovePrivateTopicsToo() {
        data.setUser(new User("user_1", "anna.berg@example.com", "Anna Berg", "token-1"));
        // Folder 2 is followed on both its public and its private tag, so only the second switch
        // starts checked.
        data.getuAirshipTags().addAll(Arrays.asList("phone_folder_2", "private_phone_folder_2"));
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        assertEquals(Arrays.asList(false, true, false), checked(screen));

        // Turning folder 1 on adds both of its tags, and turning folder 2 off drops both of its
        // tags.
        switches(screen).get(0).performClick();
        switches(screen).get(1).performClick();
        assertEquals(set("phone_folder_1", "private_phone_folder_1"), tags());
    }

    @Test
    public void signedInInitialSetupReplacesOldTagsWithAllTopics() {
        data.setUser(new User("user_1", "anna.berg@example.com", "Anna Berg", "token-1"));
        // This unknown tag must be gone after setup, which shows the initial setup replaces the
        // tags rather than adding to them.
        data.getuAirshipTags().add("phone_folder_9");
        Intent intent = new Intent(App.getInstance(), NotificationsActivity.class).putExtra("BUNDLE_INITIAL_SETUP", true);

        Robolectric.buildActivity(NotificationsActivity.class, intent).setup();

        // Three folders with two tags each give six.
        assertEquals(set("phone_folder_1", "private_phone_folder_1", "phone_folder_2", "private_phone_folder_2",
                "phone_folder_3", "private_phone_folder_3"), tags());
    }
}
