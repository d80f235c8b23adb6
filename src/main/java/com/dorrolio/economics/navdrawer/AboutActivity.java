/*
 * Shows the About screen. On creation it fills the heading and body from about data the app
 * already holds, then starts a download whose success overwrites both texts. The toolbar's close
 * icon triggers back navigation, and its menu items open external social pages. Tapping the email
 * text opens a chooser to write a mail to the address taken from the translations. Each resume
 * reports the screen name to Firebase Analytics.
 */
package com.dorrolio.economics.navdrawer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrolio.economics.App;
import com.dorrolio.economics.BaseActivity;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.tasks.GetAboutTask;

import dk.taltaren.controllers.NScreenParameters;

import java.util.HashMap;

import timber.log.Timber;

public class AboutActivity extends BaseActivity {
    /**
     * Screen name sent to analytics in onResume.
     */
    private static final String ANALYTICS_TAG = "About Screen";
    private static final String TAG = AboutActivity.class.getSimpleName();

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.about_title_tv)
    TextView aboutTitleTv;

    @BindView(R.id.about_content_tv)
    TextView aboutContentTv;

    @BindView(R.id.email_tv)
    TextView emailTv;

    private GetAboutTask getAboutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because the views are looked up in the inflated layout;
        // every @BindView field is null before this line.
        ButterKnife.bind(this);

        // Phones are locked to portrait, while tablets keep the default orientation handling.
        if (!NScreenParameters.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Cached values appear at once so the screen is not empty while the download runs. Each
        // key is checked first, so a missing entry leaves the layout's own text in place.
        HashMap<String, String> content = App.getInstance().getData().getAboutInfo();


        if (content.containsKey("about_title")) {
            aboutTitleTv.setText(content.get("about_title"));
        }
        if(content.containsKey("about_content")) {
            aboutContentTv.setText(content.get("about_content"));
        }

        emailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SENDTO with a mailto: URI directs the intent to mail handlers, and the chooser
                // lets the user pick one each time.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:" + Translation.about.emailAddress));
                startActivity(Intent.createChooser(i, "Send email"));
            }
        });

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_blue_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_about);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A single VIEW intent is built, and the clicked item's id selects which of three
                // social profile URIs it opens.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (menuItem.getItemId() == R.id.action_linkedin) {
                    intent.setData(Uri.parse("https://www.linkedin.com/company/international-air-transport-association-iata"));
                } else if (menuItem.getItemId() == R.id.action_twitter) {
                    intent.setData(Uri.parse("https://twitter.com/iata"));
                } else if (menuItem.getItemId() == R.id.action_facebook) {
                    intent.setData(Uri.parse("https://www.facebook.com/iata.org"));
                }
                startActivity(intent);
                // Returning false tells the toolbar the click was not consumed.
                return false;
            }
        });
        // The download starts after the cached text is set, so a successful result replaces the
        // cached text rather than the reverse.
        downloadAboutInfo();
        titleTv.setText(Translation.about.screenTitle);
    }

    /**
     * Starts the about-info task. onSuccess writes both texts without checking keys, so the
     * downloaded map fully replaces what was shown. onError only logs and ignores the status, so
     * the cached text stays visible.
     */
    public void downloadAboutInfo() {
        getAboutTask = new GetAboutTask(new APIAsync.ApiListener<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                aboutTitleTv.setText(result.get("about_title"));
                aboutContentTv.setText(result.get("about_content"));
            }

            @Override
            public void onError(int status) {
                Timber.tag(TAG).d("Failed to download about information");
            }

            @Override
            public void onAlways() {

            }
        });
        getAboutTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the mail chooser or a browser is reported
        // again.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, ANALYTICS_TAG, null);
    }
}
