package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * The fund query screen, titled by its manifest label.
 */
public class GjjQueryActivity extends BaseActivity {

	/**
	 * Only builds the intent; the caller starts it.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, GjjQueryActivity.class);
	}
}
