/*
 * Decodes Base64 text, read as UTF-8 bytes, into a String in the platform default charset; null or
 * malformed input gives an empty string.
 */
package com.lanvelor.common.notification.util;

import android.util.Base64;

public class Base64Decoder
{
	public static String decode(String encodedString)
	{
		String result = "";

		try
		{
			byte[] bytes = encodedString.getBytes("UTF-8");
			result = new String(Base64.decode(bytes, Base64.DEFAULT));
		}
		catch (Throwable t)
		{}

		return result;
	}
}
