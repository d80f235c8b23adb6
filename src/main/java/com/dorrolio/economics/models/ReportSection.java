/*
 * Turns one entry of a report's "sections" array into a ReportSection: parseFrom reads the scalar
 * fields, then appends each "assets" entry through Asset.parseFrom in array order.
 */
package com.dorrolio.economics.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One section of a report: "text" (html), "picture" or "video" (a YouTube id or watch URL), with
 * the assets shown beside it.
 */
public class ReportSection implements Serializable
{
    /**
     * Saved Data is read back by Java serialization, so changing this value makes sections that
     * are already saved fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String sectionType;
    private String text;
    private String imagePath;
    private String youtubeVideoId;
    /**
     * The constructor does not set this list, so a section built directly, or from JSON without
     * "assets", starts with an empty list, never null.
     */
    private ArrayList<Asset> assets = new ArrayList<>();

    public ReportSection(String title, String sectionType, String text, String imagePath, String youtubeVideoId)
    {
        this.title = title;
        this.sectionType = sectionType;
        this.text = text;
        this.imagePath = imagePath;
        this.youtubeVideoId = youtubeVideoId;
    }

    /**
     * Every text field defaults to "", so the html and URL building of the report screens never
     * sees null.
     */
    public static ReportSection parseFrom(JSONObject json) throws JSONException
    {
        // JSON key "image" fills imagePath and "youtube_id" fills youtubeVideoId; isNull is true
        // both for an absent key and for a JSON null.
        ReportSection reportSection = new ReportSection(
                json.isNull("title") ? "" : json.getString("title"),
                json.isNull("type") ? "" : json.getString("type"),
                json.isNull("text") ? "" : json.getString("text"),
                json.isNull("image") ? "" : json.getString("image"),
                json.isNull("youtube_id") ? "" : json.getString("youtube_id"));

        JSONArray assets = json.optJSONArray("assets");
        if (assets != null)
        {
            for (int i = 0; i < assets.length(); i++)
            {
                // A non-object entry throws JSONException, which aborts the whole section and,
                // through Report.parseFrom, the whole report.
                reportSection.assets.add(Asset.parseFrom(assets.getJSONObject(i)));
            }
        }
        return reportSection;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSectionType()
    {
        return sectionType;
    }

    public String getText()
    {
        return text;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public String getYoutubeVideoId()
    {
        return youtubeVideoId;
    }

    public ArrayList<Asset> getAssets()
    {
        return assets;
    }
}
