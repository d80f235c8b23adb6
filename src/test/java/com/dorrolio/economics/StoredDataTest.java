/*
 * Checks that App's data survives a save and a reload. The test calls loadData with no file stored
 * yet, fills the Data with a user, a folder, a report in several lists, tags and a downloaded PDF
 * path, saves it, waits for the file and loads again, then compares the new Data object field by
 * field.
 */
package com.dorrolio.economics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Data;
import com.dorrolio.economics.models.Folder;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.User;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** What App.saveDataAsync stored in iata-economics.dat is what App.loadData gives the next run. */
public class StoredDataTest extends AppTestCase {

    @Test
    public void theNextRunLoadsWhatThisRunSaved() {
        App app = App.getInstance();
        Data first = app.getData();
        // First start: nothing stored yet, so the data in memory stays.
        app.loadData();
        // With no stored file, loadData keeps the very same object in memory.
        assertSame(first, app.getData());

        first.setUser(new User("user_1", "anna.berg@example.com", "Anna Berg", "token-1"));
        first.getTopFolders().add(new Folder(1, "folder_1", "folder", "Economic Outlook", false, null));
        Report report = new Report(101, "report_101", "report", "December Outlook", "pdf", "Outlook", "Profits rise", null, null, null);
        first.getAllItems().put(report.getId(), report);
        first.getLatestReports().add(report);
        first.getFavouriteReports().add(report);
        first.getuAirshipTags().addAll(Arrays.asList("phone_folder_1", "private_phone_folder_1"));
        first.getDownloadedPdfs().put("report_101", "/pdf/iata-economics/outlook-december.pdf");
        app.saveDataAsync();
        File file = new File(app.getFilesDir(), "iata-economics.dat");
        // The save runs in the background, so waitFor polls until the file appears.
        waitFor(file::exists);
        // Emptying the favourites in memory after the save means the favourite asserted below can
        // only come from the file.
        first.getFavouriteReports().clear();

        app.loadData();

        Data next = app.getData();
        assertNotSame(first, next);
        assertTrue(next.isUserLoggedIn());
        assertEquals("anna.berg@example.com", next.getUser().getEmail());
        BaseItem folder = next.getTopFolders().get(0);
        assertEquals("Economic Outlook", folder.getTitle());
        assertTrue(folder instanceof Folder);
        assertEquals("Profits rise", ((Report) next.getAllItems().get("report_101")).getReportSummary());
        // Report equality compares ids, so the loaded copy equals the original report object.
        assertEquals(Arrays.asList(report), next.getLatestReports());
        assertEquals(Arrays.asList(report), next.getFavouriteReports());
        assertEquals(first.getuAirshipTags(), next.getuAirshipTags());
        assertEquals(first.getDownloadedPdfs(), next.getDownloadedPdfs());
        assertTrue(next.isInitialDownloadComplete());
    }
}
