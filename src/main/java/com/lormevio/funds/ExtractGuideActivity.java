package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * The fund extract guide of a city, titled by its manifest label.
 */
public class ExtractGuideActivity extends BaseActivity {

	/**
	 * Extras "cityId" and "balance"; the screen must read them under these same keys.
	 */
	public static Intent newIntent(Context context, String cityId, String balance) {
		return new Intent(context, ExtractGuideActivity.class).putExtra("cityId", cityId)
				.putExtra("balance", balance);
	}
}
