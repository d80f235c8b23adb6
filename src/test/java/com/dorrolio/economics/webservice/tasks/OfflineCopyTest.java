/*
 * Robolectric tests of the offline copy that GetAllPapersTask makes of the latest reports. For
 * each listed report whose type begins with "report type", the task stores the full content in
 * both the item map and the sections map of App's data. For a pdf report, it downloads the file
 * into the app's external pdf folder and records the file's path by report id. The tests check
 * that a pdf recorded beforehand is not fetched again, that failed answers leave the stored data
 * as it was, and how file names are chosen.
 */
package com.dorrolio.economics.webservice.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.SplashActivity;
import com.dorrolio.economics.models.Data;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.webservice.Api;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppRouting;

/** Once the top folders arrive, the splash screen's GetAllPapersTask stores the latest reports offline. */
public class OfflineCopyTest extends AppTestCase {

    @Test
    public void storesTheLatestReportsTheirContentAndPdfsOnce() throws Exception {
        Data data = App.getInstance().getData();
        // Records an earlier download for report_103, which the task must keep and not fetch
        // again.
        data.getDownloadedPdfs().put("report_103", "/stored/earlier.pdf");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The splash screen moves on once the top folders arrive; the offline copy goes on after
        // that, so the test waits separately for the completion flag.
        waitFor(() -> shadowOf(splash).getNextStartedActivity());
        waitFor(data::isInitialDownloadComplete);

        assertEquals(15, data.getLatestReports().size());
        File pdfDir = new File(splash.getExternalFilesDir("pdf"), "iata-economics");
        int full = 0;
        int pdfs = 0;
        for (Report listed : data.getLatestReports()) {
            String id = listed.getId();
            // Reports whose type begins with "report type" must have a non-empty section list,
            // stored identically under their id in both maps.
            if (listed.getReportType().startsWith("report type")) {
                Report stored = (Report) data.getAllItems().get(id);
                assertTrue(id, stored.getReportSections().size() > 0);
                assertEquals(id, stored.getReportSections(), data.getReportSections().get(id));
                full++;
            } else if (listed.getReportType().equals("pdf") && !id.equals("report_103")) {
                // The expected file name is the link's last path segment; for a link ending in
                // /files/x.pdf it is x.pdf, and the bytes must match the served file of that name.
                String name = listed.getReportPdfLink().substring(listed.getReportPdfLink().lastIndexOf('/') + 1);
                File file = new File(pdfDir, name);
                assertEquals(id, file.getPath(), data.getDownloadedPdfs().get(id));
                assertArrayEquals(id, Files.readAllBytes(Path.of("stubs/server/data/files", name)), Files.readAllBytes(file.toPath()));
                pdfs++;
            }
        }
        assertEquals(6, full);
        assertEquals(5, pdfs);
        assertEquals(3, ((Report) data.getAllItems().get("report_104")).getReportSections().size());
        // A PDF recorded by an earlier run is not fetched again.
        assertEquals("/stored/earlier.pdf", data.getDownloadedPdfs().get("report_103"));
        // The five downloads plus the earlier entry for report_103 make six recorded paths, so
        // nothing else was recorded.
        assertEquals(5 + 1, data.getDownloadedPdfs().size());
    }

    @Test
    public void failedAnswersKeepWhatIsStored() throws Exception {
        Data data = App.getInstance().getData();
        // Stands for a report kept from an earlier run, to show that a failed refresh leaves it in
        // place.
        Report stored = new Report(2, "report_2", "report", "Stored", "pdf", "", "Kept offline", null, null, null);
        data.getLatestReports().add(stored);
        data.setInitialDownloadComplete(false);
        serverDown();

        // With the server down, the task's result is null, the list still holds only the stored
        // report and the download isn't marked complete.
        assertNull(new GetAllPapersTask(App.getInstance()).execute().get());
        assertEquals(Arrays.asList(stored), data.getLatestReports());
        assertFalse(data.isInitialDownloadComplete());

        // One report's content answers with an error: its summary from the list stays.
        serverUp();
        // Sends the content request for report 104 to report 999, so that one request fails while
        // the list and every other request still succeed.
        Api.client = Api.client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().toString().replace("/api/report/104", "/api/report/999")).build())).build();
        new GetAllPapersTask(App.getInstance()).execute().get();
        // The failed content request leaves report_104's entry from the list in place, and the run
        // still counts as complete.
        assertEquals("The Value of Air Transport", data.getAllItems().get("report_104").getTitle());
        assertTrue(data.isInitialDownloadComplete());
    }

    @Test
    public void pdfNamesComeFromAnUnquotedContentDisposition() throws Exception {
        // The pdf links of this run point to files whose answers carry a Content-Disposition
        // header with an unquoted filename.
        String files = filesWith("attachment; filename=%s");
        answersWith(AppRouting.routeApp(), files);

        new GetAllPapersTask(App.getInstance()).execute().get();

        Data data = App.getInstance().getData();
        for (Report listed : data.getLatestReports()) {
            if (listed.getReportType().equals("pdf")) {
                String link = listed.getReportPdfLink();
                assertTrue(link, link.startsWith(files));
                // The saved file takes the name from the header, which here equals the link's last
                // segment.
                assertEquals(link.substring(link.lastIndexOf('/') + 1), new File(data.getDownloadedPdfs().get(listed.getId())).getName());
            }
        }
    }
}
