/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt). */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNPayListener {
	void onSucceed();

	void onFailed(String errorMsg);

	void onCancel();
}
