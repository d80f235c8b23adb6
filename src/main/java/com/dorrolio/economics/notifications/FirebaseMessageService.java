package com.dorrolio.economics.notifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service that stores the refreshed Firebase token of the app
 */
public class FirebaseMessageService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // Readers must use the key "firebaseToken".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putString("firebaseToken", refreshedToken).apply();
    }
}
