/*
 * Refreshes the latest reports list and prefetches each report's content for offline use, with no
 * listener. doInBackground calls the latest endpoint into the response field, parses it into
 * Reports, and stores each one in allItems before replacing latestReports. It then downloads a PDF
 * or a full report with its images for each latest report. Finally it saves the data and marks the
 * initial download complete. Errors are logged to Crashlytics and skipped one report at a time.
 * The task returns null only when no list could be read, and in that case nothing stored is
 * changed.
 */
package com.dorrolio.economics.webservice.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorrolio.economics.App;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.ReportSection;
import com.dorrolio.economics.utils.HttpDownloadUtility;
import com.dorrolio.economics.utils.VideoLinks;
import com.dorrolio.economics.webservice.Api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllPapersTask extends AsyncTask<Void, Void, ArrayList<Report>> {
    /**
     * Written by apiCallForLatestReports and read by parseJsonFromApiCall, so the call must happen
     * first. If the call threw, the field stays null and parsing fails into its catch, which gives
     * a null result.
     */
    Response response = null;
    /**
     * Used only to find the app's external "pdf" folder.
     */
    private Context mContext;

    public GetAllPapersTask(Context context) {
        mContext = context;
    }

    /**
     * Starts the asynchronous save and returns the list unchanged as the task result.
     */
    private ArrayList<Report> saveReports(ArrayList<Report> reports) {
        App.getInstance().saveDataAsync();
        return reports;
    }

    private ArrayList<Report> parseJsonFromApiCall() {
        JSONArray jsonArray = null;

        try {
            // The HTTP status is not checked. For example, an error body without a "data" array
            // makes getJSONArray throw, and the method returns null.
            jsonArray = new JSONObject(response.body().string()).getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // No list came (no connection, an error or no "data" array): null, so nothing stored is
        // replaced.
        if (jsonArray == null) {
            return null;
        }
        ArrayList<Report> reports = new ArrayList<>();
        // A bad element is skipped and the rest are kept. For example, 5 items where the second is
        // not an object give 4 reports. Reports that parseFrom returns as null are also left out.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject reportJson = jsonArray.getJSONObject(i);
                Report report = Report.parseFrom(reportJson);
                if (report != null) {
                    reports.add(report);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return reports;
    }

    private void apiCallForLatestReports() {
        try {
            // Runs synchronously, which is allowed because this code runs on the task's background
            // thread.
            response = Api.client.newCall(Api.request().url(Api.url + "latest").build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void downloadReportsContent() {
        // Goes through the list that doInBackground has just replaced. Types other than "pdf",
        // "report type 1" and "report type 2" are skipped.
        for (Report report : App.getInstance().getData().getLatestReports()) {
            if (report.getReportType().equals("pdf")) {
                downloadPdf(report);
            } else if (report.getReportType().equals("report type 1") || report.getReportType().equals("report type 2")) {
                try {
                    // Logs the report id before the download, so a recorded crash carries it.
                    FirebaseCrashlytics.getInstance().log("ReportID: " + report.getId());
                    downloadReport(report);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        // Both steps happen even when some downloads failed, because each failure was caught per
        // report.
        App.getInstance().saveDataAsync();
        App.getInstance().getData().setInitialDownloadComplete(true);
    }

    private void downloadPdf(Report report) {
        // downloadedPdfs is keyed by report id; if an entry exists, the network is not used.
        if (App.getInstance().getData().getDownloadedPdfs().containsKey(report.getId())) {
            // Download PDF - if it's present, leave it.
            return;
        }
        String destinationPath = mContext.getExternalFilesDir("pdf") + File.separator
                + "iata-economics" + File.separator;
        String fileUrl = report.getReportPdfLink();
        // A fresh client with default settings, so the shared timeouts and headers are not
        // applied.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        FirebaseCrashlytics.getInstance().log("fileUrl: " + fileUrl);
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // Content-Disposition is not always the same, so the link is the backup for the file name.
                String filename = HttpDownloadUtility.fileName(response.header("Content-Disposition"), fileUrl);
                // Prepare and create file.
                File file = new File(destinationPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // getName drops any directory parts, so a name like "a/b.pdf" becomes "b.pdf".
                filename = new File(filename).getName();
                File target = new File(file, filename);
                // The canonical target must lie inside the destination folder; otherwise the file
                // is not written and no map entry is made.
                if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    FirebaseCrashlytics.getInstance().log("fileUrl: " + fileUrl);
                    return;
                }
                String fileAddress = file + File.separator + filename;
                // Write the response data to the file.
                try (FileOutputStream fos = new FileOutputStream(fileAddress)) {
                    // bytes() loads the whole body into memory before writing it.
                    fos.write(response.body().bytes());
                }
                // The entry is recorded only after the write finishes. A failed write throws
                // IOException before this line, so the next run tries again.
                App.getInstance().getData().getDownloadedPdfs().put(report.getId(), fileAddress);
            } else {
                FirebaseCrashlytics.getInstance().log("fileUrl: " + fileUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void downloadReport(Report report) throws IOException {
        // Returns null on any exception, including network failure.
        Response response = apiCallForReport(report);
        // Skip if null response is returned.
        if (response == null) return;
        // The status is not checked; a body without a parsable "data" object gives null.
        Report parsedReport = parseFromJsonToReport(response);
        // An error answer holds no report: the stored summary stays.
        if (parsedReport == null) return;

        // Replaces the summary from the list with the full report under the same id, and stores
        // its sections separately.
        App.getInstance().getData().getAllItems().put(report.getId(), parsedReport);
        App.getInstance().getData().getReportSections().put(report.getId(), parsedReport.getReportSections());

        // Reads back the list just stored; the cast requires Report to produce an ArrayList.
        ArrayList<ReportSection> reportSections = (ArrayList<ReportSection>) App.getInstance().getData().getReportSections().get(parsedReport.getId());

        // Download pictures and videos
        if (reportSections.size() > 0) {
            // For type 2, picture sections preload their image and video sections preload the
            // video's thumbnail; other section types are ignored.
            if (parsedReport.getReportType().equals("report type 2")) {
                for (ReportSection reportSection : reportSections) {
                    if (reportSection.getSectionType().equals("picture")) {
                        // RESOURCE caches only the resized 810x540 result, so a later load hits
                        // the disk cache only with the same size and transformations.
                        Glide.with(App.getInstance().getApplicationContext())
                                .load(reportSection.getImagePath())
                                .override(810, 540)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .preload();
                    }else if(reportSection.getSectionType().equals("video")){
                        // The "[videoId]" placeholder is replaced by the section's video id.
                        String url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", reportSection.getYoutubeVideoId());
                        Glide.with(App.getInstance().getApplicationContext())
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .preload();
                    }
                }
            } else if (parsedReport.getReportType().equals("report type 1")) {
                for (ReportSection reportSection : reportSections) {
                    if (reportSection.getAssets().size() > 0) {
                        for (Asset asset : reportSection.getAssets()) {
                            String url;
                            // The URL is chosen in this order: a video link (an https link has its
                            // id extracted by VideoLinks, and any other value is used as the id
                            // itself), then the thumbnail, then an empty string.
                            if (asset.getVideoLink() != null && StringUtils.isNotBlank(asset.getVideoLink())) {
                                String videoUrl = asset.getVideoLink();
                                if (videoUrl.startsWith("https://")) {
                                    // Get videoId from url
                                    String videoId = VideoLinks.videoId(videoUrl);
                                    url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", videoId);
                                } else {
                                    url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", asset.getVideoLink());
                                }
                            } else if (asset.getThumbnail() != null && StringUtils.isNotBlank(asset.getThumbnail())) {
                                url = asset.getThumbnail();
                            } else {
                                url = "";
                            }

                            Glide.with(App.getInstance().getApplicationContext())
                                    .load(url)
                                    .override(810, 540)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .preload();
                        }
                    }
                }
            }
        }

    }

    /**
     * Any failure is logged and gives null, and downloadReport then returns without storing
     * anything.
     */
    private Report parseFromJsonToReport(Response response) {
        Report report = null;
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());

            report = Report.parseFrom(jsonObject.getJSONObject("data"));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return report;
    }

    /**
     * Every exception is caught here, so callers get null instead of an IOException.
     */
    private Response apiCallForReport(Report report) throws IOException {
        try {
            FirebaseCrashlytics.getInstance().log("ReportID: " + report.getId());
            return Api.client.newCall(Api.request().url(Api.url + "report/" + report.getUrlId()).build()).execute();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    protected ArrayList<Report> doInBackground(Void... voids) {
        // The call must come before parsing, because parsing reads the response field it sets.
        apiCallForLatestReports();
        ArrayList<Report> reports = parseJsonFromApiCall();
        if (reports == null) {
            return null;
        }

        // Full items are stored first, then latestReports is cleared and refilled, so
        // downloadReportsContent sees the new list.
        for (Report report : reports) {
            App.getInstance().getData().getAllItems().put(report.getId(), report);
        }

        App.getInstance().getData().getLatestReports().clear();
        App.getInstance().getData().getLatestReports().addAll(reports);

        downloadReportsContent();
        return saveReports(reports);
    }

}
