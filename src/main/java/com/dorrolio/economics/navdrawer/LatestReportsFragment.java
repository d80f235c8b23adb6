/*
 * Shows the latest reports in a grid and opens a report when its action area is tapped.
 * onCreateView binds the views, takes the report list from the app's shared data, and builds the
 * adapter with a click handler that routes by report type to the PDF activity, the web report
 * activity or an external browser. It also sizes the grid by device and orientation. If the list
 * is empty or the initial download has not finished, it starts GetLatestReportsTask and shows the
 * loading panel. onSuccess then hides the panel and refreshes the adapter, while onError shows a
 * dialog whose OK goes back.
 */
package com.dorrolio.economics.navdrawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrolio.economics.App;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.report.PdfReportActivity;
import com.dorrolio.economics.report.ReportActivity;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.tasks.GetLatestReportsTask;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

import timber.log.Timber;

public class LatestReportsFragment extends Fragment {
    private static final String ANALYTICS_TAG = "Latest Reports Screen";
    public static final String TAG = "LatestReportsFragment";
    private Unbinder unbinder;
    /**
     * Filled by the generated ViewBinder in onCreateView and nulled again in onDestroyView, so
     * they are valid only between those two calls.
     */
    RecyclerView contentRv;
    TextView emptyTv;
    RelativeLayout loadingPanel;
    /**
     * The same list object the adapter reads; changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<Report> reports;
    private LatestReportsAdapter latestReportsAdapter;
    private String localPdfUrl;
    /**
     * Set once a download succeeds; after that, onError shows no dialog for this fragment
     * instance.
     */
    private boolean isLoaded = false;
    /**
     * Snapshot of the app data's initial-download flag, taken in onCreateView.
     */
    private boolean downloaded; //download status
    /**
     * Number of grid columns; the first item also spans this many so it fills a whole row.
     */
    private int columnCount;
    private GridLayoutManager layoutManager;


    public LatestReportsFragment() {
        super();
    }

    public static LatestReportsFragment newInstance() {
        return new LatestReportsFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reports, container, false);

        // Binding must come before contentRv, emptyTv and loadingPanel are used further down.
        unbinder = ButterKnife.bind(this, v);

        reports = App.getInstance().getData().getLatestReports(); //getting the latest reports

        latestReportsAdapter = new LatestReportsAdapter(getActivity(), reports, new LatestReportsAdapter.OnReportClickListener() {
            @Override
            public void onClick(Report report) {
                Timber.tag(TAG).d("Clicked latest report");
                // Routing by report type: "pdf" always opens PdfReportActivity; "report type 1"
                // opens ReportActivity on tablets and PdfReportActivity on phones; "link" opens
                // the report URL with ACTION_VIEW; any other type opens ReportActivity. Each
                // in-app activity gets the id under BUNDLE_REPORT_ID.
                switch (report.getReportType()) {
                    case "pdf": //opening the pdf file
                        Intent openIntent = new Intent(requireActivity(), PdfReportActivity.class);
                        openIntent.putExtra("BUNDLE_REPORT_ID", report.getId());
                        startActivity(openIntent);
                        break;
                    case "report type 1": //showing on the webview activity
                        //check if is tablet or phone on this report type
                        if (NScreenParameters.isTablet(requireActivity())) {
                            Intent intent = new Intent(requireActivity(), ReportActivity.class);
                            intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                            startActivity(intent);
                        } else {
                            Intent openIntentReport1 = new Intent(requireActivity(), PdfReportActivity.class);
                            openIntentReport1.putExtra("BUNDLE_REPORT_ID", report.getId());
                            startActivity(openIntentReport1);
                        }
                        break;
                    case "link": //Web Link to load and open in the browser
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(report.getReportUrlLink()));
                        startActivity(browserIntent);
                        break;
                    default:
                        Intent intent = new Intent(requireActivity(), ReportActivity.class);
                        intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                        startActivity(intent);
                        break;
                }
            }
        });

        //Check if is a tablet to change columns span
        if (NScreenParameters.isTablet(getActivity())) {
            //In tablet
            int orientation = getActivity().getResources().getConfiguration().orientation; //check if is landscape or portrait
            // Tablets get 2 columns in portrait and 3 in any other orientation; phones always get
            // 1.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnCount = 2;
            } else {
                columnCount = 3;
            }
        } else {
            //In phone
            columnCount = 1;
        }
        //Add support for each column its own span size
        layoutManager = new GridLayoutManager(getActivity(), columnCount);
        // Example with 3 columns: item 0 spans 3 and sits alone on the first row, while items 1 to
        // 3 take one span each and share the next row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (i == 0) {
                    //We want it to occupy the whole screen when is 0, meaning the independent one
                    return columnCount;
                } else {
                    return 1;
                }
            }
        });

        contentRv.setItemViewCacheSize(4); //increase cache
        contentRv.setLayoutManager(layoutManager);
        contentRv.setAdapter(latestReportsAdapter);

        downloaded = App.getInstance().getData().isInitialDownloadComplete();

        // The download is skipped only when the shared list already has items and the app reports
        // the initial download done; an empty list always triggers a download.
        if (reports.size() != 0 && downloaded) { //if is downloaded latest reports, remove spinner and show the data
            loadingPanel.setVisibility(View.GONE);
        } else {
            downloadLatestReports(); //if is not downloaded yet, download them
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; getView is also null from here on, which is what the task
        // callbacks check before touching views.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void downloadLatestReports() {
        GetLatestReportsTask latestReportsAsync = new GetLatestReportsTask(new APIAsync.ApiListener<ArrayList<Report>>() {
            @Override
            public void onSuccess(ArrayList<Report> s) {
                // Once the view is destroyed the bound fields are null, so the callback returns
                // early instead of using them.
                if (getView() == null) {
                    return;
                }

                isLoaded = true;
                loadingPanel.setVisibility(View.GONE);
                contentRv.setVisibility(View.VISIBLE);

                // The adapter refreshes from the shared list it already holds, not from the
                // callback argument.
                latestReportsAdapter.notifyDataSetChanged();

                // The empty message appears only when the shared list is still empty after the
                // download.
                if (reports.size() == 0) {
                    emptyTv.setVisibility(View.VISIBLE);
                } else {
                    emptyTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorCode) {
                // As in onSuccess, nothing is shown once the view is destroyed.
                if (!isLoaded && getView() != null) {
                    showErrorDialog();
                }
            }

            @Override
            public void onAlways() {
                //End of the tasks
            }
        });
        // Right after the task starts, the spinner is shown and the list hidden; onSuccess
        // reverses both.
        latestReportsAsync.execute();
        loadingPanel.setVisibility(View.VISIBLE);
        contentRv.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        // Logs this screen name to Analytics each time the fragment resumes.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), ANALYTICS_TAG, null );
        // The search menu is requested only when the host is a NavDrawerActivity.
        if (getActivity() instanceof NavDrawerActivity) {
            ((NavDrawerActivity) requireActivity()).showSearchMenu();
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        alertDialog.setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError)
                .setPositiveButton(Translation.defaultSection.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK hands control to the host activity's back handling.
                        getActivity().onBackPressed();
                    }
                })
                .create().show();
    }
}
