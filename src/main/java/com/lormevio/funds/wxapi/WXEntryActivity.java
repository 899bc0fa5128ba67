/*
 * Receives share SDK callbacks; each request and response goes to the superclass first, then the
 * response's error string or the request is logged.
 */
package com.lormevio.funds.wxapi;

import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信微信分享回调Activity.
 *
 */
public class WXEntryActivity extends WXCallbackActivity {


    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        Log.i("WXEntryActivity","resp:"+baseResp.errStr);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        Log.i("WXEntryActivity","resp:"+baseReq.toString());
    }
}
