package com.dorrolio.economics.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrolio.economics.App;
import com.dorrolio.economics.BaseActivity;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.notifications.NotificationsActivity;
import com.dorrolio.economics.utils.LoginDialog;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.tasks.GetReportTask;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Shows a report read in the app. It takes the report from the cached data when its sections are
 * stored, else downloads it, then shows NewReportFragment ("report type 2") or OldReportFragment
 * with an AssetsFragment below it ("report type 1"). The fragments fill this activity's toolbar
 * themselves.
 */
public class ReportActivity extends BaseActivity implements OldReportFragment.OnSectionRenderedListener, OldSectionFragment.OnScrollStateChangedListener {

    private static final String TAG = ReportActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.assets_fl)
    FrameLayout assetsFl;

    @BindView(R.id.loading_panel)
    RelativeLayout loadingPanel;

    private String reportId;
    private Report report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        ButterKnife.bind(this);

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!NScreenParameters.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_blue_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A BUNDLE_REPORT_ID extra such as "report_5" is expected; without it the screen closes.
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("BUNDLE_REPORT_ID")) {
            onBackPressed();
            return;
        }
        reportId = getIntent().getExtras().getString("BUNDLE_REPORT_ID");

        // After a rotation the fragment manager has restored the report fragments already.
        if (getSupportFragmentManager().findFragmentById(R.id.report_fl) != null) {
            if (getSupportFragmentManager().findFragmentByTag(AssetsFragment.TAG) != null) {
                assetsFl.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The report's sections are stored only once the full report has been downloaded (by
        // GetReportTask or the offline copy); list items alone have none.
        if (App.getInstance().getData().getReportSections().containsKey(reportId)) {
            report = (Report) App.getInstance().getData().getAllItems().get(reportId);
            showReport();
        } else {
            downloadReport();
        }
    }

    /**
     * The id must hold "_" followed by an integer: "report_5" downloads report 5.
     */
    private void downloadReport() {
        int id = Integer.parseInt(reportId.split("_")[1]);
        loadingPanel.setVisibility(View.VISIBLE);

        new GetReportTask(id, new APIAsync.ApiListener<Report>() {
            @Override
            public void onSuccess(Report result) {
                // The task can finish after the screen is gone.
                if (isDestroyed()) return;

                loadingPanel.setVisibility(View.GONE);
                // A successful call without a report body leaves nothing to show.
                if (result == null) {
                    showErrorDialog();
                } else {
                    report = result;
                    showReport();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (isDestroyed()) return;

                loadingPanel.setVisibility(View.GONE);
                // The receiver is registered before the dialog appears so the login broadcast
                // cannot be missed.
                if (errorCode == 401) {
                    LocalBroadcastManager.getInstance(ReportActivity.this).registerReceiver(loginUpdateReceived, new IntentFilter("BROADCAST_LOGIN_UPDATE"));
                    new LoginDialog().show(getSupportFragmentManager(), "loginDialog");
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onAlways() {
            }
        }).execute();
    }

    /**
     * Unregisters itself on every broadcast, whether or not login completed, so each 401 leads to
     * one registration. A completed login loads the report again.
     */
    BroadcastReceiver loginUpdateReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.tag(TAG).i("loginUpdateReceived");
            if (intent.getBooleanExtra("BUNDLE_LOGIN_COMPLETED", false)) {
                NotificationsActivity.addPrivatePushChannels();
                downloadReport();
            }
            LocalBroadcastManager.getInstance(ReportActivity.this).unregisterReceiver(loginUpdateReceived);
        }
    };

    /**
     * "report type 1" shows the paged sections with their assets; any other report shows its
     * sections in one list. The AssetsFragment is added first, in the same transaction, because
     * OldReportFragment looks it up by tag and hands it the first section's assets as soon as its
     * view is created.
     */
    private void showReport() {
        if (report.getReportType().equals("report type 1")) {
            assetsFl.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.assets_fl, AssetsFragment.newInstance(reportId), AssetsFragment.TAG)
                    .replace(R.id.report_fl, OldReportFragment.newInstance(reportId), OldReportFragment.TAG)
                    .commit();
        } else {
            assetsFl.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.report_fl, NewReportFragment.newInstance(reportId), NewReportFragment.TAG)
                    .commit();
        }
    }

    /**
     * The report fragments set the title and the share and favourite actions on this toolbar.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onSectionRendered(ArrayList<Asset> assets) {
        AssetsFragment assetsFragment = (AssetsFragment) getSupportFragmentManager().findFragmentByTag(AssetsFragment.TAG);
        assetsFragment.updateAssetsList(assets);
    }

    /**
     * The sections pager takes vertical swipes only while the current section's web view sits at
     * its top or bottom edge; otherwise the web view scrolls its own text.
     */
    @Override
    public void onScrollStateChanged(boolean scrollable) {
        VerticalViewPager sectionsVp = findViewById(R.id.sections_vp);
        if (sectionsVp != null) {
            sectionsVp.setPagingEnabled(scrollable);
        }
    }

    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError)
                .setPositiveButton(Translation.defaultSection.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
