/*
 * Turns parameter bags (NotificationExtras) into NotificationData, and NotificationData into
 * platform Notification objects. createNotificationData fills each field from extras with fixed
 * defaults. mergeNotificationData instead uses the existing data's values as defaults, so only
 * keys that are supplied change. Both resolve a large-icon path through a chain of loaders that
 * ends at the app icon, take the small icon from the app's icon resource, and attach click and
 * delete broadcasts that carry the click event and the text. buildNotification copies the data
 * onto a Notification.Builder; failures are printed and produce null instead of an exception.
 */
package com.lanvelor.common.notification.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.lanvelor.common.notification.param.NotificationData;
import com.lanvelor.common.notification.param.NotificationExtras;
import com.lanvelor.common.notification.param.NotificationListener;

public class NotificationBuilder
{
	/**
	 * Static counter shared by all calls. It gives each PendingIntent its own request code, so
	 * FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier intent with the same action.
	 */
	private static int notificationCounter = 0;

	public NotificationBuilder()
	{
	}

	//根据NotificationData构造Notification
	public static Notification buildNotification(NotificationData notificationData, Context context)
	{
		Notification notification = null;

		try
		{
			// Auto-cancel follows canClickCancel, and ongoing is the inverse of canSwipeCancel, so
			// a notification that can't be swiped away stays ongoing.
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(notificationData.getSmallIcon())
					.setContentText(notificationData.getContentText())
					.setContentTitle(notificationData.getContentTitle())
					.setAutoCancel(notificationData.isCanClickCancel())
					.setOnlyAlertOnce(notificationData.isSingle())
					.setOngoing(!notificationData.isCanSwipeCancel());

			//--大图标
			if (notificationData.getLargeIcon() != null)
			{
				builder.setLargeIcon(notificationData.getLargeIcon());
			}

			//--Android 8.0之上设置Notification Channel
			try
			{
				// The channel is set only on Android 8.0 and later; the inner try keeps a failure
				// here from discarding the whole notification.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					builder.setChannelId(notificationData.getChannelId());
				}
			}
			catch (Throwable t){}

			//--进度条
			boolean progress = !notificationData.getProgressBarStyle().equalsIgnoreCase("1"); //进度条样式 - 0：确定值进度条 1：不确定值进度条(菊花旋转风格)
			// Style "0" with progress 40 gives setProgress(100, 40, false), a determinate bar.
			// Style "1" gives setProgress(0, 0, true), a spinner. Style "0" with progress -1 gives
			// setProgress(0, 0, false), which shows no bar.
			if (progress && notificationData.getProgress() != -1)
			{
				builder.setProgress(100, notificationData.getProgress(), !progress);
			}
			else
			{
				builder.setProgress(0, 0, !progress); //不确定值进度条，或不显示进度条
			}

			//点击跳转
			if (notificationData.getContentIntent() != null)
			{
				builder.setContentIntent(notificationData.getContentIntent());
			}

			//删除
			if (notificationData.getDeleteIntent() != null)
			{
				builder.setDeleteIntent(notificationData.getDeleteIntent());
			}

			notification = builder.build();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return notification;
	}

	private static PendingIntent createPendingIntent(NotificationExtras extras, String contentTitle, String contentText,
			Context context, String action)
	{
		// The id defaults to 0 when missing or non-numeric, and negative ids are clamped to 0.
		Integer idValue = extras.get("id", 0);
		int id = idValue == null ? 0 : idValue;
		id = id < 0 ? 0 : id;

		String clickEventType = extras.getString("clickEventType");
		String clickEventValue = extras.getString("clickEventValue");

		PendingIntent pendingIntent = null;
		try
		{
			Intent intent = new Intent(action);
			intent.putExtra("clickEventType", clickEventType);
			intent.putExtra("clickEventValue", clickEventValue);
			intent.putExtra("contentTitle", contentTitle);
			intent.putExtra("contentText", contentText);
			intent.putExtra("id", id);

			int requestCode = notificationCounter++;
			// The click and delete intents of one notification differ by action and get
			// consecutive request codes.
			pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		catch (Throwable t)
		{}

		return pendingIntent;
	}

	private static Bitmap getAppIcon(Context context)
	{
		Bitmap bitmap = null;

		if (context != null)
		{
			try
			{
				// Returns null without a context, or when the launcher icon is not a
				// BitmapDrawable, because the failed cast is caught.
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(info.packageName, 0);
				Drawable appIcon = appInfo.loadIcon(packageManager);

				return ((BitmapDrawable) appIcon).getBitmap();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Tries the network (with its cache), assets, files and resources in that order, and falls
	 * back to the app icon when the path is empty or every loader fails. A non-URL path such as
	 * "assets/x.png" first fails in loadBitmap when the URL is built.
	 */
	private static Bitmap loadLargeIcon(String largeIconPath, Context context)
	{
		Bitmap bitmap;

		if (!TextUtils.isEmpty(largeIconPath))
		{
			//http
			bitmap = BitmapLoader.loadBitmap(largeIconPath, context);
			if (bitmap != null)
			{
				return bitmap;
			}

			//assets目录下的图片资源
			bitmap = BitmapLoader.loadAssetBitmap(largeIconPath, context);
			if (bitmap != null)
			{
				return bitmap;
			}

			//内存或存储设备的图片资源
			bitmap = BitmapLoader.loadFileBitmap(largeIconPath, context);
			if (bitmap != null)
			{
				return bitmap;
			}

			//资源文件
			bitmap = BitmapLoader.loadResourceBitmap(largeIconPath, context);
			if (bitmap != null)
			{
				return bitmap;
			}
		}

		bitmap = getAppIcon(context);

		return bitmap;
	}

	/**
	 * 合并最新修改参数到NotificationData
	 */
	public static NotificationData mergeNotificationData(NotificationData notificationData, NotificationExtras extras,
			Context context, NotificationListener listener)
	{
		try
		{
			if (extras != null)
			{
				//extras参数

				//如果属性为null，则沿用旧值生成新的NotificationData，如果属性为非null，则使用新值生成新的NotificationData
				final String largeIconPath = extras.get("largeIcon", "");
				Bitmap largeIcon = TextUtils.isEmpty(largeIconPath) ? notificationData.getLargeIcon()
						: loadLargeIcon(extras.get("largeIcon", ""), context);
				// "unwanted", in any case, removes the icon. The check comes after loading, so the
				// loader chain still runs for that value.
				largeIcon = "unwanted".equalsIgnoreCase(extras.getString("largeIcon")) ? null : largeIcon;

				String contentText = extras.getString("contentText");
				// A null means the key is absent and the old text is kept; an empty string
				// supplied in extras replaces it.
				contentText = contentText == null ? notificationData.getContentText() : contentText;

				String contentTitle = extras.getString("contentTitle");
				contentTitle = contentTitle == null ? notificationData.getContentTitle() : contentTitle;

				int progress = extras.get("progress", notificationData.getProgress());
				// Values outside 0..100 become -1, which buildNotification treats as no
				// determinate bar; for example, 150 becomes -1 and 60 is kept.
				progress = progress < 0 || progress > 100 ? -1 : progress; //进度值，用于显示进度条通知

				String progressBarStyle = extras.get("progressBarStyle", notificationData.getProgressBarStyle()); //进度条样式

				boolean canClickCancel = extras.get("canClickCancel", notificationData.isCanClickCancel()); //是否可点击取消通知

				boolean isSingle = extras.get("isSingle", notificationData.isSingle()); //是否单次显示（或多变： 多次显示）

				boolean canSwipeCancel = extras.get("canSwipeCancel", notificationData.isCanSwipeCancel()); //是否可滑动取消

				// Fresh intents are created on every merge, advancing the shared counter by two.
				PendingIntent contentIntent = createPendingIntent(extras, contentTitle, contentText,
						context, "com.lanvelor.contentIntent"); //当点击消息时就触发这个Intent
				PendingIntent deleteIntent = createPendingIntent(extras, contentTitle, contentText,
						context, "com.lanvelor.deleteIntent"); //当清除消息时(通过左右滑动或者全部清除操作)

				// The channel id carries over from the old data, and the small icon is looked up
				// again from the app.
				NotificationData notificationDataNew = new NotificationData()
						.newBuilder()
						.setContentText(contentText)
						.setContentTitle(contentTitle)
						.setSmallIcon(getSmallIconResId(context))
						.setLargeIcon(largeIcon)
						.setCanSwipeCancel(canSwipeCancel)
						.setCanClickCancel(canClickCancel)
						.setSingle(isSingle)
						.setProgress(progress)
						.setProgressBarStyle(progressBarStyle)
						.setChannelId(notificationData.getChannelId())
						.setContentIntent(contentIntent)
						.setDeleteIntent(deleteIntent)
						.build();

				return notificationDataNew;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		// Null results when extras is null or any step throws.
		return null;
	}

	public static NotificationData createNotificationData(String channelId, NotificationExtras extras,
			Context context, NotificationListener listener)
	{
		if (extras != null)
		{
			try
			{
				//extras参数
				final String largeIconPath = extras.get("largeIcon", "");
				Bitmap largeIcon = loadLargeIcon(largeIconPath, context);
				largeIcon = "unwanted".equalsIgnoreCase(extras.getString("largeIcon")) ? null : largeIcon;

				String contentText = extras.get("contentText", "");
				String contentTitle = extras.get("contentTitle", "");

				int progress = extras.get("progress", -1);
				progress = progress < 0 || progress > 100 ? -1 : progress; //进度值，用于显示进度条通知
				String progressBarStyle = extras.get("progressBarStyle", "0"); //进度条样式

				boolean canClickCancel = extras.get("canClickCancel", true); //是否可点击取消通知
				boolean isSingle = extras.get("isSingle", true); //是否单次显示（或多变： 多次显示）
				boolean canSwipeCancel = extras.get("canSwipeCancel", true); //是否可滑动取消

				PendingIntent contentIntent = createPendingIntent(extras, contentTitle, contentText,
						context, "com.lanvelor.contentIntent"); //当点击消息时就触发这个Intent
				PendingIntent deleteIntent = createPendingIntent(extras, contentTitle, contentText,
						context, "com.lanvelor.deleteIntent"); //当清除消息时(通过左右滑动或者全部清除操作)

				NotificationData notificationData = new NotificationData()
						.newBuilder()
						.setContentText(contentText)
						.setContentTitle(contentTitle)
						.setSmallIcon(getSmallIconResId(context))
						.setLargeIcon(largeIcon)
						.setCanSwipeCancel(canSwipeCancel)
						.setCanClickCancel(canClickCancel)
						.setSingle(isSingle)
						.setProgress(progress)
						.setProgressBarStyle(progressBarStyle)
						.setChannelId(channelId)
						.setContentIntent(contentIntent)
						.setDeleteIntent(deleteIntent)
						.build();

				return notificationData;
			}
			catch (Throwable t)
			{
				t.printStackTrace();

				return null;
			}
		}

		return null;
	}

	/**
	 * Returns the app's icon resource id, or 0 without a context or when the lookup fails.
	 */
	private static int getSmallIconResId(Context context)
	{
		int smallIconResId = 0;

		if (context != null)
		{
			try
			{
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(info.packageName, 0);
				smallIconResId = appInfo.icon;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		return smallIconResId;
	}
}
