/*
 * Fetches the current user, parses the JSON "data" object into a User, stores it, starts a save,
 * and refreshes the Authorization header from the new token.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.App;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Get current user task.
 */
public class GetMeTask extends APIAsync<User> {
    public GetMeTask(ApiListener<User> listener) {
        super(listener);
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        return Api.client.newCall(Api.request().url(Api.url + "users").build()).execute();
    }

    @Override
    protected User doParsing(Response response) throws Exception {
        return User.parseFrom(new JSONObject(response.body().string()).getJSONObject("data"));
    }

    @Override
    protected void setData(User user) throws Exception {
        App.getInstance().getData().setUser(user);
        App.getInstance().saveDataAsync();
        // Must come after setUser, because refreshHeaders reads the stored user to decide on the
        // header.
        Api.refreshHeaders();
    }
}
