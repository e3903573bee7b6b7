/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt). */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNUpdateListener {
	void onForceUpdateLoading();

	void onCancelForceUpdate();

	void onNotNewVersion();

	void onNormalUpdateLoading();

	void onNetWorkError();

	void onException(String msg);

	void onCheckVersionFailure();

	void onCancelNormalUpdate();

	void onNotSDCard();
}
