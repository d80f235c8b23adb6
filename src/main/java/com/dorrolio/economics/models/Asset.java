package com.dorrolio.economics.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture or video attached to a report section, shown in the assets list and the gallery. A
 * video asset has a video link (a YouTube id or watch URL), a picture asset a thumbnail and a
 * large image.
 */
public class Asset implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String thumbnail;
    private String largeImage;
    private String videoLink;
    private String caption;
    private String sectionId;

    public Asset(String id, String thumbnail, String largeImage, String videoLink, String caption, String sectionId)
    {
        this.id = id;
        this.thumbnail = thumbnail;
        this.largeImage = largeImage;
        this.videoLink = videoLink;
        this.caption = caption;
        this.sectionId = sectionId;
    }

    /**
     * Missing fields become ""; the JSON carries no section id.
     */
    public static Asset parseFrom(JSONObject json) throws JSONException
    {
        return new Asset(json.isNull("id") ? "" : json.getString("id"),
                json.isNull("thumbnail") ? "" : json.getString("thumbnail"),
                json.isNull("large_image") ? "" : json.getString("large_image"),
                json.isNull("video_link") ? "" : json.getString("video_link"),
                json.isNull("caption") ? "" : json.getString("caption"),
                "");
    }

    public String getId()
    {
        return id;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getLargeImage()
    {
        return largeImage;
    }

    public String getVideoLink()
    {
        return videoLink;
    }

    public String getCaption()
    {
        return caption;
    }
}
