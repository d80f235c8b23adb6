package com.dorrolio.economics.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Everything the app keeps between runs. App saves the whole object to one file and reads it back
 * at start. The collections are handed out live and never null; callers change them in place.
 */
public class Data implements Serializable
{
    private static final long serialVersionUID = 1L;

    private User user;
    private ArrayList<BaseItem> topFolders = new ArrayList<>();
    /**
     * Every item seen so far, keyed by item id.
     */
    private HashMap<String, BaseItem> allItems = new HashMap<>();
    private ArrayList<Report> latestReports = new ArrayList<>();
    private ArrayList<Report> favouriteReports = new ArrayList<>();
    /**
     * Push topics the user subscribed to.
     */
    private ArrayList<String> uAirshipTags = new ArrayList<>();
    /**
     * Report id -> path of the downloaded PDF.
     */
    private HashMap<String, String> downloadedPdfs = new HashMap<>();
    /**
     * Report id -> sections of the full report.
     */
    private HashMap<String, List<ReportSection>> reportSections = new HashMap<>();
    private HashMap<String, String> aboutInfo = new HashMap<>();
    private HashMap<String, String> disclaimerInfo = new HashMap<>();
    private boolean initialDownloadComplete;

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * True when a user with a non-blank token is stored.
     */
    public boolean isUserLoggedIn()
    {
        return user != null && StringUtils.isNotBlank(user.getToken());
    }

    public ArrayList<BaseItem> getTopFolders()
    {
        return topFolders;
    }

    public HashMap<String, BaseItem> getAllItems()
    {
        return allItems;
    }

    public ArrayList<Report> getLatestReports()
    {
        return latestReports;
    }

    public ArrayList<Report> getFavouriteReports()
    {
        return favouriteReports;
    }

    public ArrayList<String> getuAirshipTags()
    {
        return uAirshipTags;
    }

    public HashMap<String, String> getDownloadedPdfs()
    {
        return downloadedPdfs;
    }

    public HashMap<String, List<ReportSection>> getReportSections()
    {
        return reportSections;
    }

    public HashMap<String, String> getAboutInfo()
    {
        return aboutInfo;
    }

    public HashMap<String, String> getDisclaimerInfo()
    {
        return disclaimerInfo;
    }

    public boolean isInitialDownloadComplete()
    {
        return initialDownloadComplete;
    }

    public void setInitialDownloadComplete(boolean initialDownloadComplete)
    {
        this.initialDownloadComplete = initialDownloadComplete;
    }
}
