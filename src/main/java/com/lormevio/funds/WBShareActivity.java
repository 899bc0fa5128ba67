package com.lormevio.funds;

import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Receives the Weibo share result and logs its error message after the base class handles it.
 */
public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    public void onResponse(BaseResponse baseResponse) {
        super.onResponse(baseResponse);
        // Assumes baseResponse is not null; a success has no error message.
        Log.i("WBShareActivity",String.valueOf(baseResponse.errMsg));
    }
}
