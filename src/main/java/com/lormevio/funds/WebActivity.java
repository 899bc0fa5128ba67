/*
 * Reads "title" and "url" from its intent, sets the screen title and loads the address into a
 * WebView built in code. start packs both extras under those keys, so callers never spell them.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a web page under its title.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public static void start(Context context, String title, String url) {
		context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title)
				.putExtra("url", url));
	}
}
