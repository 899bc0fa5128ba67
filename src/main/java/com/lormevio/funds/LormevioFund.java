package com.lormevio.funds;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import java.util.concurrent.TimeUnit;

/**
 * The application: one shared HTTP client for every request and the app's event bus.
 */
public class LormevioFund extends Application {

	public static final boolean DEBUG = true;

	/**
	 * One shared client, so requests share its connection pool; both timeouts are 30000 ms, i.e.
	 * 30 s.
	 */
	private static final OkHttpClient httpClient = new OkHttpClient();
	/**
	 * Otto's default bus insists on being used from the main thread.
	 */
	private static final Bus bus = new Bus();

	static {
		httpClient.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
		httpClient.setReadTimeout(30000L, TimeUnit.MILLISECONDS);
	}

	public static OkHttpClient getHttpClient() {
		return httpClient;
	}

	public static Bus getBus() {
		return bus;
	}
}
