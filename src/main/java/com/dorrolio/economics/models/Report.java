package com.dorrolio.economics.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report. Its type picks the screen: "pdf", "link", "report type 1" or "report type 2". Lists
 * (latest, search, folders) carry reports without sections; GET report/{urlId} has them.
 */
public class Report extends BaseItem
{
    private static final long serialVersionUID = 1L;

    private String reportType;
    private String subheader;
    private String reportSummary;
    private String reportImage;
    private String reportPdfLink;
    private String reportUrlLink;
    private ArrayList<ReportSection> reportSections = new ArrayList<>();

    public Report(int urlId, String id, String type, String title, String reportType, String subheader,
                  String reportSummary, String reportImage, String reportPdfLink, String reportUrlLink)
    {
        super(urlId, id, type, title);
        this.reportType = reportType;
        this.subheader = subheader;
        this.reportSummary = reportSummary;
        this.reportImage = reportImage;
        this.reportPdfLink = reportPdfLink;
        this.reportUrlLink = reportUrlLink;
    }

    /**
     * Type, subheader and summary default to "", image and links to null.
     */
    public static Report parseFrom(JSONObject json) throws JSONException
    {
        Report report = new Report(json.getInt("url_id"),
                json.getString("id"),
                json.getString("type"),
                json.getString("title"),
                json.isNull("report_type") ? "" : json.getString("report_type"),
                json.isNull("subheader") ? "" : json.getString("subheader"),
                json.isNull("summary") ? "" : json.getString("summary"),
                json.isNull("image") ? null : json.getString("image"),
                json.isNull("pdf_link") ? null : json.getString("pdf_link"),
                json.isNull("url_link") ? null : json.getString("url_link"));

        JSONArray sections = json.optJSONArray("sections");
        if (sections != null)
        {
            for (int i = 0; i < sections.length(); i++)
            {
                report.reportSections.add(ReportSection.parseFrom(sections.getJSONObject(i)));
            }
        }
        return report;
    }

    public String getReportType()
    {
        return reportType;
    }

    public String getSubheader()
    {
        return subheader;
    }

    public String getReportSummary()
    {
        return reportSummary;
    }

    public String getReportImage()
    {
        return reportImage;
    }

    public String getReportPdfLink()
    {
        return reportPdfLink;
    }

    public String getReportUrlLink()
    {
        return reportUrlLink;
    }

    /**
     * Always an ArrayList (callers cast the copy stored in Data.getReportSections() back to one);
     * empty when the JSON had no sections.
     */
    public List<ReportSection> getReportSections()
    {
        return reportSections;
    }

    /**
     * Reports are the same report when their ids match, so a summary from a list and the full
     * report from GET report/{urlId} find each other in the favourites.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Report))
            return false;
        return Objects.equals(getId(), ((Report) o).getId());
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(getId());
    }
}
