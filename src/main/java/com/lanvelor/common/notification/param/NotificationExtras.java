/*
 * Wrapper over NotificationParam: put stores strings via putString, and getInt reads via get with
 * a fallback.
 */
package com.lanvelor.common.notification.param;

/** 通知栏各接口的参数与回调结果 */
public class NotificationExtras extends NotificationParam
{
	public void put(String key, String value)
	{
		putString(key, value);
	}

	public int getInt(String key, int defaultValue)
	{
		return get(key, defaultValue);
	}
}
