/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt): the names of optional functions, for isSurportFunc. */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNTag {
	public static final String FUNC_switchUser = "switchUser";
	public static final String FUNC_logout = "logout";
	public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
}
