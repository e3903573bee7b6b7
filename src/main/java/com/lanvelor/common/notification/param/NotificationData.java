/*
 * Holds one notification's display settings, filled in through an inner Builder whose setters
 * write straight into the enclosing instance. newBuilder gives a Builder bound to this object, and
 * its setters chain. build stamps updateTime with the current clock and returns this same object,
 * not a copy. Because Builder is not static, every Builder taken from one NotificationData edits
 * that one object, even after build. Fields that are never set keep Java defaults: null, 0 or
 * false.
 */
package com.lanvelor.common.notification.param;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/** 一条通知栏的数据，由NotificationBuilder构造 */
public class NotificationData
{
	private String contentText;
	private String contentTitle;
	private int smallIcon;
	private Bitmap largeIcon;
	private boolean canSwipeCancel;
	private boolean canClickCancel;
	private boolean single;
	private int progress;
	private String progressBarStyle;
	private String channelId;
	private PendingIntent contentIntent;
	private PendingIntent deleteIntent;
	private long updateTime; //构造时间，用于限制更新间隔

	/**
	 * Each call returns a fresh Builder, but every one of them writes into this same object.
	 */
	public Builder newBuilder()
	{
		return new Builder();
	}

	/**
	 * Non-static inner class: each setter assigns a field of the outer NotificationData and
	 * returns this Builder, so calls can be chained.
	 */
	public class Builder
	{
		public Builder setContentText(String contentText)
		{
			NotificationData.this.contentText = contentText;
			return this;
		}

		public Builder setContentTitle(String contentTitle)
		{
			NotificationData.this.contentTitle = contentTitle;
			return this;
		}

		public Builder setSmallIcon(int smallIcon)
		{
			NotificationData.this.smallIcon = smallIcon;
			return this;
		}

		public Builder setLargeIcon(Bitmap largeIcon)
		{
			NotificationData.this.largeIcon = largeIcon;
			return this;
		}

		public Builder setCanSwipeCancel(boolean canSwipeCancel)
		{
			NotificationData.this.canSwipeCancel = canSwipeCancel;
			return this;
		}

		public Builder setCanClickCancel(boolean canClickCancel)
		{
			NotificationData.this.canClickCancel = canClickCancel;
			return this;
		}

		public Builder setSingle(boolean single)
		{
			NotificationData.this.single = single;
			return this;
		}

		public Builder setProgress(int progress)
		{
			NotificationData.this.progress = progress;
			return this;
		}

		public Builder setProgressBarStyle(String progressBarStyle)
		{
			NotificationData.this.progressBarStyle = progressBarStyle;
			return this;
		}

		public Builder setChannelId(String channelId)
		{
			NotificationData.this.channelId = channelId;
			return this;
		}

		public Builder setContentIntent(PendingIntent contentIntent)
		{
			NotificationData.this.contentIntent = contentIntent;
			return this;
		}

		public Builder setDeleteIntent(PendingIntent deleteIntent)
		{
			NotificationData.this.deleteIntent = deleteIntent;
			return this;
		}

		/**
		 * Each call overwrites updateTime with the current milliseconds, so calling build again
		 * resets the stamp.
		 */
		public NotificationData build()
		{
			updateTime = System.currentTimeMillis();
			return NotificationData.this;
		}
	}

	public String getContentText()
	{
		return contentText;
	}

	public String getContentTitle()
	{
		return contentTitle;
	}

	public int getSmallIcon()
	{
		return smallIcon;
	}

	public Bitmap getLargeIcon()
	{
		return largeIcon;
	}

	public boolean isCanSwipeCancel()
	{
		return canSwipeCancel;
	}

	public boolean isCanClickCancel()
	{
		return canClickCancel;
	}

	public boolean isSingle()
	{
		return single;
	}

	public int getProgress()
	{
		return progress;
	}

	public String getProgressBarStyle()
	{
		return progressBarStyle;
	}

	public String getChannelId()
	{
		return channelId;
	}

	public PendingIntent getContentIntent()
	{
		return contentIntent;
	}

	public PendingIntent getDeleteIntent()
	{
		return deleteIntent;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}
}
