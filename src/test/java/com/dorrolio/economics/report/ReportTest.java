/*
 * Runs ReportActivity against the server's reports and checks both kinds of report screen. The new
 * layout lists sections in a recycler, while the old one pages sections in a ViewPager beside an
 * assets list that follows the current page. Loading is asynchronous, so the helpers open a report
 * by id and then wait until a fragment has a view, a row is bound or an activity has been started.
 * The tests follow report and folder deep links from the text, log in when a report is private,
 * share and favourite from the toolbar, show the error dialog on a failed load, and rebuild pages
 * after the view is torn down.
 */
package com.dorrolio.economics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Data;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.navdrawer.ItemContentFragment;
import com.dorrolio.economics.navdrawer.NavDrawerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRouting;

/** The report screen shows both report types, links to reports and folders, and asks for login. */
public class ReportTest extends AppTestCase {

    /**
     * Shared app Data, read for login state, favourites and loaded items.
     */
    private final Data data = App.getInstance().getData();

    public static ReportActivity open(String id) {
        // Starts the report screen for an id through the BUNDLE_REPORT_ID extra.
        Intent intent = new Intent(App.getInstance(), ReportActivity.class).putExtra("BUNDLE_REPORT_ID", id);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    public static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        // The lambda yields the fragment only once it is added and its view exists, so callers can
        // read its views right away; the cast is unchecked, so a wrong type fails in the caller.
        return waitFor(() -> {
            @SuppressWarnings("unchecked") T f = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null ? f : null;
        });
    }

    public static View row(RecyclerView rv, int position) {
        // position is an adapter position, not a child index; the holder is null until that row is
        // bound, so the call waits for it.
        return waitFor(() -> rv.findViewHolderForAdapterPosition(position)).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void logIn(FragmentActivity activity) {
        // Waits for the login dialog fragment, found by its loginDialog tag, to have a view, then
        // fills the form and submits it.
        View form = shown(activity, "loginDialog").getView();
        ((EditText) form.findViewById(R.id.email_input_et)).setText("anna.berg@example.com");
        ((EditText) form.findViewById(R.id.password_input_et)).setText("Outlook2025!");
        form.findViewById(R.id.submit_btn).performClick();
    }

    private static Intent started(FragmentActivity activity) {
        // getNextStartedActivity consumes the intent it returns, so each action's intent must be
        // read before the next action.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newReportShowsItsSectionsAndItsLinksOpenReportsAndFolders() {
        ReportActivity activity = open("report_102");
        // report_102 uses the new layout, shown by NewReportFragment.
        NewReportFragment fragment = shown(activity, NewReportFragment.TAG);

        assertEquals("Chart of the Week: Ticket Prices", text(activity.getToolbar(), R.id.title_tv));
        // There are four sections, one per row kind checked below: text in a WebView, an image
        // with a caption, a video with its play container, and a members section.
        assertEquals(4, fragment.sectionsRv.getAdapter().getItemCount());
        View textRow = row(fragment.sectionsRv, 0);
        assertEquals("Fares in real terms", text(textRow, R.id.section_title_tv));
        WebView web = textRow.findViewById(R.id.text_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Real fares fell again"));
        assertEquals("Average return fare", text(row(fragment.sectionsRv, 1), R.id.caption_tv));
        assertNotNull(row(fragment.sectionsRv, 2).findViewById(R.id.play_container_fl));
        assertEquals("For members", text(row(fragment.sectionsRv, 3), R.id.section_title_tv));

        // Links are followed as a click in the text would follow them.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "deeplink://report/report_104"));
        // The client returned true, so the app handles the link itself and starts a screen for
        // report_104.
        Intent report = started(activity);
        // A report of type 1 is read as its PDF on a phone.
        assertEquals(PdfReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("report_104", report.getStringExtra("BUNDLE_REPORT_ID"));

        // report_117 is private, so following its link first asks for login, and the screen starts
        // only after logIn.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "deeplink://report/report_117");
        logIn(activity);
        report = started(activity);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("report_117", report.getStringExtra("BUNDLE_REPORT_ID"));
        assertTrue(data.isUserLoggedIn());

        // A folder link can't open here: the folder id is parked in the deeplinking preferences
        // and the report screen finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "deeplink://folder/folder_6");
        assertTrue(waitFor(activity::isFinishing));
        SharedPreferences prefs = activity.getSharedPreferences("deeplinking", Context.MODE_PRIVATE);
        assertEquals("folder_6", prefs.getString("SHARED_PREFS_FOLDER_DEEPLINK", null));

        // A new home screen reads the parked id, opens that folder's content fragment and clears
        // the preferences, so the link is followed only once.
        NavDrawerActivity home = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Fragment folder = shown(home, ItemContentFragment.TAG);
        assertEquals("folder_6", folder.getArguments().getString("BUNDLE_ITEM_ID"));
        assertTrue(prefs.getAll().isEmpty());

        // Opened again, the stored report needs no connection.
        serverDown();
        // The fragment is looked up without waiting, so it must already be added when setup
        // returns.
        assertNotNull(open("report_102").getSupportFragmentManager().findFragmentByTag(NewReportFragment.TAG));
    }

    static List<String> captions(RecyclerView rv) {
        // Asset names of the rows that are currently laid out, in order; the list is empty when no
        // row is attached.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), R.id.asset_name_tv));
        }
        return out;
    }

    @Test
    public void oldReportPagesItsSectionsWithTheirAssets() {
        // report_104 uses the old layout: sections in a pager, with their assets in a side
        // fragment.
        ReportActivity activity = open("report_104");
        OldReportFragment fragment = shown(activity, OldReportFragment.TAG);
        AssetsFragment assets = shown(activity, AssetsFragment.TAG);

        assertEquals("The Value of Air Transport", text(activity.getToolbar(), R.id.title_tv));
        assertEquals(3, fragment.sectionsVp.getAdapter().getCount());
        // findViewById gives the first WebView among the pager's pages; its section HTML carries
        // the title as an h2.
        WebView page = waitFor(() -> fragment.sectionsVp.findViewById(R.id.webview));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(">Connectivity</h2>") && html.contains("Direct city pairs"));
        assertTrue(waitFor(() -> captions(assets.assetsRv)
                .equals(Arrays.asList("City pairs served, 2015-2025", "New routes by region"))));

        // Moving the pager swaps the assets list to that section's assets: two on page 0, one on
        // page 1, and none on page 2, where the empty text shows instead.
        fragment.sectionsVp.setCurrentItem(1);
        assertTrue(waitFor(() -> captions(assets.assetsRv).equals(Arrays.asList("Interview with the chief economist"))));
        assertEquals(View.GONE, assets.emptyTv.getVisibility());

        fragment.sectionsVp.setCurrentItem(2);
        assertTrue(waitFor(() -> captions(assets.assetsRv).isEmpty()));
        assertEquals(View.VISIBLE, assets.emptyTv.getVisibility());
    }

    @Test
    public void toolbarSharesAndMarksTheReportAsFavourite() {
        ReportActivity activity = open("report_104");
        shown(activity, OldReportFragment.TAG);

        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_favourite, 0);
        // After one toggle, report_104 is the only favourite, and the filled icon shows it.
        assertEquals(Arrays.asList("report_104"), Arrays.asList(data.getFavouriteReports().stream().map(r -> r.getId()).toArray()));
        assertEquals(activity.getResources().getDrawable(R.drawable.ic_favorite_24px).getConstantState(),
                activity.getToolbar().getMenu().findItem(R.id.action_favourite).getIcon().getConstantState());
        // The second toggle removes it again, leaving no favourites.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_favourite, 0);
        assertTrue(data.getFavouriteReports().isEmpty());

        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The Value of Air Transport", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Without a web link the PDF link is shared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Connectivity, jobs and growth\n\n" + AppRouting.routeApp() + "/files/outlook-december.pdf\n\n"));
    }

    @Test
    public void privateReportAsksForLoginAndOtherErrorsShowTheErrorDialog() {
        // report_117 is private; it loads only after logIn and is then shown in the new layout.
        ReportActivity activity = open("report_117");
        logIn(activity);
        shown(activity, NewReportFragment.TAG);
        assertEquals("Detailed Fare Analysis", text(activity.getToolbar(), R.id.title_tv));

        // From here the server answers 500 with an empty object, so report_105 fails to load.
        serverAnswers(500, "{}");
        ReportActivity failed = open("report_105");
        // Only an AlertDialog counts; any other latest dialog, or none at all, keeps the wait
        // going.
        AlertDialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        // The dialog's positive button finishes the failed screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(failed::isFinishing));
    }

    private static boolean pageShows(ViewGroup pager, String title) {
        // A ViewPager keeps only pages near the current one as children, so only those pages are
        // searched for a WebView whose HTML has the title as an h2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.webview);
            if (web != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(">" + title + "</h2>")) return true;
        }
        return false;
    }

    @Test
    public void oldReportPagesComeBackWithItsViewAndFollowAnotherReport() {
        // Opening report_102 first, and waiting for its fragment, loads it into Data before the
        // old-layout screen is pointed at it below.
        shown(open("report_102"), NewReportFragment.TAG);
        ReportActivity activity = open("report_104");
        OldReportFragment fragment = shown(activity, OldReportFragment.TAG);

        FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching and reattaching destroys and recreates the fragment's view, so the pages must
        // be rebuilt and show the first section again.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        assertTrue(waitFor(() -> pageShows(fragment.sectionsVp, "Connectivity")));

        // Switching to report_102 in place updates the toolbar title and refills the pager with
        // that report's four sections.
        fragment.updateReportView("report_102");
        assertEquals("Chart of the Week: Ticket Prices", text(activity.getToolbar(), R.id.title_tv));
        assertEquals(4, fragment.sectionsVp.getAdapter().getCount());
        assertTrue(waitFor(() -> pageShows(fragment.sectionsVp, "Fares in real terms")));
    }

    @Test
    public void aReportWithAShortVideoLinkLoads() {
        // The server's answers are altered so that the video link arrives in its short form.
        answersWith("www.youtube.com/watch?v\\u003d", "youtu.be/");

        shown(open("report_104"), OldReportFragment.TAG);

        Report report = (Report) data.getAllItems().get("report_104");
        // The second section's first asset keeps the short link as it was sent.
        assertEquals("https://youtu.be/Xb7qLm2Pz4A", report.getReportSections().get(1).getAssets().get(0).getVideoLink());
    }
}
