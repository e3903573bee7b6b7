/*
 * Writes tagged Info-level log lines with newlines removed, but only when a certain path under
 * external storage exists. That check runs once, on the first log call, and its result is kept in
 * static flags for the rest of the process.
 */
package com.lanvelor.common.notification.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class NotifyLog
{
	private static boolean storageAvailable = false;

	private static boolean initialized = false;

	private static void initStorageState()
	{
		String encodedPath = "";
		String path = Environment.getExternalStorageDirectory() + File.separator + Base64Decoder.decode(encodedPath);

		try
		{
			storageAvailable = new File(path).exists();
		}
		catch (Exception e)
		{
			storageAvailable = false;
		}

		initialized = true;
	}

	public static void log(String content)
	{
		if (!initialized)
		{
			initStorageState();
		}

		if (!storageAvailable)
		{
			return;
		}

		Log.i("ssjjNotify", "ssjjNotify: " + (content + "").replace("\n", ""));
	}
}
