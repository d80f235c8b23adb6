package com.dorrolio.economics.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user. Its token goes into the Authorization header of every request (see
 * Api.refreshHeaders).
 */
public class User implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String email;
    private String name;
    private String token;

    public User(String id, String email, String name, String token)
    {
        this.id = id;
        this.email = email;
        this.name = name;
        this.token = token;
    }

    /**
     * Absent fields stay null; a user without a token counts as signed out.
     */
    public static User parseFrom(JSONObject json) throws JSONException
    {
        return new User(json.isNull("id") ? null : json.getString("id"),
                json.isNull("email") ? null : json.getString("email"),
                json.isNull("name") ? null : json.getString("name"),
                json.isNull("token") ? null : json.getString("token"));
    }

    public String getId()
    {
        return id;
    }

    public String getEmail()
    {
        return email;
    }

    public String getName()
    {
        return name;
    }

    public String getToken()
    {
        return token;
    }
}
