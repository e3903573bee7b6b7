/* Stand-in for ShareSDK (a sharing service, not rebuilt): it only records that it was prepared. */
package cn.sharesdk;

public class ShareSDKUtils {
	public static boolean prepared;

	public static void prepare() {
		prepared = true;
	}
}
