/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt): a signed-in user. */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNUser {
	public String uid;
	public String name;
	public String ext;
}
