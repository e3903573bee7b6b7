/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt): the result of an invoke. */
package com.lanvelor.fnsdk.core;

public interface SsjjFNListener {
	void onCallback(int code, String msg, SsjjFNParams params);
}
