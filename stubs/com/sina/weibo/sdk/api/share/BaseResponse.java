// Stand-in for the Weibo SDK's share response: its code and message.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
