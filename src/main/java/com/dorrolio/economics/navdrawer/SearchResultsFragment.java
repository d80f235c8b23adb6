/*
 * Shows a grid of search results and a message panel for the states where there are no results, no
 * search yet, or no network. onCreateView inflates and binds the views, builds the adapter over a
 * list that this class owns, and chooses the column count. It also installs a scroll listener and
 * sets the first message from the current connectivity. updateSearchResults refills that list, and
 * showConnectivityWarning empties it; both rely on the views, the adapter and the
 * ConnectivityManager from onCreateView. A click opens the chosen report in one of two activities
 * or in a browser, depending on its type.
 */
package com.dorrolio.economics.navdrawer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.report.PdfReportActivity;
import com.dorrolio.economics.report.ReportActivity;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.nstack.kotlin.NStack;

import java.util.ArrayList;

import timber.log.Timber;

public class SearchResultsFragment extends Fragment {
    public static final String TAG = "SearchResultsFragment";
    private static final String ANALYTICS_TAG = "Search Screen";
    /**
     * These four fields are set by SearchResultsFragment$$ViewBinder in onCreateView and nulled by
     * its unbinder in onDestroyView, so they are only usable while the view exists.
     */
    RecyclerView contentRv;
    LinearLayout emptyLl;
    TextView mainMessageTv;
    TextView instructionsTv;
    ConnectivityManager cm;
    NetworkInfo activeNetwork;
    private int columnCount;
    private Unbinder unbinder;
    private ArrayList<BaseItem> reports;
    private ItemsAdapter itemsAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Set to true by updateSearchResults and read by the scroll listener; nothing in this class
     * sets it back to false.
     */
    private boolean listUpdated = false;


    public SearchResultsFragment() {
    }

    public static SearchResultsFragment newInstance() {
        return new SearchResultsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_results, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        NStack.INSTANCE.translate();

        // The adapter keeps this list instance, so later updates must clear and refill it in place
        // rather than assign a new list, or the grid would stop seeing changes.
        reports = new ArrayList<>();
        emptyLl.setVisibility(View.VISIBLE);
        itemsAdapter = new ItemsAdapter(getActivity(), reports, new ItemsAdapter.OnItemClickListener() {
            @Override
            public void onClick(BaseItem baseItem) {
                Timber.tag(TAG).d("Clicked search result report");
                // Assumes every item handed to the adapter is a Report, since updateSearchResults
                // only ever adds Reports.
                Report report = ((Report) baseItem);
                Intent intent;
                // Routing by report type: "pdf" opens PdfReportActivity, "link" opens the URL with
                // ACTION_VIEW, and "report type 1" opens PdfReportActivity on a phone but falls
                // through to ReportActivity on a tablet; any other type also goes to
                // ReportActivity.
                if (report.getReportType().equals("pdf")) {
                    intent = new Intent(getActivity(), PdfReportActivity.class);
                    intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                    startActivity(intent);
                } else if (report.getReportType().equals("link")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(report.getReportUrlLink()));
                    startActivity(intent);
                } else if (report.getReportType().equals("report type 1") && !NScreenParameters.isTablet(getActivity())) {
                    intent = new Intent(getActivity(), PdfReportActivity.class);
                    intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), ReportActivity.class);
                    intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                    startActivity(intent);
                }
            }
        });

        // Phones always get one column, while tablets get two in portrait and three in landscape,
        // so a rotation that recreates the view recomputes the count.
        if (!NScreenParameters.isTablet(getActivity())) {
            columnCount = 1;
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }

        layoutManager = new GridLayoutManager(getActivity(), columnCount);
        contentRv.setLayoutManager(layoutManager);
        contentRv.setAdapter(itemsAdapter);
        contentRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //Hide keyboard when scrolling, unless the list has just been updated
                if (dy > 20 || (dy < 20 && !listUpdated)) {
                    NKeyboardController.hideKeyboard(getActivity());
                }
            }
        });

        //Check if currently connected
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated the same as one that is not connected or connecting.
        activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            mainMessageTv.setText(Translation.searchresults.noConnectivity);
            instructionsTv.setText(Translation.searchresults.noConnectivityMessage);
        } else {
            mainMessageTv.setText(Translation.searchresults.startSearchMessage);
            instructionsTv.setText(Translation.searchresults.noResultsMessage);
        }
        // The empty panel stays visible at first in both branches because the list is still empty
        // at this point.
        emptyLl.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; unbinding twice would throw, so this must run once per
        // onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @SuppressWarnings("unused")
    public void updateSearchResults(ArrayList<Report> filteredReports) {
        // The list is cleared before the connectivity check, so results are dropped even when the
        // method returns early for being offline.
        reports.clear();
        activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        if (!isConnected) {
            showConnectivityWarning();
            return;
        }
        if (filteredReports != null) {
            // An empty result keeps the panel visible but changes only the title, so the
            // instructions text still comes from the line after this branch.
            if (filteredReports.size() == 0) {
                mainMessageTv.setText(Translation.searchresults.noResultsTitle);
                emptyLl.setVisibility(View.VISIBLE);
            } else {
                // The results are copied into the adapter's own list instead of replacing it,
                // keeping the adapter's reference valid.
                reports.addAll(filteredReports);
                if (emptyLl != null) {
                    emptyLl.setVisibility(View.GONE);
                }

            }
        } else {
            mainMessageTv.setText(Translation.searchresults.startSearchMessage);
            emptyLl.setVisibility(View.VISIBLE);
        }

        // In every connected branch the instructions end up as noResultsMessage, which replaces
        // any no-connectivity text left from an earlier call.
        if (instructionsTv != null) {
            instructionsTv.setText(Translation.searchresults.noResultsMessage);
        }
        // Needed in every connected branch, because the list was cleared at the start even when no
        // results are added back.
        itemsAdapter.notifyDataSetChanged();

        //Keep the keyboard from being hidden on small scrolls after updating the reports list
        listUpdated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics fba = FirebaseAnalytics.getInstance(getActivity());
        fba.setCurrentScreen(getActivity(), ANALYTICS_TAG, null);
    }

    /**
     * Empties the grid and shows the offline title and message; it uses the adapter and views
     * directly, so it also requires a live view.
     */
    public void showConnectivityWarning() {
        reports.clear();
        itemsAdapter.notifyDataSetChanged();
        mainMessageTv.setText(Translation.searchresults.noConnectivity);
        instructionsTv.setText(Translation.searchresults.noConnectivityMessage);
        emptyLl.setVisibility(View.VISIBLE);
    }
}
