/*
 * Lets the user choose which folders send push messages, keeping the stored tag list in the app
 * data and the Firebase topic subscriptions in step. onCreate builds the folder list, subscribes
 * to every folder on first setup, then hands the list to NotificationAdapter. Switch taps go to
 * updateNotificationStatus, and the confirm tap saves and closes. Tags are named per device type
 * and folder, with a "private_" variant while the user is logged in. The two static methods add or
 * strip those variants across the whole list, and each path that changes tags also saves the app
 * data.
 */
package com.dorrolio.economics.notifications;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrolio.economics.App;
import com.dorrolio.economics.BaseActivity;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Translation;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class NotificationsActivity extends BaseActivity {

    private static final String TAG = "NotificationsActivity";
    private static final String ANALYTICS_TAG = "Notifications Screen";
    /**
     * Bindings
     */
    TextView titleTv;
    Toolbar toolbar;
    RecyclerView notificationsRv;

    private NotificationAdapter notificationAdapter;
    private ArrayList<BaseItem> baseItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);
        // Binding must come first, because the toolbar, list and title fields stay null until it
        // runs.
        ButterKnife.bind(this);

        if (!NScreenParameters.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Copies the folders into this activity's own list, so removing the leading entry and
        // appending the confirm item change only this copy.
        baseItems.addAll(App.getInstance().getData().getTopFolders());

        // if present, remove the leading folder with urlId -1
        if (baseItems != null && baseItems.size() > 0) {
            // Only the first entry is checked; a folder with url id -1 anywhere else stays in the
            // list.
            if (baseItems.get(0).getUrlId() == -1) {
                baseItems.remove(0);
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("BUNDLE_INITIAL_SETUP")) {
            // This is the initial setup
            App.getInstance().getData().getuAirshipTags().clear();
            for (BaseItem folder : baseItems) {
                App.getInstance().getData().getuAirshipTags().add(getChannelId(String.valueOf(folder.getUrlId())));
                FirebaseMessaging.getInstance().subscribeToTopic(getChannelId(String.valueOf(folder.getUrlId())));

                if (App.getInstance().getData().isUserLoggedIn()) {
                    App.getInstance().getData().getuAirshipTags().add(getPrivateChannelId(String.valueOf(folder.getUrlId())));
                    FirebaseMessaging.getInstance().subscribeToTopic(getPrivateChannelId(String.valueOf(folder.getUrlId())));
                }
            }
            // Saved at once, as every toggle is, so leaving without confirming keeps these tags.
            App.getInstance().saveDataAsync();
        }

        // Added after the setup loop so the sentinel is never subscribed. Its "confirmBtn" title
        // in last place is what the adapter turns into the confirm row.
        baseItems.add(new BaseItem(-1, "-1", "-1", "confirmBtn"));

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_blue_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        notificationAdapter = new NotificationAdapter(this, baseItems, (urlId, isSelected) -> {
            Timber.tag(TAG).d("user selected notification preference");
            updateNotificationStatus(urlId, isSelected);
        }, () -> {
            // Each toggle is already saved in updateNotificationStatus, so confirm only adds a
            // final save before closing.
            App.getInstance().saveDataAsync();
            onBackPressed();
        });
        notificationsRv.setLayoutManager(new LinearLayoutManager(this));
        notificationsRv.setAdapter(notificationAdapter);

        // set translation
        titleTv.setText(Translation.notifications.screenTitle);
    }

    /**
     * Update channel id list with desired action depending on user's interest
     *
     * @param folderId url id of the folder
     * @param isSelected whether to subscribe to or unsubscribe from the folder's channels
     */
    public void updateNotificationStatus(String folderId, boolean isSelected) {
        // For folder "12" on a phone with a logged-in user, selecting adds and subscribes
        // "phone_folder_12" and "private_phone_folder_12", and deselecting removes both. When
        // logged out only the public tag changes, so a private tag stored earlier is kept.
        if (isSelected) {
            App.getInstance().getData().getuAirshipTags().add(getChannelId(folderId));
            FirebaseMessaging.getInstance().subscribeToTopic(getChannelId(folderId));

            if (App.getInstance().getData().isUserLoggedIn()) {
                App.getInstance().getData().getuAirshipTags().add(getPrivateChannelId(folderId));
                FirebaseMessaging.getInstance().subscribeToTopic(getPrivateChannelId(folderId));
            }

        } else {
            App.getInstance().getData().getuAirshipTags().remove(getChannelId(folderId));
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getChannelId(folderId));

            if (App.getInstance().getData().isUserLoggedIn()) {
                App.getInstance().getData().getuAirshipTags().remove(getPrivateChannelId(folderId));
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPrivateChannelId(folderId));
            }
        }
        App.getInstance().saveDataAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, ANALYTICS_TAG, null);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public String getChannelId(String folderId) {
        String channelId = "";
        // The device type is checked on each call: folder "12" gives "tablet_folder_12" on a
        // tablet and "phone_folder_12" on a phone. NotificationAdapter builds the same strings to
        // set its switches.
        if (NScreenParameters.isTablet(this)) {
            channelId = "tablet_folder_[folderId]".replace("[folderId]", folderId);
        } else {
            channelId = "phone_folder_[folderId]".replace("[folderId]", folderId);
        }
        return channelId;
    }

    public String getPrivateChannelId(String folderId) {
        String privateChannelId = "";
        // Same as getChannelId with a "private_" prefix, which lets the static methods below find
        // these tags by that prefix.
        if (NScreenParameters.isTablet(this)) {
            privateChannelId = "private_tablet_folder_[folderId]".replace("[folderId]", folderId);
        } else {
            privateChannelId = "private_phone_folder_[folderId]".replace("[folderId]", folderId);
        }
        return privateChannelId;
    }

    /**
     * Adds a "private_" copy of each stored tag, so {"phone_folder_12"} becomes
     * {"phone_folder_12", "private_phone_folder_12"}. Both go into a set so each tag appears once.
     * It then subscribes to every tag in the refilled list, public ones included.
     */
    public static void addPrivatePushChannels() {
        Set<String> tagSet = new HashSet<>();
        tagSet.addAll(App.getInstance().getData().getuAirshipTags());

        for (String uAirshipTag : App.getInstance().getData().getuAirshipTags()) {
            tagSet.add("private_" + uAirshipTag);
        }
        App.getInstance().getData().getuAirshipTags().clear();
        App.getInstance().getData().getuAirshipTags().addAll(tagSet);

        for (String uAirshipTag : App.getInstance().getData().getuAirshipTags()) {
            FirebaseMessaging.getInstance().subscribeToTopic(uAirshipTag);
        }

        App.getInstance().saveDataAsync();
    }

    public static void removePrivatePushChannels() {
        Set<String> channels = new HashSet<>();

        for (String uAirshipTag : App.getInstance().getData().getuAirshipTags()) {
            // The test is for "private" without the underscore, so every tag beginning with that
            // word is unsubscribed and dropped. All other tags are written back.
            if (uAirshipTag.startsWith("private")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(uAirshipTag);
            } else {
                channels.add(uAirshipTag);
            }
        }

        App.getInstance().getData().getuAirshipTags().clear();
        App.getInstance().getData().getuAirshipTags().addAll(channels);

        App.getInstance().saveDataAsync();
    }
}
