// Stand-in for the WeChat SDK's request sent to the app.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String transaction;
    public String openId;

    @Override
    public String toString() {
        return "BaseReq{transaction=" + transaction + ", openId=" + openId + "}";
    }
}
