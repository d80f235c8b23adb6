/*
 * Tests of the toolbar search on the home activity. An interceptor records the q parameter of each
 * search request, so the test can check that typing sends a single query once input pauses rather
 * than one per keystroke. It also checks that blank input clears the results without a request,
 * that closing search restores the drawer and search icon, and which offline texts show when the
 * server fails or no network is active.
 */
package com.dorrolio.economics.navdrawer;

import static com.dorrolio.economics.navdrawer.SideMenuTest.home;
import static com.dorrolio.economics.navdrawer.SideMenuTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.report.ReportActivity;
import com.dorrolio.economics.webservice.Api;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Searching the reports from the toolbar. */
public class SearchTest extends AppTestCase {

    private static SearchResultsFragment openSearch(NavDrawerActivity activity) {
        // Tapping the search icon replaces the content with the search results fragment.
        activity.searchIv.performClick();
        return (SearchResultsFragment) shown(activity);
    }

    /**
     * Asserts both messages and that the empty-state layout is visible.
     */
    private static void texts(SearchResultsFragment search, String main, String instructions) {
        assertEquals(main, search.mainMessageTv.getText().toString());
        assertEquals(instructions, search.instructionsTv.getText().toString());
        assertEquals(View.VISIBLE, search.emptyLl.getVisibility());
    }

    @Test
    public void typingSearchesOnceItPausesAndCloseLeavesSearch() {
        List<String> queries = new CopyOnWriteArrayList<>();
        // The q value of every request to the search path is recorded in a thread-safe list,
        // because interceptors run off the main thread.
        Api.client = Api.client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals("/api/search")) {
                queries.add(chain.request().url().queryParameter("q"));
            }
            return chain.proceed(chain.request());
        }).build();
        NavDrawerActivity activity = home();

        SearchResultsFragment search = openSearch(activity);
        // While searching, the end drawer is locked closed and the search icon hidden.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(Gravity.END));
        assertEquals(View.GONE, activity.searchIv.getVisibility());
        texts(search, Translation.searchresults.startSearchMessage, Translation.searchresults.noResultsMessage);

        // Each keystroke is followed by 200 ms of main-looper time, and no search request is sent
        // between keystrokes.
        for (String typed : new String[]{"C", "Ca", "Car", "Carg", "Cargo"}) {
            activity.searchEt.setText(typed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        waitFor(() -> search.contentRv.getAdapter().getItemCount() > 0);
        // Only the final text was sent, once, after typing paused.
        assertEquals(Arrays.asList("Cargo"), queries);
        assertEquals(Arrays.asList("Economic Outlook: June Update", "Air Cargo Market Analysis", "Annual Review of Markets"),
                FolderBrowsingTest.titles(search.contentRv));
        assertEquals(View.GONE, search.emptyLl.getVisibility());
        FolderBrowsingTest.tap(search.contentRv, "Air Cargo Market Analysis");
        assertEquals(ReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Text of only spaces empties the list and brings back the start texts without another
        // request; the query count stays at one.
        activity.searchEt.setText("  ");
        waitFor(() -> search.contentRv.getAdapter().getItemCount() == 0);
        texts(search, Translation.searchresults.startSearchMessage, Translation.searchresults.noResultsMessage);
        assertEquals(1, queries.size());

        activity.closeIv.performClick();
        assertTrue(shown(activity) instanceof TopFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(Gravity.END));
        assertEquals(View.VISIBLE, activity.searchIv.getVisibility());
        assertEquals(View.GONE, activity.searchContainer.getVisibility());
    }

    @Test
    public void withoutConnectionSearchShowsTheOfflineTexts() {
        NavDrawerActivity activity = home();
        // The server goes down after home has loaded, so only the search request fails.
        serverDown();
        SearchResultsFragment search = openSearch(activity);
        activity.searchEt.setText("fuel");
        waitFor(() -> search.mainMessageTv.getText().toString().equals(Translation.searchresults.noConnectivity));
        texts(search, Translation.searchresults.noConnectivity, Translation.searchresults.noConnectivityMessage);
        activity.closeIv.performClick();

        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening search shows the offline texts at once, before anything
        // is typed.
        shadowOf(cm).setActiveNetworkInfo(null);
        texts(openSearch(activity), Translation.searchresults.noConnectivity, Translation.searchresults.noConnectivityMessage);
    }
}
