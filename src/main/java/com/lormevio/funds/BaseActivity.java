package com.lormevio.funds;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Base of the app's screens: toasts, the network check, the loading dialog, the event bus
 * registration and the toolbar's home arrow, which finishes the screen.
 */
public class BaseActivity extends AppCompatActivity {

	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; a subclass must call super in both, or
		// the bus keeps the dead screen.
		LormevioFund.getBus().register(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the screen goes, so the dialog is not left on a destroyed window.
		hideLoadingDialog();
		LormevioFund.getBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
		// Every screen that sets a toolbar gets the home arrow, which onOptionsItemSelected turns
		// into finish().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Safe from any thread: the toast is shown on the main thread. */
	public void showToast(final String message) {
		runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
	}

	/** False, with a toast, when no network is connected. */
	public boolean checkNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast("网络不可用，请检查网络设置");
		return false;
	}

	public void showLoadingDialog() {
		// Made once and reused, so repeated calls do not stack dialogs.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中…");
		}
		// Skipped on a finishing or destroyed screen, which has no window left to show it in.
		if (!loadingDialog.isShowing() && !isActivityDestroyed()) {
			loadingDialog.show();
		}
	}

	public void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public boolean isActivityDestroyed() {
		return isFinishing() || isDestroyed();
	}
}
