/*
 * Holds the OkHttpClient that all tasks share and a static header map that request() copies into
 * each new request builder. The static block sets the timeouts and the fixed headers once, when
 * the class is first used, so the App instance must already exist. refreshHeaders adds or removes
 * Authorization based on the stored user's token. Because request() reads the map each time it is
 * called, a change applies to later requests only.
 */
package com.dorrolio.economics.webservice;

import android.os.Build;
import android.provider.Settings;

import com.dorrolio.economics.App;
import com.dorrolio.economics.models.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Api call utility.
 */
public class Api {
    public static final String TAG = Api.class.getSimpleName();
    public static final String url = "https://iata-econ-v2.vapor.cloud/api/";

    /**
     * A LinkedHashMap keeps insertion order, so headers are added to requests in the order they
     * were put. refreshHeaders changes this map in place.
     */
    public static HashMap<String, String> headers = new LinkedHashMap<String, String>();
    public static OkHttpClient client;

    static {
        // Fill headers and initialize OkHttpClient.
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // Reads may take up to 30 seconds; connecting and writing are limited to 10.
        b.readTimeout(30, TimeUnit.SECONDS);
        b.connectTimeout(10, TimeUnit.SECONDS);
        b.writeTimeout(10, TimeUnit.SECONDS);
        client = b.build();
        headers.put("Accept", "application/vnd.nodes.v1+json");
        // Sends the device's Settings.Secure.ANDROID_ID value.
        headers.put("UUID", Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        headers.put("User-Agent", "Nodes/1.2.9 (release,Android," + Build.MODEL + ")");
        // Locale.toString uses underscores (for example "en_US"), and this turns it into the
        // "en-US" form.
        headers.put("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
    }

    public static void refreshHeaders() {
        User user = App.getInstance().getData().getUser();
        // With no user or a blank token the header is removed, so no Authorization is sent.
        if (user != null && StringUtils.isNotBlank(user.getToken())) {
            headers.put("Authorization", user.getToken());
        } else {
            headers.remove("Authorization");
        }
    }

    /**
     * Returns a builder that has headers but no URL; callers add the URL and call build().
     */
    public static Request.Builder request() {
        Request.Builder b = new Request.Builder();

        // Add headers to requests.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            Timber.d(TAG, "Adding header: " + entry.getKey() + " : " + entry.getValue());

            b.addHeader(entry.getKey(), entry.getValue());
        }

        return b;
    }
}
