package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * The fund loan guide of a city, titled by its manifest label.
 */
public class LoanGuideActivity extends BaseActivity {

	/**
	 * Same extras as ExtractGuideActivity: "cityId" and "balance", both strings.
	 */
	public static Intent newIntent(Context context, String cityId, String balance) {
		return new Intent(context, LoanGuideActivity.class).putExtra("cityId", cityId)
				.putExtra("balance", balance);
	}
}
