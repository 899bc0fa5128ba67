package com.lormevio.nets;

import com.google.gson.JsonObject;

/**
 * The answer to a request, on the main thread: the backend's JSON object, or null when no
 * answer came.
 */
public interface HttpCallback {
    /**
     * Check body for null first; HttpClient.status and message already accept null.
     */
    void onResponse(JsonObject body);
}
