/*
 * Fetches the about title and text from an NStack content endpoint, parses them out of the JSON
 * "data" object, and writes them into the app data's about map. The request carries only the two
 * NStack key headers and none of the shared Api headers. Failures follow the usual 997 and 998
 * codes.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.App;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import dk.taltaren.nstack.kotlin.NStack;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Get about data task.
 */
public class GetAboutTask extends APIAsync<HashMap<String, String>> {
    private static final String TAG = GetAboutTask.class.getSimpleName();

    public GetAboutTask(ApiListener<HashMap<String, String>> listener) {
        super(listener);
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        // Uses a fresh Request.Builder rather than Api.request(), so the shared headers, including
        // Authorization, are not sent.
        return Api.client.newCall(new Request.Builder()
                .addHeader("X-Application-Id", NStack.INSTANCE.getAppIdKey())
                .addHeader("X-Rest-Api-Key", NStack.INSTANCE.getAppApiKey())
                .url("https://nstack.io/api/v1/content/responses/20")
                .build()).execute();
    }

    @Override
    protected HashMap<String, String> doParsing(Response response) throws Exception {
        // A missing "data", "title" or "text" key throws a JSONException, which ends in code 998.
        JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
        HashMap<String, String> holder = new HashMap<>();
        // These keys are the ones setData reads back, so both methods must use the same keys.
        holder.put("about_title", data.getString("title"));
        holder.put("about_content", data.getString("text"));
        return holder;
    }

    @Override
    protected void setData(HashMap<String, String> result) throws Exception {
        // Overwrites only these two keys in the shared about map, on the background thread.
        App.getInstance().getData().getAboutInfo().put("about_title", result.get("about_title"));
        App.getInstance().getData().getAboutInfo().put("about_content", result.get("about_content"));
    }
}
