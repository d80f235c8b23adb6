/*
 * Displays a report's PDF, with a toolbar for sharing and favouriting. onCreate finds the report
 * from the id in the intent and takes its PDF link; an explicit PDF URL extra overrides that link.
 * It then either opens a file already recorded in the app's downloaded-PDF map or downloads the
 * file first and records its local path. Favourites and downloads live in the app-wide data from
 * App.getInstance() and are saved asynchronously after each change. The toolbar menu must be
 * inflated before loadFavouriteStatus and updateFavouriteStatus run, since both read its second
 * item.
 */
package com.dorrolio.economics.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrolio.economics.App;
import com.dorrolio.economics.BaseActivity;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.utils.HttpDownloadUtility;

import dk.taltaren.controllers.NScreenParameters;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class PdfReportActivity extends BaseActivity {

    private final static String TAG = "PdfReportActivity";
    private final static String ANALYTICS_TAG = "PDF Report Screen";

    PDFView pdfView;
    TextView titleTv;
    Toolbar toolbar;
    RelativeLayout loadingPanel;

    private Report report;
    private String reportId;
    private String pdfUrl;
    private String localPdfUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfreport);
        ButterKnife.bind(this);

        // Phones are locked to portrait; tablets keep the default orientation.
        if(!NScreenParameters.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Without a report id, the activity calls onBackPressed. The report is looked up in the
        // shared item map and may be null, in which case pdfUrl stays unset unless the next extra
        // supplies it.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("BUNDLE_REPORT_ID")) {
            reportId = getIntent().getExtras().getString("BUNDLE_REPORT_ID");
            report = (Report) App.getInstance().getData().getAllItems().get(reportId);
            if (report != null && report.getReportPdfLink() != null) pdfUrl = report.getReportPdfLink();
        } else onBackPressed();

        // A BUNDLE_PDF_URL extra replaces any link taken from the report.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("BUNDLE_PDF_URL")) {
            pdfUrl = getIntent().getExtras().getString("BUNDLE_PDF_URL");
        }

        // The title is left as laid out when no report was found.
        if (report != null) titleTv.setText(report.getTitle());

        toolbar.inflateMenu(R.menu.menu_share_favourite);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_favourite) {
                    updateFavouriteStatus();
                } else if(item.getItemId() == R.id.action_share) {
                    // The result is the subheader, a blank line, the PDF link shown here (none without
                    // one), a blank line, then the publisher line; a report not stored has no subheader.
                    String shareBody = "[shareUrl]" + "\n\n" +
                            "By Example Publisher - http://www.publisher.example/";
                    shareBody = (report != null ? report.getSubheader() + "\n\n" : "") + shareBody.replace("[shareUrl]", StringUtils.defaultString(pdfUrl));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, report != null ? report.getTitle() : null);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
                // Returns false for every item, including the two it handles.
                return false;
            }
        });

        // Must follow inflateMenu above, since it reads the menu's second item.
        loadFavouriteStatus();

        // A report whose PDF was downloaded before opens from the stored local path with no
        // network request; the map is keyed by report id.
        if (App.getInstance().getData().getDownloadedPdfs().containsKey(reportId)) {
            localPdfUrl = App.getInstance().getData().getDownloadedPdfs().get(reportId);
            loadPdf();
        } else {
            downloadPdf();
        }
    }

    private void downloadPdf() {
        // Files go under the app's external files directory, in pdf/report-downloads/.
        String folderPath = getExternalFilesDir("pdf") + File.separator + "report-downloads" + File.separator;
        new HttpDownloadUtility(pdfUrl, folderPath) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);

                        Timber.tag(TAG).d("pdf download result " + result);
                        // A null or blank result counts as a failed download; the error dialog's
                        // OK button leaves the screen.
                        if (result == null || StringUtils.isBlank(result)) {
                            showErrorDialog();
                        } else {
                            // The local path is stored under the report id and saved before the
                            // PDF is shown, so the next visit skips the download.
                            localPdfUrl = result;
                            App.getInstance().getData().getDownloadedPdfs().put(reportId, localPdfUrl);
                            App.getInstance().saveDataAsync();
                            loadPdf();
                            loadingPanel.setVisibility(View.GONE);
                        }
                    }
                }.execute();
    }


    public void loadPdf() {
        // localPdfUrl must hold a file path here. The PDF opens on its first page, with swiping
        // between pages enabled.
        File pdfFile = new File(localPdfUrl);
        pdfView.fromFile(pdfFile)
                .defaultPage(0)
                .enableSwipe(true)
                .load();
    }

    public void updateFavouriteStatus() {
        // Index 1 is the second item of the inflated menu_share_favourite menu; its icon is
        // switched to match the new membership.
        MenuItem item = toolbar.getMenu().getItem(1);

        // Membership uses the favourites collection's contains, so matching follows Report
        // equality.
        if (App.getInstance().getData().getFavouriteReports().contains(report)) {
            App.getInstance().getData().getFavouriteReports().remove(report);
            item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_border_24px));
        } else {
            App.getInstance().getData().getFavouriteReports().add(report);
            item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_24px));
        }

        // Each toggle saves the app data asynchronously.
        App.getInstance().saveDataAsync();
    }

    public void loadFavouriteStatus() {
        MenuItem item = toolbar.getMenu().getItem(1);

        if (App.getInstance().getData().getFavouriteReports().contains(report)) {
            item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_24px));
        } else {
            item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_border_24px));
        }

    }

    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError)
                .setPositiveButton(Translation.defaultSection.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog also leaves the activity, since without a PDF there
                        // is nothing to show.
                        onBackPressed();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Records this screen name with Firebase Analytics on every resume, not only on first
        // creation.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, ANALYTICS_TAG, null);
    }
}
