package com.dorrolio.economics.webservice.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.SplashActivity;
import com.dorrolio.economics.models.Data;
import com.dorrolio.economics.models.Report;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J14: once the top folders arrive, the splash screen's GetAllPapersTask stores the latest reports offline. */
public class OfflineCopyTest extends AppTestCase {

    @Test
    public void storesTheLatestReportsTheirContentAndPdfsOnce() throws Exception {
        Data data = App.getInstance().getData();
        data.getDownloadedPdfs().put("report_103", "/stored/earlier.pdf");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitFor(() -> shadowOf(splash).getNextStartedActivity());
        waitFor(data::isInitialDownloadComplete);

        assertEquals(15, data.getLatestReports().size());
        File pdfDir = new File(splash.getExternalFilesDir("pdf"), "iata-economics");
        int full = 0;
        int pdfs = 0;
        for (Report listed : data.getLatestReports()) {
            String id = listed.getId();
            if (listed.getReportType().startsWith("report type")) {
                Report stored = (Report) data.getAllItems().get(id);
                assertTrue(id, stored.getReportSections().size() > 0);
                assertEquals(id, stored.getReportSections(), data.getReportSections().get(id));
                full++;
            } else if (listed.getReportType().equals("pdf") && !id.equals("report_103")) {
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
        assertEquals(5 + 1, data.getDownloadedPdfs().size());
    }
}
