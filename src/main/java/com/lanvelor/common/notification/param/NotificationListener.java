/*
 * Single result callback; the tests see code 1 on success and -1 on failure.
 */
package com.lanvelor.common.notification.param;

/** 通知栏回调接口 */
public interface NotificationListener
{
	void onCallback(int code, String msg, NotificationExtras extras);
}
