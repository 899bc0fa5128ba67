package com.lormevio.funds;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.utils.DimenUtil;

/**
 * The signed-in user's screen, titled by its manifest label.
 */
public class UserInfoActivity extends BaseActivity {

	/** Shows the cached head photo, else the default one. */
	public static void showHeadPhoto(Context context, SimpleDraweeView view) {
		// With nothing saved the value is "", which falls back to the default photo.
		showHeadPhoto(context, view, DimenUtil.getString(context, "GJJ_USER_DATA_ICON_LOCAL_KEY"));
	}

	/** Shows the given head photo, else the default one. */
	public static void showHeadPhoto(Context context, SimpleDraweeView view, String icon) {
		if (TextUtils.isEmpty(icon)) {
			// Cleared first, so no earlier address stays set on the view.
			view.setImageURI(null);
			view.setImageResource(R.drawable.gjj_user);
		} else {
			view.setImageURI(Uri.parse(icon));
		}
	}
}
