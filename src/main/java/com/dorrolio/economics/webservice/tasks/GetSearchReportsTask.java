/*
 * Searches reports on the server for a query string and turns the JSON reply into a list of Report
 * objects. doWebserviceCall sends a GET with the query as the q parameter, doParsing reads the
 * "data" array from the response body, and setData leaves the shared app data untouched.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GetSearchReportsTask extends APIAsync<ArrayList<Report>> {
    private static final String TAG = GetSearchReportsTask.class.getSimpleName();

    private String query;

    public GetSearchReportsTask(String query, ApiListener<ArrayList<Report>> listener) {
        super(listener);

        this.query = query;
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        // The query is added as an encoded parameter so that characters like '&' or '#' stay part of it
        HttpUrl url = HttpUrl.parse("https://econ-api.example/api/search").newBuilder()
                .addQueryParameter("q", query)
                .build();
        Request r = Api.request()
                .url(url)
                .build();
        // execute() blocks until the reply arrives and returns a Response even for error status
        // codes, so doParsing also receives error bodies.
        return Api.client.newCall(r).execute();
    }

    @Override
    protected ArrayList<Report> doParsing(Response response) throws Exception {
        // A body that is not a JSON object or has no "data" array throws here, outside the
        // per-item catch, so the whole parse fails instead of giving an empty list.
        JSONArray array = new JSONObject(response.body().string()).getJSONArray("data");
        ArrayList<Report> reports = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that throw JSONException are logged and skipped, and entries parsed to null
            // are dropped, so five entries with one bad one give four reports.
            try {
                if (Report.parseFrom(array.getJSONObject(i)) != null) {
                    reports.add(Report.parseFrom(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Timber.tag(TAG).i("Parse Error");
            }
        }
        return reports;
    }

    @Override
    protected void setData(ArrayList<Report> data) throws Exception {

    }
}
