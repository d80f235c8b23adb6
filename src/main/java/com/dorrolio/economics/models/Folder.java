package com.dorrolio.economics.models;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder of sub folders, section headers and reports. A private folder and its content are only
 * served to a signed-in user.
 */
public class Folder extends BaseItem
{
    private static final long serialVersionUID = 1L;

    private boolean isPrivate;
    private String folderImage;
    private ArrayList<BaseItem> subItems = new ArrayList<>();

    public Folder(int urlId, String id, String type, String title, boolean isPrivate, String folderImage)
    {
        super(urlId, id, type, title);
        this.isPrivate = isPrivate;
        this.folderImage = folderImage;
    }

    /**
     * "sub_items" may be missing (the top folder list has none); entries of an unknown type are
     * dropped.
     */
    public static Folder parseFrom(JSONObject json) throws JSONException
    {
        Folder folder = new Folder(json.getInt("url_id"),
                json.getString("id"),
                json.getString("type"),
                json.getString("title"),
                json.optBoolean("private", false),
                json.isNull("image") ? null : json.getString("image"));

        parseSubItems(json, folder.subItems);
        return folder;
    }

    public boolean isPrivate()
    {
        return isPrivate;
    }

    /**
     * Null when the folder has no image; the list then shows the placeholder.
     */
    public String getFolderImage()
    {
        return folderImage;
    }

    /**
     * The live list: GetSubFoldersTask and ItemContentFragment replace its content in place.
     */
    public ArrayList<BaseItem> getSubItems()
    {
        return subItems;
    }
}
