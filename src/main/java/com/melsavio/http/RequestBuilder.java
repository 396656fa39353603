package com.melsavio.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a request body as JSON text: the app's package name and the caller's own params.
 */
public abstract class RequestBuilder {

    protected abstract void addParams(JSONObject params);

    public String build(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("package", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addParams(params);
        return params.toString();
    }
}
