/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt). */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNExitDialogListener {
	void onExit();

	void onCancel();
}
