/*
 * Shows the sections of one report in a list, reading them from the app's cached data by the id
 * passed to newInstance; the list's adapter reports three kinds of taps back to this fragment.
 * Video taps start a player, picture taps open a one-image gallery, and long presses offer to save
 * the image once storage permission is held. Link taps fetch a report or folder from the web
 * service. The openingReportDeeplink and openingFolderDeeplink flags and deeplinkItem record which
 * fetch is pending, so that after a 401 and a completed login broadcast, loginUpdateReceived can
 * retry the same fetch.
 */
package com.dorrolio.economics.report;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorrolio.economics.App;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Deeplink;
import com.dorrolio.economics.models.Folder;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.ReportSection;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.notifications.NotificationsActivity;
import com.dorrolio.economics.report.gallery.GalleryActivity;
import com.dorrolio.economics.utils.ImageSaver;
import com.dorrolio.economics.utils.LoginDialog;
import com.dorrolio.economics.utils.VideoLinks;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.tasks.GetFolderTask;
import com.dorrolio.economics.webservice.tasks.GetReportTask;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

import timber.log.Timber;

public class NewReportFragment extends ReportBaseFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls the three
     * view fields below.
     */
    private Unbinder unbinder;

    public static final String TAG = "NewReportFragment";
    private Report report;
    private Toolbar toolbar;
    private NewSectionsAdapter newSectionsAdapter;
    /**
     * Holds the last image delivered by Glide in the save dialog; onRequestPermissionsResult
     * passes this same field to ImageSaver without loading anything.
     */
    private Bitmap imageBitmap;
    private Report deeplinkReport;
    private Deeplink deeplinkItem;
    /**
     * True while a report fetch started from a link is pending, including while waiting for login
     * after a 401; cleared on success and on any other error.
     */
    private boolean openingReportDeeplink = false;
    /**
     * Same as openingReportDeeplink, but for a folder fetch.
     */
    private boolean openingFolderDeeplink = false;
    private String reportId;
    private ArrayList<ReportSection> reportSections;

    /**
     * Set by NewReportFragment$$ViewBinder.bind and nulled by its unbinder, so these are usable
     * only between onCreateView and onDestroyView.
     */
    RecyclerView sectionsRv;
    TextView emptyTv;
    RelativeLayout loadingPanel;

    /**
     * onCreateView reads the id back from the arguments, so the fragment has to be created through
     * this factory or it finds no arguments there.
     */
    public static NewReportFragment newInstance(String reportId) {
        NewReportFragment fragment = new NewReportFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_REPORT_ID", reportId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_report_content, container, false);
        unbinder = ButterKnife.bind(this, view);
        reportId = getArguments().getString("BUNDLE_REPORT_ID");
        // Both lookups use the same id: the report drives the toolbar, and the section list feeds
        // the adapter and the empty check below.
        report = (Report) App.getInstance().getData().getAllItems().get(reportId);
        reportSections = (ArrayList<ReportSection>) App.getInstance().getData().getReportSections().get(reportId);

        toolbar = ((ReportActivity) requireActivity()).getToolbar();
        initializeToolbar(toolbar, report);

        newSectionsAdapter = new NewSectionsAdapter(getActivity(), reportSections, new NewSectionsAdapter.OnVideoPlayBtnCLickListener() {
            @Override
            public void onVideoPlayBtnClick(String youtubeVideoId) {
                Timber.tag(TAG).d("User clicked play video with id === " + youtubeVideoId);

                // Accepts either a full https URL, which VideoLinks.videoId reduces to an id, or a
                // bare id, which is passed on unchanged.
                String videoId = youtubeVideoId.startsWith("https://") ? VideoLinks.videoId(youtubeVideoId) : youtubeVideoId;
                Intent videoPlayerActivity = new Intent(getActivity(), VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("BUNDLE_VIDEO_ID", videoId);
                startActivity(videoPlayerActivity);
            }
        }, new NewSectionsAdapter.OnPictureCLickListener() {
            @Override
            public void onPictureClicked(ReportSection reportSection) {
                Timber.tag(TAG).d("User clicked picture");
                // Wraps the section image as a single Asset, using its path for both image fields
                // and the section title, so the gallery opens at position 0 of a one-item list.
                Asset asset = new Asset("-1", reportSection.getImagePath(), reportSection.getImagePath(), "", reportSection.getTitle(), "-1");
                ArrayList<Asset> assets = new ArrayList<>();
                assets.add(asset);

                Intent galleryActivity = new Intent(getActivity(), GalleryActivity.class);
                galleryActivity.putExtra("BUNDLE_REPORT_ID", reportId);
                galleryActivity.putExtra("BUNDLE_ASSET_POSITION", 0);
                galleryActivity.putExtra("BUNDLE_ASSETS", assets);
                galleryActivity.putExtra("BUNDLE_TYPE_2", true);
                startActivity(galleryActivity);
            }

            @Override
            public void onPictureLongClicked(ReportSection reportSection) {
                showConfirmationDialog(reportSection);
            }
        }, new NewSectionsAdapter.OnLinkClickListener() {
            @Override
            public void onLinkClicked(Deeplink item) {
                // Kept so that loginUpdateReceived can repeat the fetch with the same id after a
                // login.
                deeplinkItem = item;
                loadingPanel.setVisibility(View.VISIBLE);
                // Any type other than "report" is treated as a folder; the loading panel stays
                // visible until a fetch callback hides it.
                if (item.getType().equals("report")) {
                    openingReportDeeplink = true;
                    openingFolderDeeplink = false;
                    downloadReport(item.getId());
                } else {
                    openingFolderDeeplink = true;
                    openingReportDeeplink = false;
                    downloadFolderInfo(item.getId());
                }
            }
        });
        sectionsRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionsRv.setAdapter(newSectionsAdapter);
        // Keeps up to 100 item views cached off screen, so scrolling back to a section does not
        // rebind it.
        sectionsRv.setItemViewCacheSize(100);

        // reportSections must be non-null here; with no sections the empty text is shown over an
        // empty list.
        if (reportSections.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void showConfirmationDialog(ReportSection reportSection) {
        // Without write permission no dialog is shown; only the permission request goes out, and
        // its code 111 is answered in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 111);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogStyle);
            AlertDialog alertDialog = builder.setTitle(Translation.report.saveImageDialogTitle)
                    .setMessage(Translation.report.saveImageDialogMessage)
                    .setPositiveButton(Translation.report.saveImageDialogConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The image is loaded asynchronously as a Bitmap, and it is stored and
                            // written to the device only when Glide delivers it.
                            Glide.with(requireActivity()).asBitmap().load(reportSection.getImagePath())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            imageBitmap = resource;
                                            ImageSaver.saveImageToDevice(getActivity(), imageBitmap);
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(Translation.report.saveImageDialogCancel, null)
                    .create();

            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 111 from showConfirmationDialog is handled; on a grant, the current value
        // of imageBitmap is passed to ImageSaver.
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageSaver.saveImageToDevice(getActivity(), imageBitmap);
                }
            }
            break;
        }
    }


    private void downloadReport(String reportId) {
        // Ids look like prefix_number: for "report_42", split gives ["report", "42"] and id
        // becomes 42. An id without an underscore, or with a non-numeric second part, makes these
        // lines throw.
        String[] reportIdString = reportId.split("_");
        int id = Integer.parseInt(reportIdString[1]);

        GetReportTask downloadReport = new GetReportTask(id, new APIAsync.ApiListener<Report>() {
            @Override
            public void onSuccess(Report item) {
                // The fragment may have been detached, or may have lost its view, while the
                // request ran; in that case the result is dropped before loadingPanel is touched.
                if (getActivity() == null || getView() == null)
                    return;
                loadingPanel.setVisibility(View.GONE);
                // A null report gets the tablet error message rather than the connection error.
                if (item == null) {
                    showTabletErrorReport();
                } else {
                    deeplinkReport = item;
                    openReportDeeplink(deeplinkReport);
                }
                openingReportDeeplink = false;
            }

            @Override
            public void onError(int error) {
                if (getActivity() == null || getView() == null)
                    return;
                loadingPanel.setVisibility(View.GONE);

                // On a 401 the pending flag stays true, and the receiver is registered before the
                // login dialog shows, so a completed login retries this download.
                if (error == 401) {
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver((loginUpdateReceived), new IntentFilter("BROADCAST_LOGIN_UPDATE"));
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

        downloadReport.execute();
    }

    /**
     * Registered only after a 401 and unregistered after each broadcast it receives, whether or
     * not login completed, so each registration handles exactly one broadcast.
     */
    BroadcastReceiver loginUpdateReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.tag(TAG).i("loginUpdateReceived");
            if (intent.getBooleanExtra("BUNDLE_LOGIN_COMPLETED", false)) {
                NotificationsActivity.addPrivatePushChannels();
                // onLinkClicked always clears the other flag, so at most one of these branches
                // applies.
                if (openingReportDeeplink) {
                    downloadReport(deeplinkItem.getId());
                } else if (openingFolderDeeplink) {
                    downloadFolderInfo(deeplinkItem.getId());
                }
            }
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver((loginUpdateReceived));
        }
    };

    /**
     * Chooses the screen by report type. "pdf", and "report type 1" on phones, open
     * PdfReportActivity. "link" opens its URL through ACTION_VIEW. Every other type, including
     * "report type 1" on tablets, opens ReportActivity.
     */
    private void openReportDeeplink(Report item) {
        if (item.getReportType().equals("pdf")) {
            Intent reportActivity = new Intent(getActivity(), PdfReportActivity.class);
            reportActivity.putExtra("BUNDLE_REPORT_ID", item.getId());

            startActivity(reportActivity);
        } else if (item.getReportType().equals("link")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(item.getReportUrlLink()));
            startActivity(intent);
        } else if (item.getReportType().equals("report type 1") && !NScreenParameters.isTablet(getActivity())) {
            Intent reportActivity = new Intent(getActivity(), PdfReportActivity.class);
            reportActivity.putExtra("BUNDLE_REPORT_ID", item.getId());

            startActivity(reportActivity);
        } else {
            Intent reportActivity = new Intent(getActivity(), ReportActivity.class);
            reportActivity.putExtra("BUNDLE_REPORT_ID", item.getId());

            startActivity(reportActivity);
        }
    }

    private void downloadFolderInfo(String folderId) {
        String[] folderIdString = folderId.split("_");
        int id = Integer.parseInt(folderIdString[1]);

        GetFolderTask downloadFolderTask = new GetFolderTask(id, new APIAsync.ApiListener<Folder>() {
            @Override
            public void onSuccess(Folder item) {
                if (getActivity() == null || getView() == null)
                    return;

                loadingPanel.setVisibility(View.GONE);
                // Uses the id from the folder the server returned, not the id from the link.
                openFolderDeeplink(item.getId());
                openingFolderDeeplink = false;
            }

            @Override
            public void onError(int error) {
                if (getActivity() == null || getView() == null)
                    return;

                loadingPanel.setVisibility(View.GONE);

                if (error == 401) {
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver((loginUpdateReceived), new IntentFilter("BROADCAST_LOGIN_UPDATE"));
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

        downloadFolderTask.execute();
    }

    /**
     * Stores the folder id in the private "deeplinking" preferences, then finishes the host
     * activity; commit writes synchronously, so the value is saved before finish is called.
     */
    private void openFolderDeeplink(String folderId) {

        SharedPreferences prefsDeeplink = getActivity().getSharedPreferences("deeplinking",
                Context.MODE_PRIVATE);
        prefsDeeplink.edit().putString("SHARED_PREFS_FOLDER_DEEPLINK", folderId).commit();
        getActivity().finish();
    }

    /**
     * Shown for any failed fetch other than a 401; its single button only dismisses it.
     */
    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);

        AlertDialog alertDialog = builder.setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError).setPositiveButton(Translation.defaultSection.ok, null)
                .create();

        alertDialog.show();
    }

    /**
     * Shown when a report fetch succeeds but returns no report.
     */
    public void showTabletErrorReport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);

        AlertDialog alertDialog = builder.setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.tabletError).setPositiveButton(Translation.defaultSection.ok, null)
                .create();

        alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls sectionsRv, emptyTv and loadingPanel; a second call on the same unbinder would
        // throw.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; on recreation, onCreateView reloads everything from the
        // arguments and the app data.
        super.onSaveInstanceState(outState);
    }
}
