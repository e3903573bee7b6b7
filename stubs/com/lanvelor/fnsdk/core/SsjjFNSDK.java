/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt): records every call with its arguments and keeps the listeners it is handed, so a caller can play the SDK's side. */
package com.lanvelor.fnsdk.core;

import android.app.Activity;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SsjjFNSDK {
	private static final SsjjFNSDK instance = new SsjjFNSDK();

	/** Each call as its name followed by its arguments, in order. */
	public final List<List<Object>> calls = new ArrayList<>();
	/** The function names isSurportFunc answers true for; empty at first. */
	public final Set<String> supported = new HashSet<>();
	/** The listener of each invoke, by function name. */
	public final Map<String, SsjjFNListener> invokeListeners = new HashMap<>();
	public SsjjFNUserListener userListener;
	public SsjjFNUpdateListener updateListener;
	public SsjjFNExitDialogListener exitDialogListener;
	/** Pay answers unpaid unless a test sets this. */
	public boolean paid;

	public static SsjjFNSDK getInstance() {
		return instance;
	}

	private void record(Object... call) {
		calls.add(Arrays.asList(call));
	}

	public void init(Activity activity, SsjjFNInitListener listener) {
		record("init", activity);
		listener.onSucceed();
	}

	public boolean isSurportFunc(String funcName) {
		return supported.contains(funcName);
	}

	public void setUserListener(SsjjFNUserListener listener) {
		userListener = listener;
	}

	public void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
		record("invoke", funcName, params);
		invokeListeners.put(funcName, listener);
	}

	public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
		updateListener = listener;
	}

	public void login(Activity activity) {
		record("login");
	}

	public void switchUser(Activity activity) {
		record("switchUser");
	}

	public void logout(Activity activity) {
		record("logout");
		if (userListener != null) {
			userListener.onLogout();
		}
	}

	public void logLoginFinish(String uid) {
		record("logLoginFinish", uid);
	}

	public void logSelectServer(String roleLevel, String userName, String serverId) {
		record("logSelectServer", roleLevel, userName, serverId);
	}

	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		record("logEnterGame", roleId, roleName, roleLevel, serverId, serverName);
	}

	public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
		record("logCreateRole", roleId, roleName, serverId, serverName);
	}

	public void logRoleLevel(String roleLevel, String serverId) {
		record("logRoleLevel", roleLevel, serverId);
	}

	public void setOauthData(Activity activity, String data) {
		record("setOauthData", data);
	}

	public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
		record("pay", product);
		if (paid) {
			listener.onSucceed();
		} else {
			listener.onFailed("unpaid");
		}
	}

	public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
		exitDialogListener = listener;
	}

	public void exit(SsjjFNExitListener listener) {
		listener.onCompleted();
	}
}
