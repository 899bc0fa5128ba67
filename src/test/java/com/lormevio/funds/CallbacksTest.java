/*
 * Starts the share, chat and push entry points with the extras that the sending app would put on
 * their intents. It then checks each message they log, reading them back by tag and by position
 * from Robolectric's captured log.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lormevio.funds.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 17-19, each started as the other program starts it. */
@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {

    /**
     * Reads the tag's captured entries in the order they were written; asking for an entry that
     * was never written makes get throw.
     */
    static String log(String tag, int i) {
        return ShadowLog.getLogsForTag(tag).get(i).msg;
    }

    @Test
    public void weiboShareResultIsLogged() {
        Robolectric.buildActivity(WBShareActivity.class, new Intent().putExtra("errMsg", "分享成功")).create();
        assertEquals("分享成功", log("WBShareActivity", 0));
    }

    @Test
    public void wechatResponseAndRequestAreLogged() {
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0).putExtra("errStr", "ok")).create();
        // Two separate launches log under the same tag in launch order, so entry 0 comes from the
        // errCode launch and entry 1 from the transaction-only launch.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("transaction", "t1")).create();
        assertEquals("resp:ok", log("WXEntryActivity", 0));
        assertEquals("resp:BaseReq{transaction=t1, openId=null}", log("WXEntryActivity", 1));
    }

    @Test
    public void pushMessagesAndCommandResultsReachTheReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_CLICKED").setPackage(app.getPackageName())
                .putExtra("content", "hello").putExtra("topic", "news"));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.COMMAND_RESULT").setPackage(app.getPackageName())
                .putExtra("command", "register").putExtra("resultCode", 0L)
                .putStringArrayListExtra("arguments", new ArrayList<>(Arrays.asList("reg-1"))));
        // Broadcasts are delivered on the main looper, so it is run until idle before the logs are
        // read. The click writes two entries, which makes the command result the third.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onNotificationMessageClicked is called. MiPushMessage{content=hello, topic=news, alias=null}",
                log("XiaomiMessageReceiver", 0));
        assertEquals("hello", log("XiaomiMessageReceiver", 1));
        assertEquals("onCommandResult is called. MiPushCommandMessage{command=register, arguments=[reg-1], "
                + "resultCode=0, reason=null}", log("XiaomiMessageReceiver", 2));
    }
}
