/*
 * Tests of the top screen: one tab for latest reports followed by one tab per stored top folder,
 * and the latest-reports grid in the first tab. They cover an empty download, a start from cached
 * reports with the server down, a failed download that shows an error dialog, and a failure that
 * arrives after home has been destroyed. openHome stores extra folders, builds the activity into
 * the home field and returns the first page. top and page then read that field, so openHome or an
 * explicit assignment must run before them.
 */
package com.dorrolio.economics.navdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.SplashActivity;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The top screen's tabs and the latest reports grid of its first tab. */
public class HomeTest extends AppTestCase {

    /**
     * The activity under test. Set by openHome or directly by a test, and read by top and page.
     */
    private NavDrawerActivity home;

    private TopFragment top() {
        return (TopFragment) home.getSupportFragmentManager().findFragmentByTag(TopFragment.TAG);
    }

    private Fragment page(int position) {
        // Selects the tab, then polls until the pager has created the page under the
        // FragmentPagerAdapter tag for this position.
        top().tabLayout.getTabAt(position).select();
        return waitFor(() -> top().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.folders_vp + ":" + position));
    }

    /** Opens home as the splash screen does, with these top folders stored (added to those there). */
    private LatestReportsFragment openHome(BaseItem... folders) {
        for (BaseItem folder : folders) {
            App.getInstance().getData().getTopFolders().add(folder);
        }
        // The top folders are stored before the activity is built, because the tabs are made from
        // them when it is set up.
        home = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        return (LatestReportsFragment) page(0);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void showsATabPerTopFolderAndTheLatestReportsFirst() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash screen starts is used to build home, so home opens with whatever
        // the splash passed it.
        home = Robolectric.buildActivity(NavDrawerActivity.class,
                waitFor(() -> shadowOf(splash).getNextStartedActivity())).setup().get();

        LatestReportsFragment latest = (LatestReportsFragment) page(0);
        // Waits until the grid is visible and has laid out at least two children, so both card
        // kinds can be checked.
        RecyclerView grid = waitFor(() -> latest.contentRv.getVisibility() == View.VISIBLE
                && latest.contentRv.getChildCount() > 1 ? latest.contentRv : null);
        assertEquals(15, App.getInstance().getData().getLatestReports().size());
        // Fifteen reports are stored, but the grid adapter holds 12 items.
        assertEquals(12, grid.getAdapter().getItemCount());
        View important = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // item_card_report_important has a 220dp picture, item_card_report_latest 140dp (xhdpi: 2 px per dp).
        assertEquals(440, important.findViewById(R.id.report_image).getLayoutParams().height);
        assertEquals(280, second.findViewById(R.id.report_image).getLayoutParams().height);
        Report first = App.getInstance().getData().getLatestReports().get(0);
        assertEquals("report_101", first.getId());
        // The first card's summary has "..." appended; the second card shows its summary as
        // stored.
        assertEquals(first.getReportSummary() + "...", text(important, R.id.summary_tv));
        assertEquals(App.getInstance().getData().getLatestReports().get(1).getReportSummary(), text(second, R.id.summary_tv));
        assertEquals(Translation.home.readReport, text(important, R.id.action_tv));

        // The first tab's name comes from the translations; the others are the stored folders in
        // order.
        String[] titles = {Translation.home.latestReportsFolderName, "Economic Outlook", "Market Analysis", "Members Only"};
        assertEquals(titles.length, top().tabLayout.getTabCount());
        assertEquals(titles[0], top().tabLayout.getTabAt(0).getText().toString());
        for (int i = 1; i < titles.length; i++) {
            assertEquals(titles[i], top().tabLayout.getTabAt(i).getText().toString());
            ItemContentFragment folder = (ItemContentFragment) page(i);
            // Tab i shows the folder with id folder_i, for example tab 2 shows folder_2.
            assertEquals("folder_" + i, folder.getArguments().getString("BUNDLE_ITEM_ID"));
        }
    }

    @Test
    public void emptyDownloadShowsTheEmptyTextAndCachedReportsNeedNoDownload() {
        // Every request gets a 200 answer with an empty data array, so the latest-reports list
        // arrives empty.
        serverAnswers(200, "{\"data\":[]}");
        LatestReportsFragment latest = openHome(new BaseItem(1, "folder_1", "folder", "Economic Outlook"));

        waitFor(() -> latest.emptyTv.getVisibility() == View.VISIBLE);
        // After an empty answer the loading panel is hidden and the empty text shown.
        assertEquals(View.GONE, latest.loadingPanel.getVisibility());
        assertEquals(0, latest.contentRv.getAdapter().getItemCount());

        App.getInstance().getData().getLatestReports().add(
                new Report(2, "report_2", "report", "Stored", "pdf", "", "Kept offline", null, null, null));
        // With a stored report and the initial download marked complete, the home opened next uses
        // the stored report instead of downloading.
        App.getInstance().getData().setInitialDownloadComplete(true);
        serverDown();
        LatestReportsFragment cached = openHome();

        assertEquals(View.GONE, cached.loadingPanel.getVisibility());
        assertEquals(1, cached.contentRv.getAdapter().getItemCount());
        // The server is down, yet no error dialog appears, because nothing was requested.
        assertNull(errorDialog());

        // A restart with the server down opens home on the stored folders, each one tab.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home = Robolectric.buildActivity(NavDrawerActivity.class,
                waitFor(() -> shadowOf(splash).getNextStartedActivity())).setup().get();
        // Two tabs: the latest reports tab plus the one folder stored by the first openHome call.
        assertEquals(2, top().tabLayout.getTabCount());
    }

    @Test
    public void failedDownloadShowsTheErrorDialog() {
        serverDown();
        LatestReportsFragment latest = openHome(new BaseItem(1, "folder_1", "folder", "Economic Outlook"));

        AlertDialog dialog = waitFor(HomeTest::errorDialog);
        assertTrue(dialog.isShowing());
        // On failure the loading panel stays visible and the empty text stays hidden; only the
        // dialog reports the error.
        assertEquals(View.VISIBLE, latest.loadingPanel.getVisibility());
        assertEquals(View.GONE, latest.emptyTv.getVisibility());
    }

    @Test
    public void failureAfterLeavingHomeShowsNothing() throws Exception {
        CountDownLatch latest = heldThenFailed("/api/latest");
        App.getInstance().getData().getTopFolders().add(new BaseItem(1, "folder_1", "folder", "Economic Outlook"));
        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class).setup();
        home = controller.get();
        page(0);

        // Home is destroyed before the held latest-reports request is released and fails.
        controller.pause().stop().destroy();
        latest.countDown();
        tasksFinish();

        assertNull(errorDialog());
    }

    private static AlertDialog errorDialog() {
        // Returns the first shown AlertDialog whose positive button reads the translated OK text,
        // or null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && Translation.defaultSection.ok.equals(
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
