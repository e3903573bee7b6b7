/*
 * Static facade that shows, updates and cancels system notifications and reports results to a
 * NotificationListener. init stores the Context, initialises NetworkMonitor, obtains the
 * NotificationManager and registers NotificationReceiver for click and delete broadcasts. The
 * show, update and cancel methods all need init to have run first. showNotification builds a
 * notification through NotificationBuilder and stores its NotificationData in a map keyed by id;
 * updateNotification merges new parameters into that stored data, and cancelNotification removes
 * it. The listener and installer fields are package-visible because NotificationReceiver reads
 * them when a broadcast arrives.
 */
package com.lanvelor.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.lanvelor.common.notification.param.NotificationData;
import com.lanvelor.common.notification.param.NotificationExtras;
import com.lanvelor.common.notification.param.NotificationListener;
import com.lanvelor.common.notification.util.NotificationBuilder;
import com.lanvelor.common.notification.util.NotifyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 消息通知栏类 */
public class NotificationHelper {
	/**
	 * Package-visible so NotificationReceiver can check it and build launch intents from it.
	 */
	static Context context;
	/**
	 * Holds the last data shown for each notification id. Update and cancel require an entry to
	 * exist here.
	 */
	static Map<Integer, NotificationData> notifications = new HashMap<Integer, NotificationData>();
	private static NotificationManager notificationManager;
	/**
	 * Each notification type gets a channel, and its position in this list is used as the channel
	 * id, so entries must never be reordered or removed.
	 */
	private static final List<String> channelTypes = new ArrayList<>();
	/**
	 * Receives click and delete events from NotificationReceiver. The listener passed to each
	 * show, update or cancel call is used only for that call.
	 */
	static NotificationListener listener = null;
	static ApkInstaller installer ;//安装接口
	/**
	 * One receiver instance is created for the class, so the same instance can be unregistered in
	 * release.
	 */
	private static BroadcastReceiver receiver = new NotificationReceiver();

	/** 释放资源 */
	public static void release() {
		try {
			notifications.clear();
			notificationManager = null;
			// If the receiver is not registered, unregisterReceiver throws. The catch below logs
			// it, and the steps before it have already run.
			unregisterReceiver();
		} catch (Throwable e) {
			NotifyLog.log("notification\u91ca\u653e\u8d44\u6e90\u5931\u8d25\uff1a" + e.getMessage());
		}
	}

	/**
	 * 初始化
	 * @param context 上下文
	 * */
	public static void init(Context context) {
		if (context != null) {
			try {
				NotificationHelper.context = context;
				// The network monitor shares this Context, so init is also what enables
				// NetworkMonitor.
				NetworkMonitor.init(NotificationHelper.context);
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				registerReceiver();
			} catch (Throwable e) {
				NotifyLog.log("notification\u521d\u59cb\u5316\u5931\u8d25\uff1a" + e.getMessage());
			}
		}
	}

	/** 展示通知栏 */
	public static void showNotification(NotificationExtras notificationParam,
			NotificationListener listener) {
		try {
			NotificationExtras notificationExtras = new NotificationExtras();
			// Both are set only by a successful init, and release sets notificationManager back to
			// null.
			if (context == null || notificationManager == null) {
				if (listener != null) {
					listener.onCallback(-1, "Notification\u521d\u59cb\u5316\u5931\u8d25\uff01",
							notificationExtras);
				}
				return;
			}
			if (notificationParam == null) {
				if (listener != null) {
					listener.onCallback(-1, "NotificationParam\u4e3a\u7a7a\uff01",
							notificationExtras);
				}
				return;
			}
			// type is required because it names the notification channel.
			String type = notificationParam.getString("type");
			if (TextUtils.isEmpty(type)) {
				if (listener != null) {
					listener.onCallback(-1, "\u672a\u8bbe\u7f6e\u901a\u77e5\u7c7b\u522b",
							notificationExtras);
				}
				return;
			}
			// 先创建渠道，Android O上需要
			createChannel(type);
			// A missing id defaults to 0.
			int id = notificationParam.getInt("id", 0);
			// Negative ids are clamped to 0, so an id of -5 replaces any notification already
			// shown with id 0.
			if (id < 0) {
				id = 0;
			}
			// The channel id is the type's index in the list. The first type registered gets "0".
			// Below Android O the list stays empty, so indexOf returns -1 and "-1" is passed.
			NotificationData notificationData = NotificationBuilder
					.createNotificationData(channelTypes.indexOf(type) + "",notificationParam, context,
							listener);
			Notification notificationObj = NotificationBuilder
					.buildNotification(notificationData, context);
			if (notificationObj == null) {
				if (listener != null) {
					listener.onCallback(-1, "\u6784\u5efa\u901a\u77e5\u680f\u5931\u8d25,notification\u4e3a\u7a7a\uff01",
							notificationExtras);
				}
				return;
			}
			// The data is stored before notify, so a later update or cancel can find it.
			notifications.put(id, notificationData);
			notificationManager.notify(id, notificationObj);
		} catch (Throwable e) {
			if (listener != null) {
				listener.onCallback(-1, e.getMessage(), new NotificationExtras());
			}
		}
	}

	/**
	 * 创建渠道,Android 8.0添加
	 * @param id 渠道名称，其在列表中的序号作为渠道ID
	 * */
	private static void createChannel(String id) {
		try {
			if (notificationManager == null) return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Each type creates its channel only once. Types added later get the next index as
				// their channel id.
				if (!channelTypes.contains(id)) {
					channelTypes.add(id);
					NotificationChannel channel = new NotificationChannel(channelTypes.indexOf(id) + "", id, NotificationManager.IMPORTANCE_HIGH);
					channel.enableVibration(true);
					channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
					notificationManager.createNotificationChannel(channel);
				}
			}
		} catch (Throwable e) {

		}
	}

	/** 更新通知栏 */
	public static void updateNotification(NotificationExtras notificationParam,
			NotificationListener listener) {
		NotificationExtras notificationExtras = new NotificationExtras();
		if (context == null || notificationManager == null) {
			if (listener != null) {
				listener.onCallback(-1, "Notification\u521d\u59cb\u5316\u5931\u8d25\uff01",
						notificationExtras);
			}
			return;
		}
		if (notificationParam == null) {
			if (listener != null) {
				listener.onCallback(-1, "NotificationParam\u4e3a\u7a7a\uff01",
						notificationExtras);
			}
			return;
		}
		int id = notificationParam.getInt("id", 0);
		if (id < 0) {
			id = 0;
		}
		// The id is clamped the same way as in showNotification, so both methods look up the same
		// key.
		NotificationData oldNotificationData = notifications.get(id);
		if (oldNotificationData == null) {
			if (listener != null) {
				listener.onCallback(-1, "\u4e0d\u5b58\u5728id\u4e3a" + id + "\u7684\u901a\u77e5\u680f\uff0c\u8bf7\u5148\u8c03\u7528showNotification",
						notificationExtras);
			}
			return;
		}
		// Throttles updates: if fewer than 500 ms have passed since the stored data's update time
		// (for example 300 ms), the call is rejected instead of queued.
		if (System.currentTimeMillis() - oldNotificationData.getUpdateTime() < 500) {
			if (listener != null) {
				listener.onCallback(-1, "\u8c03\u7528\u95f4\u9694\u5c0f\u4e8e500ms,\u95f4\u9694\u592a\u77ed",
						notificationExtras);
			}
			return;
		}
		// Values not given in notificationParam are taken from the stored data, so a partial
		// update keeps the rest of the notification.
		NotificationData newNotificationData = NotificationBuilder
				.mergeNotificationData(oldNotificationData,
						notificationParam, context, listener);
		Notification notificationObj = NotificationBuilder.buildNotification(
				newNotificationData, context);
		if (notificationObj == null) {
			if (listener != null) {
				listener.onCallback(-1, "\u6784\u5efa\u901a\u77e5\u680f\u5931\u8d25,notification\u4e3a\u7a7a\uff01",
						notificationExtras);
			}
			return;
		}
		// The merged data replaces the old entry, so the next update merges against it and is
		// throttled from it.
		notifications.put(id, newNotificationData);
		notificationManager.notify(id, notificationObj);
	}

	/** 移除通知栏 */
	public static void cancelNotification(NotificationExtras notificationParam,
			NotificationListener listener) {
		NotificationExtras notificationExtras = new NotificationExtras();
		if (context == null || notificationManager == null) {
			if (listener != null) {
				listener.onCallback(-1, "Notification\u521d\u59cb\u5316\u5931\u8d25\uff01",
						notificationExtras);
			}
			return;
		}
		if (notificationParam == null) {
			if (listener != null) {
				listener.onCallback(-1, "NotificationParam\u4e3a\u7a7a\uff01",
						notificationExtras);
			}
			return;
		}
		int id = notificationParam.getInt("id", 0);
		if (id < 0) {
			id = 0;
		}
		NotificationData oldNotificationData = notifications.get(id);
		if (oldNotificationData == null) {
			if (listener != null) {
				listener.onCallback(-1, "\u4e0d\u5b58\u5728id\u4e3a" + id + "\u7684\u901a\u77e5\u680f\uff0c\u8bf7\u5148\u8c03\u7528showNotification",
						notificationExtras);
			}
			return;
		}
		try {
			// The map entry is removed only after the system cancel succeeds, so if cancel fails
			// the entry stays and the id can still be updated.
			notificationManager.cancel(id);
			notifications.remove(id);
			if (listener != null) {
				listener.onCallback(1, "\u901a\u77e5\u5df2\u79fb\u9664",
						notificationExtras);
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.onCallback(-1, e.getMessage(), notificationExtras);
			}
		}
	}

	/** 设置回调接口 */
	public static void setListener(NotificationExtras notificationParam,
			NotificationListener listener) {
		// notificationParam is ignored. This one listener is replaced by each call.
		NotificationHelper.listener = listener;
	}

	/** 设置安装接口，点击installApk类型的通知时调用 */
	public static void setInstaller(ApkInstaller installer) {
		NotificationHelper.installer = installer;
	}

	/**
	 * 注册广播
	 * */
	private static void registerReceiver() {
		if (context != null) {
			IntentFilter itFilter = new IntentFilter();
			itFilter.addAction("com.lanvelor.contentIntent");
			itFilter.addAction("com.lanvelor.deleteIntent");
			// On Android 13 and later a receiver flag is required. RECEIVER_NOT_EXPORTED means
			// only broadcasts from this app reach the receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, itFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, itFilter);
			}
		}
	}

	/**
	 * 反注册广播
	 * */
	private static void unregisterReceiver() {
		if (context != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
