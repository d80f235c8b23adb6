/*
 * Shows one section of a report as styled HTML in a web view and turns link taps inside it into
 * navigation. onCreateView builds the page from the section passed in the arguments, sends
 * deeplink taps to onLinkClicked and web links to an outside viewer, and tells the host activity
 * whether the page sits at its top or bottom. A deeplink starts a report or folder download.
 * deeplinkItem and the two opening flags record which download is pending, so that after a 401 and
 * a successful login broadcast, loginUpdateReceived can repeat that download. A report result
 * opens another activity; a folder result hands its id back through shared preferences and closes
 * the host.
 */
package com.dorrolio.economics.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Deeplink;
import com.dorrolio.economics.models.Folder;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.ReportSection;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.notifications.NotificationsActivity;
import com.dorrolio.economics.utils.LoginDialog;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.tasks.GetFolderTask;
import com.dorrolio.economics.webservice.tasks.GetReportTask;

import dk.taltaren.controllers.NScreenParameters;

import timber.log.Timber;

public class OldSectionFragment extends Fragment {
    public static final String TAG = "OldSectionFragment";

    private ReportSection reportSection;

    /**
     * Assigned by the generated view binder in onCreateView and set back to null by unbind in
     * onDestroyView.
     */
    ObservableWebView webview;
    RelativeLayout loadingPanel;

    private Unbinder unbinder;

    /**
     * Last value sent to the host: true while the page is at its start or end, false in between.
     */
    private boolean scrollable = true;
    /**
     * At most one of these two flags is true after onLinkClicked. Each stays true through a 401,
     * so the login receiver knows which download to retry. It is cleared once that download
     * succeeds or fails with any other status.
     */
    private boolean openingReportDeeplink = false;
    private boolean openingFolderDeeplink = false;

    /**
     * The deeplink being opened, kept so a retry after login can reuse its id.
     */
    private Deeplink deeplinkItem;
    private Report deeplinkReport;

    /**
     * Set in onAttach from the host activity, so it is already assigned when onCreateView first
     * uses it.
     */
    private OnScrollStateChangedListener onScrollListener;

    /**
     * The last-section marker is stored only when lastSection is true. onCreateView tests whether
     * the key exists, not its value, so every section that is not last gets the continuation
     * footer.
     */
    public static OldSectionFragment newInstance(ReportSection reportSection, boolean lastSection) {
        OldSectionFragment fragment = new OldSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_REPORT_SECTION", reportSection);
        if (lastSection) {
            args.putSerializable("BUNDLE_LAST_SECTION", true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.item_report_webview, container, false);
        // Binding must happen before the webview and loadingPanel fields are used below; the
        // returned unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        reportSection = (ReportSection) requireArguments().getSerializable("BUNDLE_REPORT_SECTION");

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The page is built from templates. The section text goes unescaped inside a grey font
        // tag, with long links allowed to wrap, and the title heading is put in front. For title
        // 'Intro' and text 'Hi' the result is the pink h2 'Intro', then the style block and the
        // grey 'Hi'.
        String htmlString = "<style>a{word-wrap:break-word;}</style><font color='#7d7d7d'>[htmlContent]</font>";

        htmlString = htmlString.replace("[htmlContent]", reportSection.getText());

        String toWrite = "<h2 style=\"color: #f02b71; font-family: sans-serif\">[sectionTitle]</h2>";
        toWrite = toWrite.replace("[sectionTitle]", reportSection.getTitle());

        htmlString = toWrite + htmlString;

        // Every section except the last ends with a right-aligned pink paragraph holding
        // Translation.report.reportContinues.
        if (!requireArguments().containsKey("BUNDLE_LAST_SECTION")) {
            toWrite = "<p style=\"color: #f02b71; font-family: sans-serif; font-size: 14px; text-align:right;\">[sectionFooter]</p>";
            toWrite = toWrite.replace("[sectionFooter]", Translation.report.reportContinues);
            htmlString += toWrite;
        }

        // The page is loaded from the string itself as UTF-8 HTML, with no base URL or history
        // URL.
        webview.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the deeplink scheme are handled in the app and not loaded. http and
                // https links open through an ACTION_VIEW intent outside the web view. Any other
                // scheme returns false, so the web view loads it itself.
                if (url != null && url.startsWith("deeplink://")) {
                    onLinkClicked(new Deeplink(url));
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Reports the starting state once: if the freshly loaded page is at its start or end, the
        // host is told true. When neither holds, nothing is sent until the first scroll.
        if (isScrollEnd() || isScrollStart()) onScrollListener.onScrollStateChanged(true);

        webview.setScrollWebViewListener(new ObservableWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Every scroll event recomputes the state and notifies the host, even when the
                // value has not changed.
                if (isScrollEnd() || isScrollStart())
                    scrollable = true;
                else
                    scrollable = false;

                onScrollListener.onScrollStateChanged(scrollable);
            }

        });

        return view;
    }

    /**
     * Compares the unscrolled remainder of the scaled content with the view's own height. For
     * content height 1000 at scale 1.5 the scaled height is floor(1500) = 1500. At scrollY 700 the
     * remainder is 800, so the result is true only if the web view is exactly 800 pixels tall.
     */
    public boolean isScrollEnd() {
        float webviewScale = webview.getScale();
        int webViewContentHeight = webview.getContentHeight();
        int webviewScrollY = webview.getScrollY();
        int finalContentHeight = (int) Math.floor(webViewContentHeight * webviewScale);
        int remainingHeight = finalContentHeight - webviewScrollY;

        return remainingHeight == webview.getHeight();
    }

    /**
     * True only when the page is scrolled to its very top.
     */
    public boolean isScrollStart() {
        if (webview.getScrollY() == 0) return true;
        else return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views. The download callbacks check getView() before touching
        // loadingPanel, because these fields are null afterwards.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Any other host fails here, at attach
        // time, with a ClassCastException rather than at the first scroll report.
        if (context instanceof OnScrollStateChangedListener) {
            onScrollListener = (OnScrollStateChangedListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnScrollStateChangedListener");
        }
    }

    /**
     * Interface for communicating to the host activity whether the section's web view is at its start or end.
     */
    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(boolean scrollable);
    }

    /**
     * Shows the loading panel and picks the download by type. Only the exact type 'report' fetches
     * a report; every other type is treated as a folder. The flags are set as a pair so a retry
     * after login follows the same branch.
     */
    private void onLinkClicked(Deeplink deeplinkItem) {
        this.deeplinkItem = deeplinkItem;
        loadingPanel.setVisibility(View.VISIBLE);
        if (deeplinkItem.getType().equals("report")) {
            openingReportDeeplink = true;
            openingFolderDeeplink = false;
            downloadReport(deeplinkItem.getId());
        } else {
            openingFolderDeeplink = true;
            openingReportDeeplink = false;
            downloadFolderInfo(deeplinkItem.getId());
        }
    }

    private void downloadReport(String itemId) {
        // The numeric id is the second underscore-separated part of the item id, so 'x_42' gives
        // 42. An id with no underscore throws ArrayIndexOutOfBoundsException, and a non-numeric
        // part throws NumberFormatException.
        int reportId = Integer.parseInt(itemId.split("_")[1]);
        GetReportTask task = new GetReportTask(reportId, new APIAsync.ApiListener<Report>() {
            @Override
            public void onSuccess(Report result) {
                // The request completes asynchronously. If the fragment has lost its activity or
                // view in the meantime, the result is dropped and nothing is shown.
                if((getActivity() == null) || (getView() == null)) return;

                loadingPanel.setVisibility(View.GONE);
                // A successful call with no report body shows the tablet error dialog instead of
                // opening anything.
                if (result == null) {
                    showTabletErrorReport();
                } else {
                    deeplinkReport = result;
                    openReportDeeplink(deeplinkReport);
                }

                openingReportDeeplink = false;
            }

            @Override
            public void onError(int statusCode) {
                if((getActivity() == null) || (getView() == null)) return;

                loadingPanel.setVisibility(View.GONE);
                // A 401 leaves openingReportDeeplink set, listens for the login broadcast and
                // shows the login dialog; the receiver then repeats this download. Any other
                // status shows the connection error and ends the attempt.
                if (statusCode == 401) {
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginUpdateReceived, new IntentFilter("BROADCAST_LOGIN_UPDATE"));
                    new LoginDialog().show(getFragmentManager(), "loginDialog");
                } else {
                    showErrorDialog();
                    openingReportDeeplink = false;
                }
            }

            @Override
            public void onAlways() {
            }
        });
        task.execute();
    }

    /**
     * Chooses the screen by report type. 'pdf' opens PdfReportActivity, and 'link' hands the
     * report's URL to an outside viewer. 'report type 1' opens PdfReportActivity on phones only.
     * Every other type, including 'report type 1' on a tablet, opens ReportActivity. Each in-app
     * screen receives the report id under BUNDLE_REPORT_ID.
     */
    private void openReportDeeplink(Report deeplinkReport) {
        if (deeplinkReport.getReportType().equals("pdf")) {
            //We open the report in the PdfReportActivity
            Intent intent = new Intent(getActivity(), PdfReportActivity.class);
            intent.putExtra("BUNDLE_REPORT_ID", deeplinkReport.getId());
            startActivity(intent);
        } else if(deeplinkReport.getReportType().equals("link")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deeplinkReport.getReportUrlLink()));
            startActivity(intent);
        } else {
            if (deeplinkReport.getReportType().equals("report type 1") && !NScreenParameters.isTablet(getActivity())) {
                //We open the report in the PdfReportActivity
                Intent intent = new Intent(getActivity(), PdfReportActivity.class);
                intent.putExtra("BUNDLE_REPORT_ID", deeplinkReport.getId());
                startActivity(intent);
            } else {
                //Other reports are opened in ReportActivity
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("BUNDLE_REPORT_ID", deeplinkReport.getId());
                startActivity(intent);
            }
        }
    }


    // Since we must log in, we wait for the login update broadcast to retry the download
    BroadcastReceiver loginUpdateReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.tag(TAG).i("loginUpdateReceived");
            // Only a broadcast whose completion flag is true triggers a retry; a missing flag
            // counts as false.
            boolean logged = intent.getBooleanExtra("BUNDLE_LOGIN_COMPLETED", false);
            if (logged) {
                // After a login, private push channels are added before the pending download is
                // restarted from deeplinkItem's id.
                NotificationsActivity.addPrivatePushChannels();
                if (openingReportDeeplink) {
                    //Starting a new download report process
                    downloadReport(deeplinkItem.getId());
                } else if (openingFolderDeeplink) {
                    //Starting a new download folder process
                    downloadFolderInfo(deeplinkItem.getId());
                }
            }
            // The receiver removes itself after any broadcast, logged in or not, so it handles one
            // broadcast per 401 registration.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginUpdateReceived);
        }
    };

    private void downloadFolderInfo(String itemId) {
        // The folder id is parsed the same way as in downloadReport.
        int folderId = Integer.parseInt(itemId.split("_")[1]);
        GetFolderTask task = new GetFolderTask(folderId, new APIAsync.ApiListener<Folder>() {
            @Override
            public void onSuccess(Folder result) {
                if((getActivity() == null) || (getView() == null)) return;

                loadingPanel.setVisibility(View.GONE);
                // Hides the panel and passes the folder's id on; openFolderDeeplink then finishes
                // the host activity.
                openFolderDeeplink(result.getId());

                openingFolderDeeplink = false;
            }

            @Override
            public void onError(int statusCode) {
                if((getActivity() == null) || (getView() == null)) return;
                loadingPanel.setVisibility(View.GONE);
                // Same 401 handling as downloadReport, with openingFolderDeeplink left set for the
                // retry.
                if (statusCode == 401) {
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginUpdateReceived, new IntentFilter("BROADCAST_LOGIN_UPDATE"));
                    new LoginDialog().show(getFragmentManager(), "loginDialog");
                } else {
                    showErrorDialog();
                    openingFolderDeeplink = false;
                }
            }

            @Override
            public void onAlways() {
            }
        });
        task.execute();
    }

    private void openFolderDeeplink(String folderId) {
        // The folder id is written under SHARED_PREFS_FOLDER_DEEPLINK in the 'deeplinking'
        // preferences with commit(), which writes synchronously before the host activity is
        // finished.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("deeplinking", Context.MODE_PRIVATE);
        sharedPrefs.edit().putString("SHARED_PREFS_FOLDER_DEEPLINK", folderId).commit();
        getActivity().finish();
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog and the fragment stays where
     * it is.
     */
    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError)
                .setPositiveButton(Translation.defaultSection.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when a report request succeeds but returns no report. It uses the same layout as the
     * connection error, with the tablet error message.
     */
    public void showTabletErrorReport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.tabletError)
                .setPositiveButton(Translation.defaultSection.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
