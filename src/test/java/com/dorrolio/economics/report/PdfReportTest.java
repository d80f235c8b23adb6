/*
 * Exercises PdfReportActivity with reports that are built from folder-listing JSON and put into
 * the shared Data under their id. Opening a report with no stored copy downloads its PDF into
 * external storage, records the path in Data's downloaded map and hands the file to the PDF view.
 * A path that is already recorded is shown straight away. Other tests cover the toolbar's
 * favourite and share actions, the error dialog when the download fails, the file name
 * HttpDownloadUtility picks, and a share link passed in the intent.
 */
package com.dorrolio.economics.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Data;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.utils.HttpDownloadUtility;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.AppRouting;

/** A report's PDF is downloaded once, kept, shown, shared and marked as a favourite. */
public class PdfReportTest extends AppTestCase {

    /**
     * Shared app Data; the reports, downloads and favourites placed here are what the activity
     * reads.
     */
    private final Data data = App.getInstance().getData();

    /** The report as a folder listing gives it to the app, its PDF on the stand-in. */
    private Report listed(String id, String pdf) throws Exception {
        // With pdf null, the JSON put drops the pdf_link key, so the report has no link. Storing
        // the report in getAllItems under its id lets the activity find it from the intent extra
        // alone.
        Report report = Report.parseFrom(new JSONObject().put("id", id).put("url_id", 103).put("type", "report")
                .put("title", "Airline Cost Monitor").put("subheader", "Fuel, labour and charges")
                .put("report_type", "pdf").put("pdf_link", pdf == null ? null : AppRouting.routeApp() + "/files/" + pdf));
        data.getAllItems().put(id, report);
        return report;
    }

    private PdfReportActivity open(String id) {
        Intent intent = new Intent(App.getInstance(), PdfReportActivity.class).putExtra("BUNDLE_REPORT_ID", id);
        // setup takes the activity through create, start and resume, so loading has already begun
        // when it returns.
        return Robolectric.buildActivity(PdfReportActivity.class, intent).setup().get();
    }

    private static File shown(PdfReportActivity activity) {
        // Reads the view's private file field, which holds the file the view was last given to
        // display.
        return ReflectionHelpers.getField(activity.pdfView, "file");
    }

    @Test
    public void downloadsOnceThenReadsTheStoredFile() throws Exception {
        listed("report_103", "cost-monitor.pdf");

        PdfReportActivity first = open("report_103");

        // The path appears in the downloaded map only once the download has finished.
        String path = waitFor(() -> data.getDownloadedPdfs().get("report_103"));
        // The file lands in the external pdf directory under report-downloads, named after the
        // link's last segment.
        File expected = new File(first.getExternalFilesDir("pdf"), "report-downloads/cost-monitor.pdf");
        assertEquals(expected.getPath(), path);
        // The saved file must equal the source file under the server data folder byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/cost-monitor.pdf").toPath()),
                Files.readAllBytes(expected.toPath()));
        assertEquals(expected, shown(first));
        assertEquals(View.GONE, first.loadingPanel.getVisibility());
        assertEquals("Airline Cost Monitor", first.titleTv.getText().toString());

        // A stored copy is shown at once, with no download started or finished.
        File stored = new File(first.getFilesDir(), "kept.pdf");
        // No file is written at this path; the screen must still hand it to the view without
        // downloading, so the entry keeps this path.
        data.getDownloadedPdfs().put("report_103", stored.getPath());
        PdfReportActivity again = open("report_103");
        assertEquals(stored, shown(again));
        assertEquals(View.GONE, again.loadingPanel.getVisibility());
        assertEquals(stored.getPath(), data.getDownloadedPdfs().get("report_103"));
    }

    @Test
    public void favouriteTogglesAndShareSendsSubheaderAndLink() throws Exception {
        Report report = listed("report_103", "cost-monitor.pdf");
        PdfReportActivity activity = open("report_103");
        Toolbar toolbar = activity.toolbar;
        // The favourite action is the second menu item, and it starts with the border icon because
        // the report is not yet a favourite.
        MenuItem favourite = toolbar.getMenu().getItem(1);
        assertEquals(R.id.action_favourite, favourite.getItemId());
        assertIcon(activity, R.drawable.ic_favorite_border_24px, favourite);

        // Each toggle flips the report's membership in Data's favourites and swaps the icon
        // between filled and border.
        toolbar.getMenu().performIdentifierAction(R.id.action_favourite, 0);
        assertTrue(data.getFavouriteReports().contains(report));
        assertIcon(activity, R.drawable.ic_favorite_24px, favourite);

        toolbar.getMenu().performIdentifierAction(R.id.action_favourite, 0);
        assertFalse(data.getFavouriteReports().contains(report));
        assertIcon(activity, R.drawable.ic_favorite_border_24px, favourite);

        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND; its text runs subheader,
        // blank line, PDF link, blank line.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Airline Cost Monitor", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Fuel, labour and charges\n\n" + report.getReportPdfLink() + "\n\n"));
    }

    private static void assertIcon(PdfReportActivity activity, int drawable, MenuItem item) {
        // Drawables loaded from one resource share a constant state, so comparing states tells
        // which icon is set even though the instances differ.
        assertEquals(activity.getResources().getDrawable(drawable).getConstantState(), item.getIcon().getConstantState());
    }

    @Test
    public void failedDownloadShowsTheErrorDialogWhoseOkLeaves() throws Exception {
        // The server has no file under this name, so the download fails.
        listed("report_103", "missing.pdf");
        PdfReportActivity activity = open("report_103");

        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(Translation.error.connectionError, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A failed download records no path.
        assertTrue(data.getDownloadedPdfs().isEmpty());

        // The dialog's positive button closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> activity.isFinishing()));
    }

    @Test
    public void aContentDispositionWithoutAFileNameKeepsTheLinksName() throws Exception {
        File dir = new File(App.getInstance().getFilesDir(), "downloads");
        // filesWith gives a server base whose answers carry a Content-Disposition of inline, which
        // names no file.
        String link = filesWith("inline") + "/files/cost-monitor.pdf";

        // The utility runs as a task whose result is the saved path; because the header names no
        // file, the name comes from the link, giving cost-monitor.pdf in dir.
        assertEquals(new File(dir, "cost-monitor.pdf").getPath(), new HttpDownloadUtility(link, dir.getPath()).execute().get());
    }

    @Test
    public void shareSendsTheLinkGivenWithTheScreen() throws Exception {
        // The listed report has no pdf_link and report_999 is not listed at all, so the only link
        // either screen has is BUNDLE_PDF_URL.
        listed("report_103", null);
        String link = AppRouting.routeApp() + "/files/cost-monitor.pdf";
        for (String id : new String[]{"report_103", "report_999"}) {
            Intent intent = new Intent(App.getInstance(), PdfReportActivity.class)
                    .putExtra("BUNDLE_REPORT_ID", id).putExtra("BUNDLE_PDF_URL", link);
            PdfReportActivity activity = Robolectric.buildActivity(PdfReportActivity.class, intent).setup().get();
            activity.toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // In both cases the share text must carry that link followed by a blank line.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link + "\n\n"));
        }
    }
}
