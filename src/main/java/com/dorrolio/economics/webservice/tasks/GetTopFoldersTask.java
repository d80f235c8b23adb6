/*
 * Loads the root-level folders from the server and makes them the app's list of top folders. The
 * reply's "data" array is parsed into BaseItem objects, skipping entries that fail to parse or
 * parse to null. setData stores them both in the allItems map by id and in the top-folder list,
 * then starts an asynchronous save.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.App;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GetTopFoldersTask extends APIAsync<ArrayList<BaseItem>> {
    private static final String TAG = GetTopFoldersTask.class.getSimpleName();

    public GetTopFoldersTask(ApiListener<ArrayList<BaseItem>> listener) {
        super(listener);
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
       Request r = Api.request()
               .url("https://econ-api.example/api/topfolders")
               .build();

        return Api.client.newCall(r).execute();
    }

    @Override
    protected ArrayList<BaseItem> doParsing(Response response) throws Exception {
        JSONArray array = new JSONObject(response.body().string()).getJSONArray("data");
        ArrayList<BaseItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                if (BaseItem.parseFrom(array.getJSONObject(i)) != null) {
                    items.add(BaseItem.parseFrom(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Timber.tag(TAG).i("Parse Error");
            }
        }
        return items;
    }

    @Override
    protected void setData(ArrayList<BaseItem> data) throws Exception {
        // Unlike the sub-folder task, only the returned items themselves are registered here, not
        // their sub-items.
        for (BaseItem item : data) {
            App.getInstance().getData().getAllItems().put(item.getId(), item);
        }

        // Clearing first makes the list match the reply exactly, so an empty reply leaves no top
        // folders.
        App.getInstance().getData().getTopFolders().clear();
        App.getInstance().getData().getTopFolders().addAll(data);

        App.getInstance().saveDataAsync();
    }
}
