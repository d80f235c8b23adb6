/*
 * Fetches one folder by its numeric id from the folders endpoint, parses the JSON "data" object
 * into a Folder, and stores it in allItems. Failures follow the 997 and 998 codes.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.App;
import com.dorrolio.economics.models.Folder;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Get folders data task.
 */
public class GetFolderTask extends APIAsync<Folder> {
    private static final String TAG = GetFolderTask.class.getSimpleName();

    /**
     * Used only to build the request URL.
     */
    private int id;

    public GetFolderTask(int id, ApiListener<Folder> listener) {
        super(listener);
        this.id = id;
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        return Api.client.newCall(Api.request().url(Api.url + "folders/" + id + "/simple").build()).execute();
    }

    @Override
    protected Folder doParsing(Response response) throws Exception {
        return Folder.parseFrom(new JSONObject(response.body().string()).getJSONObject("data"));
    }

    @Override
    protected void setData(Folder folder) throws Exception {
        // The key is the id from the parsed body, not the requested id.
        App.getInstance().getData().getAllItems().put(folder.getId(), folder);
    }
}
