package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * The news and policies of a city by article type, titled by its manifest label.
 */
public class PolicyNewsActivity extends BaseActivity {

	/**
	 * Note the order: articleType comes before cityId, the reverse of the guide screens.
	 */
	public static Intent newIntent(Context context, String articleType, String cityId) {
		return new Intent(context, PolicyNewsActivity.class).putExtra("articleType", articleType)
				.putExtra("cityId", cityId);
	}
}
