/*
 * Shows the Disclaimer screen. On creation it fills the heading and body from disclaimer data the
 * app already holds, then starts a download whose success overwrites both texts. The toolbar's
 * close icon triggers back navigation, and the screen title comes from the translations. Each
 * resume reports the screen name to Firebase Analytics.
 */
package com.dorrolio.economics.navdrawer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.dorrolio.economics.webservice.tasks.GetDisclaimerTask;

import dk.taltaren.controllers.NScreenParameters;

import java.util.HashMap;

import timber.log.Timber;

public class DisclaimerActivity extends BaseActivity {
    private static final String ANALYTICS_TAG = "Disclaimer Screen";
    private static final String TAG = DisclaimerActivity.class.getSimpleName();

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.disclaimer_title_tv)
    TextView disclaimerTitleTv;

    @BindView(R.id.disclaimer_content_tv)
    TextView disclaimerContentTv;

    private GetDisclaimerTask getDisclaimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        // Must follow setContentView, because the views are looked up in the inflated layout. The
        // toolbar calls below depend on this binding.
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Phones are locked to portrait, while tablets keep the default orientation handling.
        if (!NScreenParameters.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Cached values appear at once while the download runs. Each key is checked first, so a
        // missing entry leaves the layout's own text in place.
        HashMap<String, String> content = App.getInstance().getData().getDisclaimerInfo();

        if (content.containsKey("disclaimer_title")) {
            disclaimerTitleTv.setText(content.get("disclaimer_title"));
        }
        if(content.containsKey("disclaimer_content")) {
            disclaimerContentTv.setText(content.get("disclaimer_content"));
        }

        // The download starts after the cached text is set, so a successful result replaces the
        // cached text.
        downloadDisclaimerInfo();
        titleTv.setText(Translation.disclaimer.screenTitle);
    }

    /**
     * Starts the disclaimer task. onSuccess writes both texts without checking keys, so the
     * downloaded map fully replaces what was shown. onError only logs and ignores the status, so
     * the cached text stays visible.
     */
    public void downloadDisclaimerInfo() {
        getDisclaimerTask = new GetDisclaimerTask(new APIAsync.ApiListener<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                disclaimerTitleTv.setText(result.get("disclaimer_title"));
                disclaimerContentTv.setText(result.get("disclaimer_content"));
            }

            @Override
            public void onError(int status) {
                Timber.tag(TAG).d("Failed to download disclaimer info");
            }

            @Override
            public void onAlways() {

            }
        });
        getDisclaimerTask.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is reported to analytics again.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, ANALYTICS_TAG, null);
    }

}
