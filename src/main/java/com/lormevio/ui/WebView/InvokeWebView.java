package com.lormevio.ui.WebView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * A web view whose page talks back to the app: the page calls app.scriptNotify(type, value) and
 * the script-notify listener gets it on the main thread; a finished page reaches the completed
 * listener.
 */
public class InvokeWebView extends WebView {

    public interface OnInvokeWebViewScriptNotifyListener {
        void onScriptNotify(String type, String value);
    }

    public interface OnInvokeWebViewCompletedListener {
        void onCompleted(String url);
    }

    private OnInvokeWebViewScriptNotifyListener scriptListener;
    private OnInvokeWebViewCompletedListener completedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public InvokeWebView(Context context) {
        super(context);
        // The page needs JavaScript on to call app.scriptNotify.
        getSettings().setJavaScriptEnabled(true);
        // Exposed as "app"; only methods marked @JavascriptInterface can be called from the page.
        addJavascriptInterface(this, "app");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (completedListener != null) {
                    completedListener.onCompleted(url);
                }
            }
        });
    }

    public void setOnInvokeWebViewScriptNotifyListener(OnInvokeWebViewScriptNotifyListener listener) {
        scriptListener = listener;
    }

    public void setOnInvokeWebViewCompletedListener(OnInvokeWebViewCompletedListener listener) {
        completedListener = listener;
    }

    @JavascriptInterface
    public void scriptNotify(final String type, final String value) {
        // The page calls in on a background thread of the web view; posting brings the listener
        // onto the main thread.
        mainHandler.post(() -> {
            // Read when the post runs, so a listener set or cleared in between is the one used.
            if (scriptListener != null) {
                scriptListener.onScriptNotify(type, value);
            }
        });
    }

    /** Calls the page's function with one string argument. */
    public void invokeScript(String function, String argument) {
        // JSONObject.quote escapes and quotes the argument, e.g. a"b gives f("a\"b").
        evaluateJavascript(function + "(" + JSONObject.quote(argument) + ")", null);
    }

    /** A null address loads nothing. */
    @Override
    public void loadUrl(String url) {
        if (url != null) {
            super.loadUrl(url);
        }
    }
}
