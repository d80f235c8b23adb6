/*
 * Tests that the side menu's favourites screen lists the favourite reports held in the app's data.
 * The list is read again each time the activity resumes, so changes made elsewhere show after a
 * pause and resume. It starts empty with the empty-state layout visible. It shows one report once
 * a report is added to the stored list and returns to the empty state after the list is cleared.
 */
package com.dorrolio.economics.navdrawer;

import static com.dorrolio.economics.navdrawer.SideMenuTest.shown;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The favourites entry of the side menu. */
public class FavouritesTest extends AppTestCase {

    @Test
    public void favouritesShowTheStoredReportsAfreshOnEveryResume() {
        // Launches home with the welcome dialog already marked as seen, so no dialog covers the
        // drawer.
        ActivityController<NavDrawerActivity> controller = SideMenuTest.launch(true);
        NavDrawerActivity activity = controller.get();
        SideMenuTest.openDrawer(activity);
        activity.favouritesBtn.performClick();
        ItemContentFragment favourites = (ItemContentFragment) shown(activity);
        assertEquals(Translation.favourites.noResultsTitle, activity.toolbarTitleTv.getText().toString());
        assertEquals(View.VISIBLE, favourites.emptyFavouritesLl.getVisibility());
        // With no stored favourites the list has no rows and the title comes from the favourites
        // no-results text.
        assertEquals(0, favourites.contentRv.getAdapter().getItemCount());

        // A report screen stores a favourite; coming back to this screen shows it.
        List<Report> stored = App.getInstance().getData().getFavouriteReports();
        stored.add(new Report(113, "report_113", "report", "Annual Review of Markets", "pdf", "Year in review", "", null, null, null));
        // Pausing and resuming the activity is what makes the fragment reread the stored list; no
        // other call refreshes it here.
        controller.pause().resume();
        assertEquals(View.GONE, favourites.emptyFavouritesLl.getVisibility());
        // Adding report 113 directly to the stored list is enough for it to appear after the
        // resume.
        assertEquals(Arrays.asList("Annual Review of Markets"), FolderBrowsingTest.titles(favourites.contentRv));

        // Clearing the stored list and resuming brings back the empty layout and an empty adapter.
        stored.clear();
        controller.pause().resume();
        assertEquals(View.VISIBLE, favourites.emptyFavouritesLl.getVisibility());
        assertEquals(0, favourites.contentRv.getAdapter().getItemCount());
    }
}
