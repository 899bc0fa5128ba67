// Stand-in for the share SDK's WeChat callback activity: started with a response (extras
// "errCode", "errStr") it calls onResp, otherwise with a request ("transaction", "openId") onReq.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("errCode")) {
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra("errCode", 0);
            resp.errStr = intent.getStringExtra("errStr");
            onResp(resp);
        } else {
            BaseReq req = new BaseReq();
            req.transaction = intent.getStringExtra("transaction");
            req.openId = intent.getStringExtra("openId");
            onReq(req);
        }
        finish();
    }

    public void onResp(BaseResp resp) {
    }

    public void onReq(BaseReq req) {
    }
}
