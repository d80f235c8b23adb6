package com.dorrolio.economics.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of everything a folder can hold: folders, section headers and reports. A plain
 * BaseItem is also used on its own as a list entry that is no backend item, e.g. the "latest
 * reports" entry of the side menu or the confirm row of the notification settings.
 */
public class BaseItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int urlId;
    private String id;
    private String type;
    private String title;

    public BaseItem(int urlId, String id, String type, String title)
    {
        this.urlId = urlId;
        this.id = id;
        this.type = type;
        this.title = title;
    }

    /**
     * Picks the subclass by the "type" field. An unknown type gives null, so callers drop the
     * entry; a known type with a missing required field throws JSONException.
     */
    public static BaseItem parseFrom(JSONObject json) throws JSONException
    {
        switch (json.optString("type"))
        {
            case "folder":
                return Folder.parseFrom(json);
            case "section":
                return SectionHeader.parseFrom(json);
            case "report":
                return Report.parseFrom(json);
            default:
                return null;
        }
    }

    /**
     * Adds the "sub_items" of a folder or section header to the given list. A missing array adds
     * nothing; entries of an unknown type are dropped.
     */
    static void parseSubItems(JSONObject json, ArrayList<BaseItem> subItems) throws JSONException
    {
        JSONArray array = json.optJSONArray("sub_items");
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++)
        {
            BaseItem item = parseFrom(array.getJSONObject(i));
            if (item != null)
                subItems.add(item);
        }
    }

    /**
     * Number the endpoints take in their path, e.g. 3 in /api/folders/3.
     */
    public int getUrlId()
    {
        return urlId;
    }

    /**
     * Key of the item in Data.getAllItems(), e.g. "folder_3".
     */
    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }
}
