/*
 * Handles the click and delete broadcasts fired by the notifications NotificationHelper shows. For
 * a click, it reads the "clickEventType" extra (compared without case) and acts on it: openApp
 * (also used when the extra is empty or unknown) starts an activity of the stored context's class,
 * openWeb views the "clickEventValue" URI, installApk calls the registered ApkInstaller, and
 * doNothing does nothing. After that, for either action, it logs the id, title and text and, when
 * a listener is set, reports eventType "1" for a click or "0" for a delete.
 */
package com.lanvelor.common.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvelor.common.notification.param.NotificationExtras;
import com.lanvelor.common.notification.util.NotifyLog;

/**
 * 消息栏广播信息
 */
final class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String clickEventType = intent.getStringExtra("clickEventType");
		String clickEventValue = intent.getStringExtra("clickEventValue");
		// Click handling runs only when NotificationHelper has a context, because that context's
		// class is the launch target.
		if("com.lanvelor.contentIntent".equalsIgnoreCase(intent.getAction())&& NotificationHelper.context!=null){
			try{
				if(TextUtils.isEmpty(clickEventType)){
					//默认打开App
					clickEventType="openApp";
				}
                if ("openApp".equalsIgnoreCase(clickEventType)) {
                    Intent it = new Intent(NotificationHelper.context, NotificationHelper.context.getClass());
                    it.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(it);
                } else if ("openWeb"
                        .equalsIgnoreCase(clickEventType)) {
                    // An empty URL value makes openWeb do nothing rather than fail on parse.
                    if (!TextUtils.isEmpty(clickEventValue)) {

                        Uri uri = Uri.parse(clickEventValue);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(webIntent);
                    }
                } else if (!"doNothing"
                        .equalsIgnoreCase(clickEventType)) {
					if ("installApk"
							.equalsIgnoreCase(clickEventType)) {
						if (NotificationHelper.installer != null) {
							// Without a registered installer, an installApk click does nothing
							// apart from the listener callback below.
							NotificationHelper.installer.install();
						}
					} else {
						// 未知类型时打开App
						Intent it = new Intent(NotificationHelper.context, NotificationHelper.context.getClass());
						it.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						it.addCategory(Intent.CATEGORY_LAUNCHER);
						context.startActivity(it);
					}
				}
			}catch (Throwable e) {
			}
		}
		// A missing id extra is reported as 0.
		int id = intent.getIntExtra("id", 0);
		if (NotificationHelper.notifications != null) {
			NotifyLog.log("id\uff1a"
					+ id);
			NotifyLog.log(
					"title\uff1a"
					+ intent.getStringExtra("contentTitle"));
			NotifyLog.log(
					"text\uff1a"
					+ intent.getStringExtra("contentText"));
			NotificationExtras notificationExtras = new NotificationExtras();
			notificationExtras.put("id", id + "");
			notificationExtras
					.put("contentTitle",
					intent.getStringExtra("contentTitle"));
			notificationExtras
					.put("contentText",
					intent.getStringExtra("contentText"));
			// The listener report runs even if the click action above threw, because the catch
			// swallows the exception and execution continues here.
			if (NotificationHelper.listener != null) {
				if ("com.lanvelor.deleteIntent".equalsIgnoreCase(intent
						.getAction())) {
					// 删除
					notificationExtras.put("eventType",
							"0");
					NotificationHelper.listener.onCallback(1, "\u901a\u77e5\u680f\u5df2\u79fb\u9664",
							notificationExtras);
				} else {
					if ("com.lanvelor.contentIntent"
							.equalsIgnoreCase(intent.getAction())) {

						// 点击
						notificationExtras.put("eventType",
								"1");
						NotificationHelper.listener.onCallback(1, "\u901a\u77e5\u680f\u88ab\u70b9\u51fb",
								notificationExtras);
					}
				}
			}

		}
	}
}
