/*
 * Tests, run under Robolectric, that the about and disclaimer activities first show the text
 * stored in the app's data and then replace it with the server's answer. They check that the
 * answer is also written back into the same stored map. Requests are held on a latch added to the
 * shared HTTP client, so the stored text can be checked before any answer arrives; releasing the
 * latch lets the download finish, and waitFor polls until the view changes. A failed download must
 * leave both the view and the map unchanged. The about screen's mail entry, menu links and close
 * button are checked through the intents they start or the finishing state.
 */
package com.dorrolio.economics.navdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.webservice.Api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The about and disclaimer screens show the stored text, then the downloaded one. */
public class AboutDisclaimerTest extends AppTestCase {
    /**
     * The about title the test server returns; the first test polls until the title view shows
     * exactly this string.
     */
    private static final String ABOUT_TITLE = "About the Economics Reports";

    /** Requests wait until the returned latch is released. */
    private static CountDownLatch holdRequests() {
        CountDownLatch hold = new CountDownLatch(1);
        // Swaps the shared client for a copy whose extra interceptor blocks every request on the
        // latch. The wait gives up after 20 seconds and the request then proceeds anyway.
        Api.client = Api.client.newBuilder().addInterceptor(chain -> {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interceptor may only throw IOException, so the interruption is wrapped in one
                // and the request fails.
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).build();
        return hold;
    }

    private static void clickClose(Toolbar toolbar) {
        // Clicks every ImageButton child of the toolbar, which is how the toolbar's navigation
        // icon is laid out.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void aboutShowsStoredThenDownloadedTextAndOpensItsLinks() {
        HashMap<String, String> stored = App.getInstance().getData().getAboutInfo();
        stored.put("about_title", "Stored title");
        stored.put("about_content", "Stored text");
        // Installed before the activity is built, so its download starts but cannot answer before
        // the stored-text asserts below run.
        CountDownLatch hold = holdRequests();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(Translation.about.screenTitle, text(about.titleTv));
        assertEquals("Stored title", text(about.aboutTitleTv));
        assertEquals("Stored text", text(about.aboutContentTv));
        // Releases the held request; from here the activity's views change only once the server's
        // answer is applied.
        hold.countDown();
        waitFor(() -> ABOUT_TITLE.equals(text(about.aboutTitleTv)));
        assertTrue(text(about.aboutContentTv).startsWith("The economics team publishes"));
        // The downloaded title and content replace the stored ones in the same map the activity
        // read at start.
        assertEquals(ABOUT_TITLE, stored.get("about_title"));
        assertEquals(text(about.aboutContentTv), stored.get("about_content"));

        about.emailTv.performClick();
        // Each getNextStartedActivity call takes the oldest started intent not yet taken, so the
        // next call returns the next intent in start order.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent as its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + Translation.about.emailAddress, mail.getDataString());

        List<String> links = new ArrayList<>();
        // Each menu item starts one ACTION_VIEW intent; their URIs are collected in the order of
        // this array and compared below.
        for (int id : new int[]{R.id.action_linkedin, R.id.action_twitter, R.id.action_facebook}) {
            about.toolbar.getMenu().performIdentifierAction(id, 0);
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            links.add(view.getDataString());
        }
        assertEquals(Arrays.asList("https://www.linkedin.com/company/international-air-transport-association-iata",
                "https://twitter.com/iata", "https://www.facebook.com/iata.org"), links);

        clickClose(about.toolbar);
        // Clicking the close icon finishes the activity.
        assertTrue(about.isFinishing());
    }

    @Test
    public void failedDownloadKeepsTheStoredAboutText() throws InterruptedException {
        App.getInstance().getData().getAboutInfo().put("about_title", "Stored title");
        // From here on every download fails, so the activity's own request cannot succeed.
        serverDown();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The app's tasks run one after another: once this runs, the about task has posted its result.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Runs the result the task posted to the main looper, so the asserts see the view after
        // the failure was handled.
        shadowOf(Looper.getMainLooper()).idle();

        // The stored title is still shown and still stored after the failure.
        assertEquals("Stored title", text(about.aboutTitleTv));
        assertEquals("Stored title", App.getInstance().getData().getAboutInfo().get("about_title"));
    }

    @Test
    public void disclaimerShowsStoredThenDownloadedText() {
        HashMap<String, String> stored = App.getInstance().getData().getDisclaimerInfo();
        stored.put("disclaimer_title", "Stored title");
        stored.put("disclaimer_content", "Stored text");
        // Same pattern as the about test: hold the request, check the stored text, then release
        // and wait for the downloaded text.
        CountDownLatch hold = holdRequests();
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();

        assertEquals(Translation.disclaimer.screenTitle, text(disclaimer.titleTv));
        assertEquals("Stored title", text(disclaimer.disclaimerTitleTv));
        assertEquals("Stored text", text(disclaimer.disclaimerContentTv));
        hold.countDown();
        waitFor(() -> "Disclaimer".equals(text(disclaimer.disclaimerTitleTv)));
        assertTrue(text(disclaimer.disclaimerContentTv).startsWith("The reports are provided for information only."));
        assertEquals("Disclaimer", stored.get("disclaimer_title"));
        assertEquals(text(disclaimer.disclaimerContentTv), stored.get("disclaimer_content"));

        clickClose(disclaimer.toolbar);
        assertTrue(disclaimer.isFinishing());
    }
}
