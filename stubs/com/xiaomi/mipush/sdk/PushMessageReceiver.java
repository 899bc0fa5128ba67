// Stand-in for the push SDK's receiver: the push service's broadcast becomes a message or a
// command result, handed to the callback that its action names. Extras: "content", "topic",
// "alias" for messages; "command", "arguments" (string list), "resultCode" (long), "reason".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"),
                intent.getStringExtra("topic"), intent.getStringExtra("alias"));
        MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                intent.getStringArrayListExtra("arguments"), intent.getLongExtra("resultCode", -1L),
                intent.getStringExtra("reason"));
        switch (String.valueOf(intent.getAction())) {
            case "com.xiaomi.mipush.RECEIVE_MESSAGE":
                onReceivePassThroughMessage(context, message);
                break;
            case "com.xiaomi.mipush.MESSAGE_ARRIVED":
                onNotificationMessageArrived(context, message);
                break;
            case "com.xiaomi.mipush.MESSAGE_CLICKED":
                onNotificationMessageClicked(context, message);
                break;
            case "com.xiaomi.mipush.COMMAND_RESULT":
                onCommandResult(context, command);
                break;
            case "com.xiaomi.mipush.REGISTER_RESULT":
                onReceiveRegisterResult(context, command);
                break;
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage command);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage command);
}
