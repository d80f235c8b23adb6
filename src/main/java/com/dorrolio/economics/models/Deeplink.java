package com.dorrolio.economics.models;

import java.io.Serializable;

/**
 * A link inside report html that points at another item of the app: "deeplink://<type>/<id>",
 * e.g. "deeplink://report/report_42" or "deeplink://folder/folder_3".
 */
public class Deeplink implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String SCHEME = "deeplink://";

    private String type;
    private String id;

    /**
     * The type is the part up to the first "/" after the scheme, the id the rest. A link without
     * an id gives "".
     */
    public Deeplink(String url)
    {
        String path = url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : url;
        int slash = path.indexOf('/');
        if (slash < 0)
        {
            type = path;
            id = "";
        }
        else
        {
            type = path.substring(0, slash);
            id = path.substring(slash + 1);
        }
    }

    public String getType()
    {
        return type;
    }

    /**
     * The item id, e.g. "report_42"; callers take the number after "_" as the url id.
     */
    public String getId()
    {
        return id;
    }
}
