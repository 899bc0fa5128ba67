package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.lormevio.utils.DimenUtil;

import java.util.UUID;

/**
 * Stand-in for the sign-in screen, which is not rebuilt: one button saves a new access token,
 * tells the app that the user signed in, and closes the screen.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		button.setText("登录");
		button.setOnClickListener(v -> {
			// isLoggedIn tests this key and HttpClient sends it; a random UUID is never empty.
			DimenUtil.putString(this, "accessToken", UUID.randomUUID().toString());
			// A local broadcast, so only receivers inside this app get it.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));
			finish();
		});
		setContentView(button);
	}
}
