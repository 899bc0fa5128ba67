// Stand-in for the share SDK's Weibo callback activity: started with the share result in its
// intent (extras "errCode" and "errMsg"), it builds the response and hands it to onResponse.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseResponse response = new BaseResponse();
        response.errCode = getIntent().getIntExtra("errCode", 0);
        response.errMsg = getIntent().getStringExtra("errMsg");
        onResponse(response);
        finish();
    }

    public void onResponse(BaseResponse response) {
    }
}
