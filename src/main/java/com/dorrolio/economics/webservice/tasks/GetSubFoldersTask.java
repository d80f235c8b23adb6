/*
 * Fetches the children of one folder by its id and merges them into the app's shared item store.
 * doParsing builds a list of BaseItem from the reply's "data" array and skips entries that fail to
 * parse or parse to null. setData then registers each item and its direct sub-items in the
 * allItems map by id, replaces the sub-item list of the parent stored under this id, and starts an
 * asynchronous save.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.App;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Folder;
import com.dorrolio.economics.models.SectionHeader;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GetSubFoldersTask extends APIAsync<ArrayList<BaseItem>> {
    private static final String TAG = GetSubFoldersTask.class.getSimpleName();

    private int id;

    public GetSubFoldersTask(int id, ApiListener<ArrayList<BaseItem>> listener) {
        super(listener);

        this.id = id;
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        Request r = Api.request()
                .url("https://econ-api.example/api/folders/" + id)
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
        // Only one level of nesting is registered, and a put for an id already present replaces
        // the earlier entry.
        for (BaseItem item : data) {
            App.getInstance().getData().getAllItems().put(item.getId(), item);
            if (item instanceof SectionHeader) {
                for (BaseItem subItem : ((SectionHeader) item).getSubItems()) {
                    App.getInstance().getData().getAllItems().put(subItem.getId(), subItem);
                }
            } else if (item instanceof Folder) {
                for (BaseItem subItem : ((Folder) item).getSubItems()) {
                    App.getInstance().getData().getAllItems().put(subItem.getId(), subItem);
                }
            }
        }
        // The parent is looked up after the puts above, so if the reply holds an item with the
        // requested id, that item is the one updated. If nothing is stored under the id, or it is
        // neither a Folder nor a SectionHeader, no sub-item list changes but the items stay
        // registered. Example: id 7 with reply [A(3), B(4) holding C(5)] adds 3, 4 and 5 to the
        // map and sets folder 7's sub-items to [A, B].
        if (App.getInstance().getData().getAllItems().get(id) instanceof Folder) {
            ((Folder)App.getInstance().getData().getAllItems().get(id)).getSubItems().clear();
            ((Folder)App.getInstance().getData().getAllItems().get(id)).getSubItems().addAll(data);
        } else if (App.getInstance().getData().getAllItems().get(id) instanceof SectionHeader) {
            ((SectionHeader) App.getInstance().getData().getAllItems().get(id)).getSubItems().clear();
            ((SectionHeader) App.getInstance().getData().getAllItems().get(id)).getSubItems().addAll(data);
        }

        App.getInstance().saveDataAsync();
    }
}
