/*
 * Tests of the folder screen opened from the side menu: how a folder's items are listed, how a sub
 * folder opens, and which screen or intent each report type starts. They also cover how a private
 * folder asks for a login once the server rejects the session, and how a failed download shows
 * either a dialog or the tab's empty text. Another test checks that answers arriving after the
 * user left are ignored. The static helpers loaded, row, titles and tap find the shown folder list
 * and act on its rows; SearchTest and FavouritesTest reuse them for their own lists.
 */
package com.dorrolio.economics.navdrawer;

import static com.dorrolio.economics.navdrawer.SideMenuTest.home;
import static com.dorrolio.economics.navdrawer.SideMenuTest.shown;
import static com.dorrolio.economics.navdrawer.SideMenuTest.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.report.PdfReportActivity;
import com.dorrolio.economics.report.ReportActivity;
import com.dorrolio.economics.webservice.Api;
import com.dorrolio.economics.webservice.tasks.PostLoginTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRouting;

/** A folder's items, sub folders, private folders and the screens reports open in. */
public class FolderBrowsingTest extends AppTestCase {

    /** The list of the folder shown once it holds items. */
    static RecyclerView loaded(NavDrawerActivity activity, String folderId) {
        // Polls until the fragment in the content area is the folder screen for this item id and
        // its adapter holds at least one item. Returning null keeps waitFor polling.
        return waitFor(() -> {
            Object shown = shown(activity);
            if (!(shown instanceof ItemContentFragment)
                    || !folderId.equals(((ItemContentFragment) shown).getArguments().getString("BUNDLE_ITEM_ID"))) {
                return null;
            }
            RecyclerView list = ((ItemContentFragment) shown).contentRv;
            return list.getAdapter().getItemCount() > 0 ? list : null;
        });
    }

    static View row(RecyclerView list, int position) {
        // Scrolls first because the view holder for a position off screen is not bound; waitFor
        // then polls until layout has bound one.
        list.scrollToPosition(position);
        return waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /** The titles and section headers the list shows, in order. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Report and folder rows carry a title_tv view, section header rows a header_tv view,
            // so the lookup falls back to the header.
            TextView title = row.findViewById(R.id.title_tv) != null ? row.findViewById(R.id.title_tv) : row.findViewById(R.id.header_tv);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Taps a folder card or the action of a report card. */
    static void tap(RecyclerView list, String title) {
        // The row is found by the first index of its title. An absent title gives index -1, and
        // row then polls for a holder at position -1.
        View row = row(list, titles(list).indexOf(title));
        // Report cards have an action_cl view that opens them; folder cards have none, so the
        // whole card_view is clicked instead.
        View action = row.findViewById(R.id.action_cl);
        (action != null ? action : row.findViewById(R.id.card_view)).performClick();
    }

    private static Intent opened(NavDrawerActivity activity, RecyclerView list, String title) {
        tap(list, title);
        // The intent the tap started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void folderListsItsItemsAndOpensASubFolder() {
        NavDrawerActivity activity = home();
        // Economic Outlook is the folder with id folder_1.
        tapEntry(activity, "Economic Outlook");

        // The "Latest Outlook" section is flattened with its reports; the empty "Archive" is dropped.
        RecyclerView list = loaded(activity, "folder_1");
        assertEquals(Arrays.asList("Industry Forecasts", "Regional Briefings", "Latest Outlook",
                "Economic Outlook: June Update", "Chart of the Week: Ticket Prices", "Airline Cost Monitor"), titles(list));

        tap(list, "Industry Forecasts");
        list = loaded(activity, "folder_4");
        assertEquals(Arrays.asList("The Value of Air Transport", "Airline Profitability Forecast", "Capacity and Load Factors"),
                titles(list));
        assertEquals("Industry Forecasts", activity.toolbarTitleTv.getText().toString());
    }

    @Test
    public void reportsOpenByTheirType() {
        NavDrawerActivity activity = home();
        tapEntry(activity, "Market Analysis");
        RecyclerView list = loaded(activity, "folder_2");

        // Each tap starts one intent. Report 113 and report 107 go to the PDF screen, report 114
        // to ReportActivity, and the last report opens a web page whose URL is taken from the file
        // path under the app route.
        Intent pdf = opened(activity, list, "Annual Review of Markets");
        assertEquals(PdfReportActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("report_113", pdf.getStringExtra("BUNDLE_REPORT_ID"));
        Intent type1 = opened(activity, list, "Passenger Market Analysis");
        assertEquals(PdfReportActivity.class.getName(), type1.getComponent().getClassName());
        assertEquals("report_107", type1.getStringExtra("BUNDLE_REPORT_ID"));
        Intent type2 = opened(activity, list, "Jet Fuel Price Monitor");
        assertEquals(ReportActivity.class.getName(), type2.getComponent().getClassName());
        assertEquals("report_114", type2.getStringExtra("BUNDLE_REPORT_ID"));
        Intent link = opened(activity, list, "Airport Charges Survey");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AppRouting.routeApp() + "/files/market-note.html", link.getDataString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void onATabletReportType1OpensTheReportScreen() {
        NavDrawerActivity activity = home();
        tapEntry(activity, "Market Analysis");

        Intent type1 = opened(activity, loaded(activity, "folder_2"), "Passenger Market Analysis");

        assertEquals(ReportActivity.class.getName(), type1.getComponent().getClassName());
    }

    @Test
    public void privateFolderAsksForLoginWhenTheSessionIsGone() {
        // Signs in first and waits until the stored data shows a logged-in user, so the private
        // folder opens without a login prompt.
        new PostLoginTask("anna.berg@example.com", "Outlook2025!", null).execute();
        waitFor(() -> App.getInstance().getData().isUserLoggedIn());
        NavDrawerActivity activity = home();
        tapEntry(activity, "Members Only");
        RecyclerView list = loaded(activity, "folder_3");
        assertEquals(Arrays.asList("Confidential Briefings"), titles(list));

        // Signed in: "me" answers and the folder opens at once.
        tap(list, "Confidential Briefings");
        assertEquals(Arrays.asList("Members Briefing: Fuel Hedging", "Detailed Fare Analysis", "Members Cost Benchmark"),
                titles(loaded(activity, "folder_7")));
        // Back leaves folder_7 and shows folder_3 again.
        activity.onBackPressed();

        // The server forgets the token: "me" says 442, the user is signed out and asked to log in.
        App.getInstance().getData().setUser(new User("user_1", "anna.berg@example.com", "Anna Berg", "expired"));
        Api.refreshHeaders();
        tapEntry(activity, "Members Only");
        tap(loaded(activity, "folder_3"), "Confidential Briefings");
        // waitFor returns the dialog fragment once the fragment manager holds one under this tag.
        DialogFragment login = waitFor(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loginDialog"));
        // Opening the private folder with the rejected session has cleared the stored user.
        assertNull(App.getInstance().getData().getUser());
        // The folder list stays in the content area behind the login dialog; it is not replaced.
        assertTrue(shown(activity) instanceof ItemContentFragment);

        View form = login.requireView();
        ((TextView) form.findViewById(R.id.email_input_et)).setText("anna.berg@example.com");
        ((TextView) form.findViewById(R.id.password_input_et)).setText("Outlook2025!");
        // Submitting valid details signs the user in again and then opens the folder that asked
        // for the login, which here holds three reports.
        form.findViewById(R.id.submit_btn).performClick();

        assertEquals(3, loaded(activity, "folder_7").getAdapter().getItemCount());
        assertTrue(App.getInstance().getData().isUserLoggedIn());
    }

    @Test
    public void failedDownloadShowsTheErrorDialogOrTheTabText() {
        // Only the "Market Analysis" download fails, as with a connection lost on the way.
        Api.client = Api.client.newBuilder().addInterceptor(chain -> {
            // Only requests for exactly this path fail; every other request goes on to the test
            // server.
            if (chain.request().url().encodedPath().equals("/api/folders/2")) {
                throw new IOException("no connection");
            }
            return chain.proceed(chain.request());
        }).build();
        NavDrawerActivity activity = home();

        TopFragment top = (TopFragment) shown(activity);
        // Position 2 is the third tab; with tab 0 showing the latest reports, it is the folder
        // whose download fails.
        top.foldersVp.setCurrentItem(2);
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so the
        // tab's fragment is found by that tag.
        ItemContentFragment tab = waitFor(() -> (ItemContentFragment) top.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.folders_vp + ":2"));
        // Inside a tab the failure shows as the tab's empty text with the no-connectivity message,
        // not as a dialog.
        assertEquals(Translation.home.noConnectivity, waitFor(() -> tab.emptyTv.getVisibility() == View.VISIBLE ? tab.emptyTv : null).getText().toString());

        tapEntry(activity, "Market Analysis");
        // Opening the same folder from the side menu shows a dialog with the connection error
        // message instead.
        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(Translation.error.connectionError, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog leaves the failed folder and returns to the top screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof TopFragment));
    }

    @Test
    public void answersArrivingAfterTheUserLeftAFolderAreDropped() throws Exception {
        // The request to this path does not answer until the returned latch is counted down.
        CountDownLatch items = heldThenFailed("/api/folders/2");
        NavDrawerActivity activity = home();
        tapEntry(activity, "Market Analysis");
        waitFor(() -> shown(activity) instanceof ItemContentFragment);
        // The user leaves the folder before the held answer is released, so the answer arrives for
        // a screen that is gone.
        activity.onBackPressed();
        items.countDown();
        tasksFinish();
        // No dialog has been shown for the late answer.
        assertNull(ShadowDialog.getLatestDialog());

        // A private folder's "me" check that answers after the user went back opens nothing.
        CountDownLatch me = heldThenFailed("/api/users");
        tapEntry(activity, "Members Only");
        tap(loaded(activity, "folder_3"), "Confidential Briefings");
        activity.onBackPressed();
        me.countDown();
        tasksFinish();
        assertTrue(shown(activity) instanceof TopFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loginDialog"));
    }
}
