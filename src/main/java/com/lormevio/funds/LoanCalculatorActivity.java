package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * The loan calculator, titled by its manifest label.
 */
public class LoanCalculatorActivity extends BaseActivity {

	/**
	 * Passes no extras: no city or balance goes in.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, LoanCalculatorActivity.class));
	}
}
