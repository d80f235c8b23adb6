/*
 * Fetches one report by id and stores it, along with its sections, in the app data. It then
 * preloads the report's images with Glide at 810x540, choosing images by report type.
 * doWebserviceCall catches its own exceptions and returns null, which becomes code 997. A missing
 * "data" object becomes 998.
 */
package com.dorrolio.economics.webservice.tasks;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrolio.economics.App;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.ReportSection;
import com.dorrolio.economics.utils.VideoLinks;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Get report data task.
 */
public class GetReportTask extends APIAsync<Report> {
    private static final String TAG = GetReportTask.class.getSimpleName();

    private int id;

    public GetReportTask(int id, ApiListener<Report> listener) {
        super(listener);
        this.id = id;
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        try {
            return Api.client.newCall(Api.request().url(Api.url + "report/" + id).build()).execute();
        } catch (Exception e) {
            // Logs the failure and falls through to return null, which gives code 997.
            Timber.e(e + " was thrown during API call for getReportTask");
        }
        return null;
    }

    @Override
    protected Report doParsing(Response response) throws Exception {
        // parseFrom may return null, and setData allows for that.
        return Report.parseFrom(new JSONObject(response.body().string()).getJSONObject("data"));
    }

    @Override
    protected void setData(Report report) throws Exception {
        // With a null report nothing is stored or preloaded, but the response was 2xx, so the
        // listener still gets onSuccess(null).
        if (report == null) {
            return;
        }

        cacheReport(report);

        // With null or empty sections, nothing is preloaded and the report type is not read.
        if (report.getReportSections() != null && !report.getReportSections().isEmpty()) {
            if (report.getReportType().equals("report type 2")) {
                cacheReportTypeTwoImage(report);
            } else if (report.getReportType().equals("report type 1")) {
                cacheReportTypeOneImage(report);
            }
        }
    }

    /**
     * Picture sections preload their image path, and video sections preload a thumbnail built from
     * the video id; other section types are skipped.
     */
    private void cacheReportTypeTwoImage (Report report) {
        // Download pictures and videos
        for (ReportSection reportSection : report.getReportSections()) {
            if (reportSection.getSectionType().equals("picture")) {
                cacheReportImage(reportSection.getImagePath());
            } else if(reportSection.getSectionType().equals("video")){
                // The "[videoId]" placeholder is replaced by the section's video id.
                String url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", reportSection.getYoutubeVideoId());
                cacheReportImage(url);
            }
        }
    }


    /**
     * For each asset, a video link wins over a thumbnail. An https link has its id extracted by
     * VideoLinks, and any other value is used as the id directly. For example, an asset with video
     * link "xyz" and a thumbnail loads the thumbnail built from "xyz". An asset with neither
     * preloads an empty string.
     */
    private void cacheReportTypeOneImage (Report report){
        // Download pictures and videos
        for (ReportSection reportSection : report.getReportSections()) {
            if (reportSection.getAssets().size() > 0) {
                for (Asset asset : reportSection.getAssets()) {
                    String url;
                    if (asset.getVideoLink() != null && !TextUtils.isEmpty(asset.getVideoLink())) {
                        String videoUrl = asset.getVideoLink();
                        if (videoUrl.startsWith("https://")) {
                            // Get videoId from url
                            String videoId = VideoLinks.videoId(videoUrl);
                            url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", videoId);
                        } else {
                            url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", asset.getVideoLink());
                        }
                    } else if (asset.getThumbnail() != null && !TextUtils.isEmpty(asset.getThumbnail())) {
                        url = asset.getThumbnail();
                    } else {
                        url = "";
                    }

                    cacheReportImage(url);
                }
            }
        }
    }

    /**
     * Sections are stored under the same id as the report, which lets code find them by report id.
     */
    private void cacheReport (Report report) {
        App.getInstance().getData().getAllItems().put(report.getId(), report);
        App.getInstance().getData().getReportSections().put(report.getId(), report.getReportSections());
    }

    /**
     * Uses the application context, so the preload is not tied to any screen's lifecycle. The
     * RESOURCE strategy caches only the resized 810x540 result.
     */
    private void cacheReportImage(String url){
        Glide.with(App.getInstance().getApplicationContext())
                .load(url)
                .override(810, 540)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .preload();
    }
}
