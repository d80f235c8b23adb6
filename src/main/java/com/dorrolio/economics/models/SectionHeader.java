package com.dorrolio.economics.models;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled group inside a folder. The folder screen shows the header across the whole row with
 * its sub items below it.
 */
public class SectionHeader extends BaseItem
{
    private static final long serialVersionUID = 1L;

    private ArrayList<BaseItem> subItems = new ArrayList<>();

    public SectionHeader(int urlId, String id, String type, String title)
    {
        super(urlId, id, type, title);
    }

    /**
     * Entries of "sub_items" with an unknown type are dropped.
     */
    public static SectionHeader parseFrom(JSONObject json) throws JSONException
    {
        SectionHeader sectionHeader = new SectionHeader(json.getInt("url_id"),
                json.getString("id"),
                json.getString("type"),
                json.getString("title"));

        parseSubItems(json, sectionHeader.subItems);
        return sectionHeader;
    }

    public ArrayList<BaseItem> getSubItems()
    {
        return subItems;
    }
}
