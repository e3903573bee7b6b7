/*
 * Single no-argument hook; the caller supplies the install action and registers it through
 * NotificationHelper.setInstaller.
 */
package com.lanvelor.common.notification;

/** 安装接口，点击类型为installApk的通知时调用 */
public interface ApkInstaller {
	void install();
}
