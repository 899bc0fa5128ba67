/*
 * Every request goes through post, which adds the saved access token to the form and posts it on
 * LormevioFund's shared client. It hands the parsed JSON object back on the main looper. A failed
 * call and a body that is not a JSON object both reach the callback as null, and status and
 * message accept null, so callers can pass any answer straight in.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.DimenUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Posts a form to the backend with the saved access token and answers on the main thread.
 */
public class HttpClient {

    public static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Context context, String url, FormEncodingBuilder params, final HttpCallback callback) {
        // A null builder is replaced, so a call without params, such as ConfigApi.load, still
        // sends the token.
        FormEncodingBuilder form = params != null ? params : new FormEncodingBuilder();
        // With no saved token, getString gives "" and an empty accessToken field is still sent.
        form.add("accessToken", DimenUtil.getString(context, "accessToken"));
        Request request = new Request.Builder().url(url).post(form.build()).build();
        LormevioFund.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                MAIN.post(() -> callback.onResponse(null));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JsonObject body = null;
                try {
                    // A JSON array or primitive also fails getAsJsonObject, and it ends as null
                    // like a parse error.
                    body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                } catch (RuntimeException e) {
                    // not JSON: no answer
                }
                final JsonObject answer = body;
                MAIN.post(() -> callback.onResponse(answer));
            }
        });
    }

    /** The answer's status: 1 is success, -1 means no answer. */
    public static int status(JsonObject body) {
        // {"status":1} gives 1, while {} or a null body gives -1.
        return body == null || !body.has("status") ? -1 : body.get("status").getAsInt();
    }

    /** The answer's message, "" when it has none. */
    public static String message(JsonObject body) {
        JsonElement message = body == null ? null : body.get("message");
        return message == null || message.isJsonNull() ? "" : message.getAsString();
    }
}
