/*
 * Loads bitmaps for notification icons from network URLs, "assets/" paths, "internal/" or
 * "external/" file paths, and "drawable/" or "mipmap/" resource names. Downloaded images are
 * cached as Base64-encoded PNG text, keyed by URL, in the private "largeIcon" preferences file.
 * loadBitmap reads that cache before going to the network and writes to it after a successful
 * download. The asset, file and resource loaders return null when the path lacks their prefix or
 * loading fails.
 */
package com.lanvelor.common.notification.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader
{
	/**
	 * Returns null when the text is not valid Base64 (the IllegalArgumentException is caught) or
	 * the bytes are not a decodable image.
	 */
	private static Bitmap decodeBitmap(String base64)
	{
		Bitmap b = null;
		try
		{
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * 加载网络图片
	 */
	public static Bitmap loadBitmap(String address, Context context)
	{
		// A cache hit skips the network entirely. Entries never expire, so a cached icon is used
		// until the preferences are cleared.
		Bitmap bmp = loadCachedBitmap(address, context); //读缓存

		if (bmp == null)
		{
			try
			{
				URL url = new URL(address);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				try (InputStream in = conn.getInputStream())
				{
					bmp = BitmapFactory.decodeStream(in);
				}
				finally
				{
					conn.disconnect();
				}
			}
			catch (Throwable e){}

			// Only successful decodes are cached, so a failed download is retried on the next
			// call.
			if (bmp != null)
			{
				saveBitmapCache(address, bmp, context);
			}
		}

		return bmp;
	}

	private static String encodeBitmap(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	private static void saveBitmapCache(String url, Bitmap bmp, Context context)
	{
		if (context == null)
		{
			return;
		}

		SharedPreferences sp = context.getSharedPreferences("largeIcon", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(url, encodeBitmap(bmp));
		editor.apply();
	}

	/**
	 * 加载assets目录下的图片资源
	 */
	public static Bitmap loadAssetBitmap(String path, Context context)
	{
		Bitmap bitmap = null;

		try
		{
			// Needs more than four characters after the prefix: "assets/a.png" passes (5), but
			// "assets/.png" (4) does not. A null path throws inside the try and yields null.
			if (context != null && path.startsWith("assets/") && path.length() > "assets/".length() + 4)
			{
				String assetPath = path.substring("assets/".length());
				try (InputStream is = context.getResources().getAssets().open(assetPath))
				{
					bitmap = BitmapFactory.decodeStream(is);
				}
			}
		}
		catch (Throwable t)
		{}

		return bitmap;
	}

	/**
	 * 加载内存或存储设备的图片资源
	 */
	public static Bitmap loadFileBitmap(String path, Context context)
	{
		Bitmap bitmap = null;

		try
		{
			if (context != null)
			{
				// Same length rule as for assets; the remainder is resolved under the app's
				// internal files directory.
				if (path.startsWith("internal/") && path.length() > "internal/".length() + 4)
				{
					String filePath = path.substring("internal/".length());
					bitmap = BitmapFactory.decodeFile(context.getFilesDir() + File.separator + filePath);
				}
				else if (path.startsWith("external/") && path.length() > "external/".length() + 4)
				{
					String filePath = path.substring("external/".length());
					bitmap = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + File.separator + filePath);
				}
			}
		}
		catch (Throwable t)
		{}

		return bitmap;
	}

	public static Bitmap loadResourceBitmap(String path, Context context)
	{
		Bitmap bitmap = null;

		try
		{
			if (context != null)
			{
				//图片地址
				if (path.startsWith("drawable/") || path.startsWith("mipmap/"))
				{
					// "drawable/icon.png" gives type "drawable" and name "icon"; without a dot the
					// whole remainder is the name, so "mipmap/ic_launcher" gives "ic_launcher".
					String type = path.substring(0, path.indexOf("/"));
					String id = path.lastIndexOf(".") != -1 ? path.substring(type.length() + 1, path.lastIndexOf(".")) : path.substring(type.length() + 1);

					PackageManager pm = context.getPackageManager();
					PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

					int resId = context.getResources().getIdentifier(id, type, info.packageName);
					// An unknown name gives id 0, and getDrawable then throws; a drawable that is
					// not a BitmapDrawable fails the cast. Both are caught and give null.
					return ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
				}
			}
		}
		catch (Throwable t)
		{}

		return bitmap;
	}

	/**
	 * Without a context this returns null, so loadBitmap downloads; saveBitmapCache also needs a
	 * context, so nothing is cached.
	 */
	private static Bitmap loadCachedBitmap(String url, Context context)
	{
		if (context == null)
		{
			return null;
		}

		SharedPreferences sp = context.getSharedPreferences("largeIcon", Context.MODE_PRIVATE);
		String base64 = sp.getString(url, "");
		return decodeBitmap(base64); //读SharePreferences
	}
}
