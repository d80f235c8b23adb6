/*
 * Splash screen that plays a plane animation while it restores saved data and calls the backend,
 * then opens the navigation drawer screen. onCreate binds views, starts the animation and calls
 * initData. Each later step is started from the callback of the one before it: loading data, the
 * me call, the top-folder download and loadHome. animationFinished, set by the animation listener,
 * is the shared gate that loadHome polls before it leaves. When the top-folder download fails and
 * no folders are stored, a dialog offers a retry or leaving.
 */
package com.dorrolio.economics;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.navdrawer.NavDrawerActivity;
import com.dorrolio.economics.notifications.NotificationsActivity;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;
import com.dorrolio.economics.webservice.tasks.GetAllPapersTask;
import com.dorrolio.economics.webservice.tasks.GetMeTask;
import com.dorrolio.economics.webservice.tasks.GetTopFoldersTask;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

import timber.log.Timber;

public class SplashActivity extends BaseActivity
{
    private static final String TAG = SplashActivity.class.getSimpleName();

    @BindView(R.id.splash_logo_iv)          ImageView splashLogoIv;
    @BindView(R.id.splash_label_iv)         ImageView splashLabelIv;
    @BindView(R.id.splash_airplane_iv)      ImageView splashAirplaneIv;
    @BindView(R.id.plane_container)         ConstraintLayout planeContainer;

    Animation planeAnimation;

    /**
     * Starts false, is set only in onAnimationEnd, and is read by loadHome to decide whether to
     * leave or poll again.
     */
    boolean animationFinished;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        unbinder = ButterKnife.bind(this);

        // Phones are locked to portrait; tablets keep any orientation.
        if (!NScreenParameters.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        planeAnimation = AnimationUtils.loadAnimation(this, R.anim.plane_animation);
        planeAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                animationFinished = true;
                planeContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        planeContainer.startAnimation(planeAnimation);

        initData();
    }

    private void subscribeToPushNotifications()
    {
        // The tag list may be null; each tag is subscribed as a Firebase Messaging topic.
        if (App.getInstance().getData().getuAirshipTags() != null)
        {
            for (String tag : App.getInstance().getData().getuAirshipTags())
            {
                FirebaseMessaging.getInstance().subscribeToTopic(tag);
            }
        }
    }

    private void initData()
    {
        // The saved file is read synchronously before any request, so stored top folders are
        // available to the error path in downloadTopFolders.
        App.getInstance().loadData();
        if (App.getInstance().getData() != null)
            callMeEndpoint();
    }

    public void callMeEndpoint()
    {
        // Headers are refreshed here and again after the user is cleared in onError.
        Api.refreshHeaders();
        new GetMeTask(new APIAsync.ApiListener<User>()
        {
            @Override
            public void onSuccess(User user)
            {
                Timber.tag(TAG).d("Success calling me endpoint. User logged in");
            }

            @Override
            public void onError(int statusCode)
            {
                // Only status 442 clears the login: private push channels are removed, the user is
                // set to null, and the data is saved. Any other error keeps the stored user.
                if (statusCode == 442)
                {
                    Timber.tag(TAG).d("User not found");
                    Timber.tag(TAG).d("Error calling me endpoint. User not logged in. Code: " + statusCode);
                    NotificationsActivity.removePrivatePushChannels();
                    App.getInstance().getData().setUser(null);
                    Api.refreshHeaders();
                    App.getInstance().saveDataAsync();
                }
            }

            @Override
            public void onAlways()
            {
                // The top-folder download is started from onAlways, not from onSuccess or onError.
                downloadTopFolders();
            }
        }).execute();
    }

    public void downloadTopFolders()
    {
        new GetTopFoldersTask(new APIAsync.ApiListener<ArrayList<BaseItem>>()
        {
            @Override
            public void onSuccess(ArrayList<BaseItem> baseItems)
            {
                // The flag is reset before GetAllPapersTask starts, and home opens without waiting
                // for the papers.
                App.getInstance().getData().setInitialDownloadComplete(false);
                new GetAllPapersTask(SplashActivity.this).execute();
                loadHome();
            }

            @Override
            public void onError(int statusCode)
            {
                // If the saved data holds at least one top folder, home still opens after a failed
                // download; with none, the dialog is shown.
                if(App.getInstance().getData().getTopFolders().size() > 0)
                    loadHome();
                else
                    showErrorDialog();

                Timber.tag(TAG).d("Failed to download top folders");
            }

            @Override
            public void onAlways()
            {

            }
        }).execute();
    }

    public void loadHome()
    {
        // Retries every 500 ms until the animation ends. Push topics are subscribed only once,
        // right before leaving. A splash screen the user has left (Back) opens nothing.
        if (isFinishing())
            return;
        // Example: if the download finishes 1.2 s before the animation ends, checks run at 0, 0.5,
        // 1.0 and 1.5 s, and the screen leaves on the fourth.
        if (animationFinished)
        {
            subscribeToPushNotifications();
            Intent intent = new Intent(this, NavDrawerActivity.class);
            // CLEAR_TOP removes any activities above an existing NavDrawerActivity; finish() keeps
            // Back from returning to the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else
        {
            // Wait for the plane animation to finish before leaving the splash screen
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadHome();
                }
            }, 500);
        }
    }

    public void showErrorDialog()
    {
        if (isFinishing())
            return;
        new AlertDialog.Builder(this, R.style.DialogStyle)
                .setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError)
                .setPositiveButton(Translation.error.tryAgain, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A retry reruns only the top-folder download, not the data load or the me
                        // call.
                        downloadTopFolders();
                    }
                })
                .setNegativeButton(Translation.error.dismiss, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Dismiss acts like Back and closes the splash without opening home.
                        onBackPressed();
                    }
                })
                .create()
                .show();
    }
}
