/*
 * Shows the children of one folder or section header as a grid of cards, or the user's favourite
 * reports when no item id is given. onCreateView resolves the parent item from the app's data
 * store and flattens its sub-items into allBaseItems, the list the ItemsAdapter reads directly. It
 * then starts a download that refills that list; for favourites, onResume fills it instead.
 * Tapping a folder opens a new instance of this fragment for it, and private folders first go
 * through a session check and possibly a login dialog. Tapping a report starts an activity chosen
 * by its report type.
 */
package com.dorrolio.economics.navdrawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorrolio.economics.App;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Folder;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.SectionHeader;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.notifications.NotificationsActivity;
import com.dorrolio.economics.report.PdfReportActivity;
import com.dorrolio.economics.report.ReportActivity;
import com.dorrolio.economics.utils.LoginDialog;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;
import com.dorrolio.economics.webservice.tasks.GetMeTask;
import com.dorrolio.economics.webservice.tasks.GetSubFoldersTask;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ItemContentFragment extends Fragment {

    public static final String TAG = "ItemContentFragment";
    private static final String ANALYTICS_TAG = "Folder Screen";
    private static final String ANALYTICS_TAG_FAVOURITES = "Favourites Screen";

    // bound by ItemContentFragment$$ViewBinder
    RecyclerView contentRv;
    /**
     * Like contentRv, these views are null outside the span from onCreateView to onDestroyView, so
     * asynchronous callbacks must check getView before using them.
     */
    TextView emptyTv;
    TextView favouritesTv;
    TextView favouritesDetailTv;
    LinearLayout emptyFavouritesLl;
    RelativeLayout loadingPanel;

    /**
     * The parent's own sub-item list, which may contain section headers. It is null on the
     * favourites screen or when the parent is neither a Folder nor a SectionHeader, and then
     * downloadSubFolders does nothing.
     */
    private ArrayList<BaseItem> baseItems;
    /**
     * The flattened list on screen. The adapter holds this same instance, so it must be changed in
     * place with clear and addAll and never reassigned.
     */
    private ArrayList<BaseItem> allBaseItems = new ArrayList<>();
    private ItemsAdapter itemsAdapter;
    private GridLayoutManager layoutManager;
    private BaseItem parentBaseItem;
    private String parentId;
    private String selectedItemId;
    /**
     * downloaded outlives view re-creation from the back stack, so returning to this fragment with
     * items present skips the download. isLoaded is set only when items were already present at
     * view creation, and it decides how a download error is shown.
     */
    private boolean downloaded = false;
    private boolean isLoaded = false;

    private int columnCount;

    private boolean favouritesView = false;

    private boolean fromViewPager = false;

    private Unbinder unbinder;

    LoginDialog loginDialog;

    /**
     * A null itemId yields the favourites screen. The view-pager flag is stored only when true,
     * because a missing key reads back as false.
     */
    public static ItemContentFragment newInstance(String itemId, boolean fromViewPager) {
        Bundle bundle = new Bundle();
        ItemContentFragment itemContentFragment = new ItemContentFragment();

        if (fromViewPager) {
            bundle.putBoolean("BUNDLE_VIEWPAGER_BOOLEAN", fromViewPager);
        }

        if (itemId != null) {
            bundle.putString("BUNDLE_ITEM_ID", itemId);
        }

        itemContentFragment.setArguments(bundle);
        return itemContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        unbinder = ButterKnife.bind(this, view);

        final TextView tvTitle;
        ImageView ivLogo;

        /**
         * Hide/show elements from Toolbar
         */
        Toolbar toolbar = ((NavDrawerActivity) requireActivity()).toolbar;

        if (toolbar != null) {
            tvTitle = toolbar.findViewById(R.id.title_tv);
        } else {
            tvTitle = null;
        }
        if (toolbar != null) {
            ivLogo = toolbar.findViewById(R.id.logo_iv);
        } else {
            ivLogo = null;
        }

        fromViewPager = getArguments().getBoolean("BUNDLE_VIEWPAGER_BOOLEAN");

        if (getArguments().containsKey("BUNDLE_ITEM_ID")) {
            parentId = getArguments().getString("BUNDLE_ITEM_ID");
            parentBaseItem = App.getInstance().getData().getAllItems().get(parentId);
            // Outside a view pager the toolbar shows the folder title instead of the logo, and its
            // menu is cleared.
            if (!fromViewPager) {
                tvTitle.setText(parentBaseItem.getTitle());
                toolbar.getMenu().clear();
                ivLogo.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (parentBaseItem instanceof Folder) {
                baseItems = ((Folder) parentBaseItem).getSubItems();
            } else if (parentBaseItem instanceof SectionHeader) {
                baseItems = ((SectionHeader) parentBaseItem).getSubItems();
            }
            // Fills allBaseItems from the cached sub-items so the grid has content before the
            // download finishes.
            collapseAllItems();

        } else {
            tvTitle.setText(Translation.favourites.noResultsTitle);
            favouritesView = true;
        }

        itemsAdapter = new ItemsAdapter(getContext(), allBaseItems, item -> {
            // Remembered so that loginUpdateReceived can reopen this same folder after a
            // successful login.
            selectedItemId = item.getId();

            if (item instanceof Folder) {
                Folder folder = (Folder) item;

                // A private folder first has its stored session checked with the server;
                // handleFolderClicked then runs from getMe's onAlways whatever the outcome.
                if (folder.isPrivate()) {
                    getMe(folder);
                } else {
                    handleFolderClicked(folder);
                }

            } else if (item instanceof Report) {
                Timber.tag(TAG).d("Selected report from the list");
                Report report = (Report) item;
                // Routing by type: "pdf" always opens the PDF viewer, and "link" hands the URL to
                // any app that can view it. "report type 1" opens the PDF viewer on phones only.
                // Every other type, including "report type 1" on a tablet, opens ReportActivity.
                if (report.getReportType().equals("pdf")) {
                    Intent intent = new Intent(getActivity(), PdfReportActivity.class);
                    intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                    startActivity(intent);
                } else if (report.getReportType().equals("link")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(report.getReportUrlLink()));
                    startActivity(intent);
                } else if (report.getReportType().equals("report type 1") && !NScreenParameters.isTablet(getActivity())) {
                    //only open pdf if it's not tablet
                    Intent intent = new Intent(getActivity(), PdfReportActivity.class);
                    intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    intent.putExtra("BUNDLE_REPORT_ID", report.getId());
                    startActivity(intent);
                }

            }
        });

        // Phones use one column; tablets use two in portrait and three in landscape.
        if (!(NScreenParameters.isTablet(getActivity()))) {
            columnCount = 1;
        } else {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnCount = 2;
            } else {
                columnCount = 3;
            }
        }

        layoutManager = new GridLayoutManager(getActivity(), columnCount);

        // Section headers take a whole row and every other item takes one cell. For example, on a
        // landscape tablet a header spans 3 cells, so the items after it start on a fresh row of
        // three.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (allBaseItems.get(position) instanceof SectionHeader) {
                    return columnCount;
                } else {
                    return 1;
                }
            }
        });

        contentRv.setLayoutManager(layoutManager);

        contentRv.setAdapter(itemsAdapter);

        // A new fragment always downloads on its first view because downloaded starts false. After
        // returning from the back stack, it downloads again only if the flattened list is empty.
        // Favourites never download.
        if (!favouritesView
                && (allBaseItems.size() == 0 || !downloaded)) {
            downloadSubFolders();
        }
        // Cached items are shown at once with the spinner hidden. Marking them loaded makes a
        // failed refresh leave them on screen without an error.
        if (allBaseItems.size() > 0) {
            loadingPanel.setVisibility(View.GONE);
            isLoaded = true;
        }
        return view;
    }

    /**
     * One-shot receiver for the login result. It is registered just before the login dialog opens
     * and unregisters itself on the first broadcast, whether or not the login completed.
     */
    BroadcastReceiver loginUpdateReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.tag(TAG).i("loginUpdateReceived");
            boolean loginCompleted = intent.getBooleanExtra("BUNDLE_LOGIN_COMPLETED", false);

            if (loginCompleted) {
                //register for private push notifications group
                NotificationsActivity.addPrivatePushChannels();

                // Opens the folder the user tapped, now that a token exists, replacing this screen
                // while keeping it on the back stack.
                ItemContentFragment itemContentFragment = ItemContentFragment.newInstance(selectedItemId, false);

                //make sure refresh the itemcontentfragment when logged in
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fl, itemContentFragment);
                transaction.addToBackStack(ItemContentFragment.class.getName());
                transaction.commit();
            }
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginUpdateReceived);
        }
    };

    private void handleFolderClicked(Folder folder) {
        Timber.tag(TAG).d("Selected folder from the list");
        User user = App.getInstance().getData().getUser();

        // A private folder needs a user with a non-blank token. Without one, the login dialog is
        // shown and the folder is opened later by loginUpdateReceived.
        if (folder.isPrivate() && (user == null || StringUtils.isBlank(user.getToken()))) {
            Timber.tag(TAG).d("Selected folder is private");

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginUpdateReceived,
                    new IntentFilter("BROADCAST_LOGIN_UPDATE"));

            loginDialog = new LoginDialog();
            loginDialog.show(getFragmentManager(), "loginDialog");
        } else {
            ItemContentFragment itemContentFragment = ItemContentFragment.newInstance(folder.getId(), false);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fl, itemContentFragment);
            transaction.addToBackStack(ItemContentFragment.class.getName());
            transaction.commit();
        }
    }


    private void getMe(final Folder folder) {
        new GetMeTask(new APIAsync.ApiListener<User>() {
            @Override
            public void onSuccess(User result) {
                Timber.tag(TAG).d("Success calling me endpoint. User logged in");
                // User still logged in. Nothing to do
            }

            @Override
            public void onError(int code) {
                // Code 442 is handled as an unknown user: the local user is cleared, request
                // headers are rebuilt and the data is saved. The handleFolderClicked call in
                // onAlways then finds no user and shows the login dialog.
                if (code == 442) {
                    Timber.tag(TAG).d("User not found");
                    //remove from private push channels group
                    NotificationsActivity.removePrivatePushChannels();
                    App.getInstance().getData().setUser(null);
                    Api.refreshHeaders();
                    App.getInstance().saveDataAsync();
                }
            }

            @Override
            public void onAlways() {
                // The user may have left this screen while "me" was running.
                if (isAdded()) {
                    handleFolderClicked(folder);
                }
            }
        }).execute();
    }

    public void downloadSubFolders() {
        // Runs only when a parent with sub-items was resolved; the request is keyed by the
        // parent's URL id.
        if (baseItems != null) {
            new GetSubFoldersTask(parentBaseItem.getUrlId(), new APIAsync.ApiListener<ArrayList<BaseItem>>() {
                @Override
                public void onSuccess(ArrayList<BaseItem> result) {
                    // The result can arrive after onDestroyView, when the bound views are already
                    // null, so nothing is done then.
                    if (getView() == null) {
                        return;
                    }
                    loadingPanel.setVisibility(View.GONE);
                    downloaded = true;
                    // Replaces the contents of the parent's sub-item list with the result, then
                    // re-flattens it into allBaseItems before notifying the adapter.
                    baseItems.clear();
                    baseItems.addAll(result);
                    collapseAllItems();
                    itemsAdapter.notifyDataSetChanged();
                    // The empty message follows the raw result size. A result holding only empty
                    // section headers therefore hides the message and leaves an empty grid.
                    if (result.size() == 0) {
                        emptyTv.setVisibility(View.VISIBLE);
                    } else {
                        emptyTv.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int code) {
                    // As in onSuccess: with the view destroyed there is nothing left to tell.
                    if (getView() == null) {
                        return;
                    }
                    //only show the error dialog in case of fragment not being used in a ViewPager
                    if (!isLoaded && !fromViewPager) {
                        showErrorDialog();
                    } else if (!isLoaded) {
                        emptyTv.setText(Translation.home.noConnectivity);
                        emptyTv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAlways() {

                }
            }).execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the download callbacks above detect this through getView.
        unbinder.unbind();
    }

    /**
     * Flattens baseItems into allBaseItems, adding each section header followed by its sub-items
     * and dropping headers that have none. For example, [Folder A, Header H(R1, R2), Header E()]
     * becomes [A, H, R1, R2]. With baseItems null it only logs and leaves allBaseItems unchanged.
     */
    public void collapseAllItems() {
        if (baseItems != null) {
            allBaseItems.clear();
            for (BaseItem item : baseItems) {
                if (item instanceof SectionHeader) {
                    SectionHeader sectionHeader = (SectionHeader) item;
                    if (!(sectionHeader.getSubItems().size() > 0)) {
                        continue;
                    }
                    allBaseItems.add(item);
                    allBaseItems.addAll(sectionHeader.getSubItems());
                } else {
                    allBaseItems.add(item);
                }
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Base Items is Empty");
            Timber.d("Base Items is Empty");
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Favourites are re-read on every resume so that changes made on other screens appear on
        // return. The empty-state block shows only when the list is empty.
        if (favouritesView) {
            loadingPanel.setVisibility(View.GONE);
            allBaseItems.clear();
            allBaseItems.addAll(App.getInstance().getData().getFavouriteReports());
            itemsAdapter.notifyDataSetChanged();

            if (allBaseItems.size() == 0) {
                emptyFavouritesLl.setVisibility(View.VISIBLE);
            } else {
                emptyFavouritesLl.setVisibility(View.GONE);
            }

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
            firebaseAnalytics.setCurrentScreen(requireActivity(), ANALYTICS_TAG_FAVOURITES, null);

        } else {
            if (parentBaseItem != null) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
                // The screen is reported as "Folder Screen-" followed by the parent's title.
                firebaseAnalytics.setCurrentScreen(requireActivity(), ANALYTICS_TAG + "-" + parentBaseItem.getTitle(), null);
            }
        }
    }

    /**
     * The dialog's only button triggers the activity's back handling, leaving the screen whose
     * load failed.
     */
    public void showErrorDialog() {
        new AlertDialog.Builder(getActivity(), R.style.DialogStyle)
                .setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError)
                .setPositiveButton(Translation.defaultSection.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ItemContentFragment.this.getActivity().onBackPressed();
                    }
                })
                .create()
                .show();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
