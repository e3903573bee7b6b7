/*
 * Game entry activity that starts the notification library and hands itself to Login once created,
 * and releases the library when destroyed.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.lanvelor.common.notification.NotificationHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/** 游戏入口Activity */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationHelper.init(this);
		Login.setContext(this);
	}

	@Override
	protected void onDestroy() {
		NotificationHelper.release();
		super.onDestroy();
	}
}
