package com.lormevio.nets;

import android.content.Context;

import com.lormevio.utils.ApiUrls;

/**
 * The app config: the latest version, its download address, notes and type.
 */
public class ConfigApi {

    public static void load(Context context, HttpCallback callback) {
        // No form fields of its own: only the access token is sent.
        HttpClient.post(context, ApiUrls.APP_CONFIG, null, callback);
    }
}
