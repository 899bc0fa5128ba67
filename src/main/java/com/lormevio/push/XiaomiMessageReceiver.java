/*
 * Receives push-service callbacks, logs each call and keeps what they report in instance fields:
 * registration id, alias, account, topic and accept-time window. The three message callbacks store
 * the message's topic if it has one, otherwise its alias. The two command callbacks read up to two
 * command arguments. They store them only when the result code is 0, which leaves the fields
 * unchanged after a failed command.
 */
package com.lormevio.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiMessageReceiver extends PushMessageReceiver {
	/**
	 * Set from the first argument of a successful register command, by either command callback.
	 */
	private String mRegId;
	private long mMessageId = -1L;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	/**
	 * mStartTime and mEndTime hold the first and second arguments of a successful accept-time
	 * command.
	 */
	private String mStartTime;
	private String mEndTime;

	/**
	 * 透传消息触发
	 */
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		String log = "onReceivePassThroughMessage is called. " + message.toString();
		
		Log.v("XiaomiMessageReceiver", log);
		
		// Topic comes first: alias is stored only when the topic is null or empty, and neither
		// field changes when both are empty.
		if(!TextUtils.isEmpty(message.getTopic())){
			mTopic = message.getTopic();
		}else if(!TextUtils.isEmpty(message.getAlias())){
			mAlias = message.getAlias();
		}
		
		// getContent is concatenated directly, so null content is logged as "CONTNET:null".
		Log.i("XiaomiMessageReceiver", "CONTNET:"+message.getContent());
	}

	/**
	 * 小米消息管理--- 消息点击触发
	 * when user open the notification, this function will be called.
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		String log = "onNotificationMessageClicked is called. " + message.toString();
		
		Log.v("XiaomiMessageReceiver", log);
		// A message sent without content has none, and Log.i takes no null message.
		Log.i("XiaomiMessageReceiver", String.valueOf(message.getContent()));
		
		if(!TextUtils.isEmpty(message.getTopic())){
			mTopic = message.getTopic();
		}else if(!TextUtils.isEmpty(message.getAlias())){
			mAlias = message.getAlias();
		}
	}

	/**
	 * 小米消息管理--- 消息从终端收到触发
	 */
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		String log = "onNotificationMessageArrived is called. " + message.toString();
		
		Log.v("XiaomiMessageReceiver", log);
		Log.i("XiaomiMessageReceiver", String.valueOf(message.getContent()));
		if(!TextUtils.isEmpty(message.getTopic())){
			mTopic = message.getTopic();
		}else if(!TextUtils.isEmpty(message.getAlias())){
			mAlias = message.getAlias();
		}
	}

	//Command--小米平台
	/**
	 * when application call MiPushClient.setAlias,
	 * MiPushClient.unsetAlias, MiPushClient.setAccount, 
	 * MiPushClient.unsetAccount, MiPushClient.subscribe, 
	 * MiPushClient.unsubscribe, MiPushClient.setAcceptTime, 
	 * this function will be called.
	 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage command) {
		Log.v("XiaomiMessageReceiver", "onCommandResult is called. " + command.toString());
		String command1 = command.getCommand();
		List<String> arguments = command.getCommandArguments();
		// A null or short argument list yields null instead of an index error; a one-element list,
		// for example, gives cmdArg1 from index 0 and cmdArg2 null.
		String cmdArg1 = ((arguments != null) && (arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null) && (arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command1)) {
			// Result code 0 counts as success in every branch; any other code leaves the fields as
			// they were.
			if (command.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command1)) {
			if (command.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command1)) {
			if (command.getResultCode() == 0L) {
				// unset-alias, like set-alias, assigns the command's first argument to mAlias.
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command1)) {
			if (command.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command1)) {
			if (command.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command1)) {
			if (command.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command1)) {
			if (command.getResultCode() == 0L) {
			}
		} else if ("accept-time".equals(command1)) {
			if (command.getResultCode() == 0L) {
				// accept-time is the only command that uses both arguments.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}else{
			command.getReason();}
	}

	/**
	 * called with the result of registering with the push service.
	 */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage command) {
		Log.v("XiaomiMessageReceiver", "onReceiveRegisterResult is called. " + command.toString());
		String command1 = command.getCommand();
		List<String> arguments = command.getCommandArguments();
		// Only the first argument is needed here, since only register is handled.
		String cmdArg1 = ((arguments != null) && (arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command1)) {
			if (command.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		}else{
			command.getReason();
		}
	}

}
