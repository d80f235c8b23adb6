/*
 * Tests of the home activity's side menu, plus static helpers that SearchTest, FolderBrowsingTest
 * and FavouritesTest use to launch home, move the drawer and read the shown fragment. launch
 * fetches the top folders before the activity exists, because the drawer entries and tabs are
 * built from them. The drawer only moves when frames are drawn, so drawerSettles draws the window
 * until the drawer reaches the wanted state. The tests cover the entries, the buttons' target
 * screens, back handling, the first-start welcome dialog and the no-network dialog.
 */
package com.dorrolio.economics.navdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.notifications.NotificationsActivity;
import com.dorrolio.economics.webservice.tasks.GetTopFoldersTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The side menu of NavDrawerActivity. */
public class SideMenuTest extends AppTestCase {

    /**
     * Home as the splash screen opens it: the top folders fetched anew, then the activity, with
     * the welcome dialog marked as seen when asked.
     */
    static ActivityController<NavDrawerActivity> launch(boolean welcomed) {
        // Clears the stored folders so the wait below ends only once the new download has filled
        // them.
        App.getInstance().getData().getTopFolders().clear();
        new GetTopFoldersTask(null).execute();
        waitFor(() -> !App.getInstance().getData().getTopFolders().isEmpty());
        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class);
        if (welcomed) {
            // controller.get() creates the activity without running onCreate, so the flag is in
            // its preferences before setup checks it. commit writes synchronously.
            controller.get().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("SHARED_PREFS_INITIAL_SETTINGS", true).commit();
        }
        return controller.setup();
    }

    static NavDrawerActivity home() {
        return launch(true).get();
    }

    /** Runs the clock and draws frames (which move the drawer) until the drawer is open or closed. */
    static void drawerSettles(NavDrawerActivity activity, boolean open) {
        // Each poll draws the whole window into a bitmap of the same size; drawing advances the
        // drawer's movement, and the poll stops once the drawer is in the wanted state.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            decor.draw(canvas);
            return activity.drawerLayout.isDrawerOpen(Gravity.END) == open;
        });
    }

    /** Opens the drawer with the menu icon as a user does. */
    static void openDrawer(NavDrawerActivity activity) {
        activity.menuIv.performClick();
        drawerSettles(activity, true);
    }

    /** Taps the side menu entry with this text. */
    static void tapEntry(NavDrawerActivity activity, String text) {
        openDrawer(activity);
        // Only the laid-out children are checked; no match ends in an AssertionError naming the
        // text.
        for (int i = 0; i < activity.navdrawerRv.getChildCount(); i++) {
            TextView option = (TextView) activity.navdrawerRv.getChildAt(i);
            if (option.getText().toString().equals(text)) {
                option.performClick();
                drawerSettles(activity, false);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    static Object shown(NavDrawerActivity activity) {
        // Pending fragment transactions are run first, so the lookup sees the fragment just
        // committed.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
    }

    @Test
    public void menuListsHomeAndTheTopFoldersAndOpensAFolder() throws InterruptedException {
        NavDrawerActivity activity = home();
        assertTrue(shown(activity) instanceof TopFragment);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END));

        openDrawer(activity);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < activity.navdrawerRv.getChildCount(); i++) {
            entries.add(((TextView) activity.navdrawerRv.getChildAt(i)).getText().toString());
        }
        // The entries are Home followed by the stored top folders in order.
        assertEquals(Arrays.asList("Home", "Economic Outlook", "Market Analysis", "Members Only"), entries);
        // With no user stored, the session button offers to sign in.
        assertEquals(Translation.sidemenu.signin, activity.sessionBtn.getText().toString());

        tapEntry(activity, "Market Analysis");
        ItemContentFragment folder = (ItemContentFragment) shown(activity);
        assertEquals("folder_2", folder.getArguments().getString("BUNDLE_ITEM_ID"));
        assertEquals("Market Analysis", activity.toolbarTitleTv.getText().toString());

        // Signing in elsewhere shows on the next opening of the drawer.
        App.getInstance().getData().setUser(new User("user_1", "anna.berg@example.com", "Anna Berg", "token"));
        openDrawer(activity);
        assertEquals(Translation.sidemenu.signout, activity.sessionBtn.getText().toString());

        // With the drawer open, back only closes it; the next back leaves the folder for the top
        // screen.
        activity.onBackPressed();
        drawerSettles(activity, false);
        assertTrue(shown(activity) instanceof ItemContentFragment);
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof TopFragment);
        assertFalse(activity.isFinishing());

        // Back on the top screen leaves only when pressed twice within two seconds of the wall
        // clock (System.currentTimeMillis, which the looper's clock does not move).
        activity.onBackPressed();
        // More than two seconds of real time pass, so the first press no longer counts and the
        // next press starts a new window.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        NavDrawerActivity activity = home();

        openDrawer(activity);
        activity.favouritesBtn.performClick();
        // The favourites screen is an ItemContentFragment without an item id argument.
        assertFalse(((ItemContentFragment) shown(activity)).getArguments().containsKey("BUNDLE_ITEM_ID"));

        List<Class<?>> screens = Arrays.asList(NotificationsActivity.class, AboutActivity.class, DisclaimerActivity.class);
        List<TextView> buttons = Arrays.asList(activity.notificationBtn, activity.aboutBtn, activity.disclaimerBtn);
        for (int i = 0; i < screens.size(); i++) {
            // The drawer is opened again before each button, so every click happens with it open.
            openDrawer(activity);
            buttons.get(i).performClick();
            assertEquals(screens.get(i).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firstStartWelcomesUntilGetStarted() {
        ActivityController<NavDrawerActivity> start = launch(false);
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Translation.notifications.welcomeTitle, ((TextView) welcome.findViewById(R.id.title_tv)).getText().toString());
        // Skip closes the dialog without marking it as seen, so the next launch shows it again.
        welcome.findViewById(R.id.skip_tv).performClick();
        assertFalse(welcome.isShowing());
        start.pause().stop().destroy();

        start = launch(false);
        welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        welcome.findViewById(R.id.get_started_tv).performClick();
        assertFalse(welcome.isShowing());
        // Get started closes the dialog and starts an activity with BUNDLE_INITIAL_SETUP set to
        // true.
        assertTrue(shadowOf(start.get()).getNextStartedActivity().getBooleanExtra("BUNDLE_INITIAL_SETUP", false));
        start.pause().stop().destroy();

        // Clearing the recorded dialogs means a null below shows that this third launch opened no
        // dialog at all.
        ShadowDialog.reset();
        launch(false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noConnectionShowsTheErrorDialog() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, home shows the connection error dialog as soon as it starts.
        shadowOf(cm).setActiveNetworkInfo(null);

        home();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Translation.error.connectionError, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
