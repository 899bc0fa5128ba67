package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * The fund branches of the city, titled by its manifest label.
 */
public class GjjCityBranchActivity extends BaseActivity {

	/**
	 * Passes no extras; no city is handed over.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, GjjCityBranchActivity.class));
	}
}
