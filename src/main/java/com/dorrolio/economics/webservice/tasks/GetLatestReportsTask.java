/*
 * Fetches the latest reports list, parses each element of the JSON "data" array into a Report, and
 * stores the result. Each report is put into allItems, the latestReports list is replaced, and an
 * asynchronous save starts. A missing "data" array fails the whole task with 998, while a bad
 * element is only skipped.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.App;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Get latest reports data task.
 */
public class GetLatestReportsTask extends APIAsync<ArrayList<Report>> {
    private static final String TAG = GetLatestReportsTask.class.getSimpleName();

    public GetLatestReportsTask(ApiListener<ArrayList<Report>> listener) {
        super(listener);
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        return Api.client.newCall(Api.request().url(Api.url + "latest").build()).execute();
    }

    @Override
    protected ArrayList<Report> doParsing(Response response) throws Exception {
        JSONObject json = new JSONObject(response.body().string());
        // getJSONArray throws when "data" is missing or not an array, and that gives code 998.
        JSONArray reportsJson = json.getJSONArray("data");
        ArrayList<Report> reports = new ArrayList<>();
        for (int i = 0; i < reportsJson.length(); i++) {
            try {
                JSONObject reportJson = reportsJson.getJSONObject(i);
                Report report = Report.parseFrom(reportJson);
                // Elements that parse to null are left out, so the list may be shorter than the
                // array.
                if(report != null){
                    reports.add(report);
                }
            } catch (JSONException e) {
                // Only this element is dropped; the rest still go through.
                Timber.tag(TAG).i("Parse Error");
            }
        }
        return reports;
    }

    @Override
    protected void setData(ArrayList<Report> reports) throws Exception {
        for (Report report : reports) {
            App.getInstance().getData().getAllItems().put(report.getId(), report);
        }

        // Clear followed by addAll replaces the list; an empty "data" array leaves it empty.
        App.getInstance().getData().getLatestReports().clear();
        App.getInstance().getData().getLatestReports().addAll(reports);
        App.getInstance().saveDataAsync();
    }
}
