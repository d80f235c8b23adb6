/*
 * Logs a user in by posting email and password as a form to the login endpoint and stores the
 * returned user in the app's shared data. doParsing expects a JSON object whose "data" member is
 * itself an object and hands it to User.parseFrom. A missing or non-object "data" throws a
 * JSONException.
 */
package com.dorrolio.economics.webservice.tasks;

import com.dorrolio.economics.App;
import com.dorrolio.economics.models.User;
import com.dorrolio.economics.webservice.APIAsync;
import com.dorrolio.economics.webservice.Api;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PostLoginTask extends APIAsync<User> {
    private String email;
    private String password;

    public PostLoginTask(String email,
                         String password,
                         ApiListener<User> listener) {
        super(listener);

        this.email = email;
        this.password = password;
    }

    @Override
    protected Response doWebserviceCall() throws Exception {
        Request r = Api.request()
                .post(new FormBody.Builder()
                        .add("email", email)
                        .add("password", password)
                        .build())
                .url("https://econ-api.example/api/users/login")
                .build();

        return Api.client.newCall(r).execute();
    }

    @Override
    protected User doParsing(Response response) throws Exception {
        JSONObject json = new JSONObject(response.body().string());
        return User.parseFrom(json.getJSONObject("data"));
    }

    @Override
    protected void setData(User data) throws Exception {
        App.getInstance().getData().setUser(data);
        
        App.getInstance().saveDataAsync();
        // Headers are refreshed only after the new user has been set in app data.
        Api.refreshHeaders();
    }
}
