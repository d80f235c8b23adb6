/*
 * Robolectric tests that drive the report screens into GalleryActivity and VideoPlayerActivity and
 * check what those screens show and which intents they start. Robolectric records each
 * startActivity call but does not launch the activity. So started() takes the recorded intent, and
 * the test builds the target activity from it by hand, as galleryOfAsset does for the gallery.
 * page() finds a pager page by the tag that FragmentPagerAdapter gives it. Saved images are read
 * back from the insert statements on the shadow content resolver. Reports missing from the served
 * data are put into App's data with store() before open() is called.
 */
package com.dorrolio.economics.report.gallery;

import static com.dorrolio.economics.report.ReportTest.open;
import static com.dorrolio.economics.report.ReportTest.row;
import static com.dorrolio.economics.report.ReportTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.report.AssetsFragment;
import com.dorrolio.economics.report.NewReportFragment;
import com.dorrolio.economics.report.OldReportFragment;
import com.dorrolio.economics.report.ReportActivity;
import com.dorrolio.economics.report.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRouting;

/** Pictures and assets open the gallery; images zoom and save, videos play. */
public class GalleryTest extends AppTestCase {

    /**
     * Waits until the activity's shadow has a started intent and returns it;
     * getNextStartedActivity removes the intent from the shadow's queue, so each call yields the
     * next one.
     */
    private static Intent started(FragmentActivity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Clicks the asset at a position of the report's assets list, as the list shows it. */
    private static GalleryActivity galleryOfAsset(ReportActivity report, int position) {
        // Looks the assets list up through its fragment tag; the position counts rows as the
        // list's adapter lays them out.
        AssetsFragment assets = shown(report, AssetsFragment.TAG);
        row(assets.getView().findViewById(R.id.assets_rv), position).findViewById(R.id.picture_iv).performClick();
        // The click only records the gallery intent, so a GalleryActivity is built and set up from
        // that intent to stand for the launched screen.
        return Robolectric.buildActivity(GalleryActivity.class, started(report)).setup().get();
    }

    /**
     * The tag has the form "android:switcher:<pager id>:<position>"; the page's fragment is only
     * found while the pager holds that page.
     */
    private static GalleryItemFragment page(GalleryActivity gallery, int position) {
        return shown(gallery, "android:switcher:" + R.id.gallery_vp + ":" + position);
    }

    /**
     * Checks every dot in the indicator row: the dot at index active must use the active drawable
     * and all others the inactive one.
     */
    private static void assertDots(GalleryActivity gallery, int active) {
        for (int i = 0; i < gallery.indicatorsContainer.getChildCount(); i++) {
            int dot = i == active ? R.drawable.gallery_indicator_active : R.drawable.gallery_indicator_inactive;
            // Each getDrawable call returns a new Drawable object, so the check compares constant
            // states, which match when two drawables come from the same resource.
            assertEquals(gallery.getResources().getDrawable(dot).getConstantState(),
                    ((ImageView) gallery.indicatorsContainer.getChildAt(i)).getDrawable().getConstantState());
        }
    }

    @Test
    public void assetOpensTheGalleryAtItWithCaptionCounterDotsAndShare() {
        // Position 1 is the second of the two assets of report_104, so the gallery opens on page
        // index 1 and the counter reads 2 / 2, that is position + 1 over the asset count.
        GalleryActivity gallery = galleryOfAsset(open("report_104"), 1);

        assertEquals("The Value of Air Transport", gallery.titleTv.getText().toString());
        assertEquals(1, gallery.galleryVp.getCurrentItem());
        assertEquals("2 / 2", gallery.pagesTv.getText().toString());
        assertEquals("New routes by region", gallery.assetCaptionTv.getText().toString());
        assertEquals(2, gallery.indicatorsContainer.getChildCount());
        assertDots(gallery, 1);

        // A page change alone updates the counter, the caption and the dots; the test makes no
        // other call.
        gallery.galleryVp.setCurrentItem(0);
        assertEquals("1 / 2", gallery.pagesTv.getText().toString());
        assertEquals("City pairs served, 2015-2025", gallery.assetCaptionTv.getText().toString());
        assertDots(gallery, 0);

        // The share action starts a chooser, and the chooser intent carries the actual send intent
        // in EXTRA_INTENT; its text begins with the address of the large image file and a blank
        // line.
        gallery.toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent send = started(gallery).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppRouting.routeApp() + "/files/chart-large.png\n\n"));
    }

    /**
     * Lists the display name of each insert into the external images collection, in call order, so
     * the list's size counts how many images were saved.
     */
    private List<String> savedNames() {
        return shadowOf(App.getInstance().getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                .map(s -> s.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME))
                .collect(Collectors.toList());
    }

    @Test
    public void longPressSavesTheZoomableImageOnceStorageMayBeWritten() {
        // Asset 0 of report_104 is a picture, so the page shows the zoomable view; the long press
        // is only tried once the image has loaded.
        GalleryActivity gallery = galleryOfAsset(open("report_104"), 0);
        TouchImageView image = page(gallery, 0).zoomPictureIv;
        assertEquals(View.VISIBLE, image.getVisibility());
        waitFor(image::getDrawable);

        image.performLongClick();
        // Without the storage permission, a long press asks for it and saves nothing yet.
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(savedNames().isEmpty());

        // The permission is granted in the shadow application before the result is delivered, so
        // that any later permission check by the app passes too, as the second long press below
        // needs.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Delivering the grant saves the image straight away, with no confirmation, under a name
        // beginning report_image_.
        assertEquals(1, savedNames().size());
        assertTrue(savedNames().get(0).startsWith("report_image_"));
        assertEquals("Image saved to your pictures", ShadowToast.getTextOfLatestToast());

        // With the permission, a long press asks first.
        image.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save after confirming may finish later, so the test waits for the second insert
        // instead of checking at once.
        waitFor(() -> savedNames().size() == 2);
    }

    @Test
    public void picturesAndVideosOfTheReportsOpenTheGalleryAndThePlayer() {
        // report_102 opens in NewReportFragment; row 1 of its sections holds a picture and row 2 a
        // video.
        ReportActivity report = open("report_102");
        RecyclerView sections = shown(report, NewReportFragment.TAG).getView().findViewById(R.id.sections_rv);

        row(sections, 1).findViewById(R.id.picture_iv).performClick();
        GalleryActivity picture = Robolectric.buildActivity(GalleryActivity.class, started(report)).setup().get();
        assertEquals("Average return fare", picture.assetCaptionTv.getText().toString());
        // A gallery of one picture hides both the page counter and the dots.
        assertEquals(View.GONE, picture.pagesTv.getVisibility());
        assertEquals(View.GONE, picture.indicatorsContainer.getVisibility());

        row(sections, 2).findViewById(R.id.play_container_fl).performClick();
        assertEquals("Xb7qLm2Pz4A", started(report).getStringExtra("BUNDLE_VIDEO_ID"));

        // The video asset of report 104's second section, linked by its full address.
        ReportActivity oldReport = open("report_104");
        ((OldReportFragment) shown(oldReport, OldReportFragment.TAG)).getView()
                .<androidx.viewpager.widget.ViewPager>findViewById(R.id.sections_vp).setCurrentItem(1);
        // Moving the old report's pager to section 1 makes the assets list show that section's
        // single asset, a video; the list may update later, so the test waits for it.
        waitFor(() -> ((AssetsFragment) shown(oldReport, AssetsFragment.TAG)).getView()
                .<RecyclerView>findViewById(R.id.assets_rv).getAdapter().getItemCount() == 1);
        GalleryActivity gallery = galleryOfAsset(oldReport, 0);
        GalleryItemFragment video = page(gallery, 0);
        // A video page shows the plain picture view with the play container and hides the zoomable
        // one.
        assertEquals(View.VISIBLE, video.pictureIv.getVisibility());
        assertEquals(View.GONE, video.zoomPictureIv.getVisibility());

        video.playContainerFl.performClick();
        Intent play = started(gallery);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // The player loads into its web view an embed address built from the video id that the
        // gallery passed on.
        assertEquals("https://www.youtube.com/embed/Xb7qLm2Pz4A",
                shadowOf((android.webkit.WebView) player.findViewById(R.id.video_wv)).getLastLoadedUrl());

        // Started with no extras, the player finishes at once.
        VideoPlayerActivity empty = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    /** A report with one section, stored as a downloaded report is. */
    private static void store(String id, String type, JSONObject section) throws JSONException {
        // The report always gets url_id 900 and the title Short links; only the id, the
        // report_type and the single section change between calls.
        Report report = Report.parseFrom(new JSONObject().put("id", id).put("url_id", 900).put("type", "report")
                .put("title", "Short links").put("report_type", type).put("sections", new JSONArray().put(section)));
        // Both maps are keyed by the same id: the item list holds the report and the sections map
        // its sections, which is all that open(id) needs here.
        App.getInstance().getData().getAllItems().put(id, report);
        App.getInstance().getData().getReportSections().put(id, report.getReportSections());
    }

    @Test
    public void shortVideoLinksPlayAndARowTurnedVideoSavesNoPicture() throws Exception {
        ReportActivity report = open("report_104");
        RecyclerView list = shown(report, AssetsFragment.TAG).getView().findViewById(R.id.assets_rv);
        row(list, 1);
        shown(report, OldReportFragment.TAG).getView().<ViewPager>findViewById(R.id.sections_vp).setCurrentItem(1);
        // After the switch to section 1, the list holds only that section's video asset.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.picture_iv).performLongClick();
        // A long press on a video row starts no save, so no permission request was ever made on
        // the report screen.
        assertNull(shadowOf(report).getLastRequestedPermission());

        String link = "https://youtu.be/Qm4Tz8Lp2Rk";
        // The same short link goes into the section's youtube_id and the asset's video_link, so
        // the section player and the gallery both have to take the id from a short link; for this
        // link the expected id is Qm4Tz8Lp2Rk, its last path segment.
        JSONObject clip = new JSONObject().put("title", "Clip").put("type", "video").put("youtube_id", link)
                .put("assets", new JSONArray().put(new JSONObject().put("video_link", link).put("caption", "Clip")));
        // The first copy is opened through NewReportFragment's sections and the second through the
        // assets gallery, as the two checks below do.
        store("report_901", "report type 2", clip);
        store("report_902", "report type 1", clip);

        ReportActivity newReport = open("report_901");
        RecyclerView sections = shown(newReport, NewReportFragment.TAG).getView().findViewById(R.id.sections_rv);
        row(sections, 0).findViewById(R.id.play_container_fl).performClick();
        assertEquals("Qm4Tz8Lp2Rk", started(newReport).getStringExtra("BUNDLE_VIDEO_ID"));

        GalleryActivity gallery = galleryOfAsset(open("report_902"), 0);
        page(gallery, 0).playContainerFl.performClick();
        assertEquals("Qm4Tz8Lp2Rk", started(gallery).getStringExtra("BUNDLE_VIDEO_ID"));
    }

    @Test
    public void pagesLeftBeforeTheirImagesArriveKeepTheGalleryRunning() throws Exception {
        // The report only needs to exist so that the BUNDLE_REPORT_ID given to the gallery names a
        // known report; its one section is empty.
        store("report_903", "report type 2", new JSONObject());
        ArrayList<Asset> images = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Addresses of their own, so that no image comes from an earlier test's memory.
            images.add(new Asset("a" + i, "", AppRouting.routeApp() + "/files/map-large.png#" + i, "", "Map " + i, ""));
        }
        // The gallery is started straight from an intent carrying the four assets, not through a
        // report screen.
        Intent intent = new Intent(App.getInstance(), GalleryActivity.class)
                .putExtra("BUNDLE_REPORT_ID", "report_903").putExtra("BUNDLE_ASSETS", images);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        // Pages 2 and 3 start loading their images and are left before these arrive.
        gallery.galleryVp.setCurrentItem(2, false);
        gallery.galleryVp.setCurrentItem(0, false);
        // Gives the loads started for pages 2 and 3 two seconds to finish while those pages are no
        // longer held by the pager.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);

        gallery.galleryVp.setCurrentItem(3, false);
        // The test passes only if returning to page 3 still brings its image and nothing has
        // failed since the earlier loads finished.
        waitFor(page(gallery, 3).zoomPictureIv::getDrawable);
    }
}
