/*
 * Robolectric tests that drive NotificationHelper through its static API with key/value extras and
 * read the results back from the shadow NotificationManager. Each test starts from cleared static
 * state and a fresh AppActivity, whose onCreate initialises the helper. The listener turns each
 * callback into a "code msg extras" string, so error paths and click and delete events are
 * asserted as ordered lists. Notifications are looked up by the numeric id given in the extras.
 */
package com.lanvelor.common.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanvelor.common.notification.param.NotificationExtras;
import com.lanvelor.common.notification.param.NotificationListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
	private final List<String> results = new ArrayList<>();
	private final NotificationListener listener = (code, msg, extras) -> results.add(code + " " + msg + " " + extras);
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private NotificationManager manager;

	@Before
	public void start() {
		// The helper keeps its notifications and listener in static fields that outlive a test
		// within one run, so both are emptied before the activity is built.
		NotificationHelper.notifications.clear();
		NotificationHelper.listener = null;
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		manager = activity.getSystemService(NotificationManager.class);
	}

	/**
	 * Pairs consecutive arguments as key then value, e.g. ("id","4","type","news") gives id=4 and
	 * type=news; an odd count throws on the last key.
	 */
	static NotificationExtras extras(String... keyValues) {
		NotificationExtras extras = new NotificationExtras();
		for (int i = 0; i < keyValues.length; i += 2) {
			extras.put(keyValues[i], keyValues[i + 1]);
		}
		return extras;
	}

	private void show(String... keyValues) {
		NotificationHelper.showNotification(extras(keyValues), listener);
	}

	private Notification shown(int id) {
		return shadowOf(manager).getNotification(id);
	}

	private int iconWidth(int id) {
		return shown(id).getLargeIcon().getBitmap().getWidth();
	}

	/**
	 * Encodes a blank size-by-size bitmap as PNG bytes, so the width of the decoded icon shows
	 * which source supplied it.
	 */
	private static byte[] png(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void releaseStopsTheLibraryUntilInitAgain() {
		// Destroying the activity runs NotificationHelper.release, after which show fails until
		// init is called again.
		controller.destroy();
		show("type", "news", "id", "1");
		assertEquals(Arrays.asList("-1 Notification初始化失败！ []"), results);
		NotificationHelper.init(activity);
		show("type", "news", "id", "1");
		assertEquals(1, shadowOf(manager).size());
	}

	@Test
	public void showBuildsTheNotificationFromItsExtras() {
		// Turning off click cancel, swipe cancel and isSingle leaves only FLAG_ONGOING_EVENT among
		// the three checked flags; with no largeIcon given, a 48-pixel icon is shown.
		show("type", "download", "id", "4", "contentTitle", "T", "contentText", "X", "progress", "40",
				"canClickCancel", "false", "canSwipeCancel", "false", "isSingle", "false");
		Notification n = shown(4);
		assertEquals("download", manager.getNotificationChannel(n.getChannelId()).getName());
		assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("X", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		int flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & flags);
		assertEquals(48, iconWidth(4));

		// With the three booleans unset, the flags come out as AUTO_CANCEL plus ONLY_ALERT_ONCE.
		// progressBarStyle 1 makes the bar indeterminate, and a largeIcon value that names no
		// readable image leaves no large icon and reports no error.
		show("type", "download", "id", "5", "progress", "40", "progressBarStyle", "1", "largeIcon", "unwanted");
		n = shown(5);
		assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
		assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE, n.flags & flags);
		assertNull(n.getLargeIcon());
		assertTrue(results.isEmpty());
	}

	@Test
	public void largeIconComesFromUrlCacheAndFiles() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from an empty cache
		byte[] png = png(5);
		// Port 0 lets the system pick a free local port, which is read back below to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
		try {
			show("type", "news", "id", "1", "largeIcon", url);
		} finally {
			server.stop(0);
		}
		// The server is already stopped, yet id 2 still gets the 5-pixel icon, so the first
		// download was kept and reused for the same URL.
		show("type", "news", "id", "2", "largeIcon", url);
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "a.png"))) {
			out.write(png(7));
		}
		try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "b.png"))) {
			out.write(png(9));
		}
		// The internal/ prefix resolves against getFilesDir and external/ against
		// getExternalFilesDir, as the 7-pixel and 9-pixel widths show.
		show("type", "news", "id", "3", "largeIcon", "internal/a.png");
		show("type", "news", "id", "4", "largeIcon", "external/b.png");
		assertEquals(Arrays.asList(5, 5, 7, 9), Arrays.asList(iconWidth(1), iconWidth(2), iconWidth(3), iconWidth(4)));
	}

	@Test
	public void updateMergesIntoTheShownNotification() throws Exception {
		show("type", "news", "id", "6", "contentTitle", "T", "contentText", "X");
		// An update sooner than 500 ms after the show is refused with a -1 callback.
		NotificationHelper.updateNotification(extras("id", "6", "contentText", "Y"), listener);
		assertEquals(Arrays.asList("-1 调用间隔小于500ms,间隔太短 []"), results);
		// Waiting 510 ms clears the 500 ms gap. The accepted update replaces only contentText,
		// keeps the earlier title and sends nothing to the listener.
		Thread.sleep(510);
		NotificationHelper.updateNotification(extras("id", "6", "contentText", "Y"), listener);
		assertEquals("T", shown(6).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Y", shown(6).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, results.size());
	}

	@Test
	public void cancelRemovesTheNotification() {
		show("type", "news", "id", "8");
		NotificationHelper.cancelNotification(extras("id", "8"), listener);
		assertNull(shown(8));
		assertEquals(Arrays.asList("1 通知已移除 []"), results);
	}

	@Test
	public void errorsReachTheListener() {
		// Null extras, a missing type and an unknown id for update or cancel each end in one -1
		// callback, and nothing is posted.
		NotificationHelper.showNotification(null, listener);
		show("id", "1");
		NotificationHelper.updateNotification(extras("id", "9"), listener);
		NotificationHelper.cancelNotification(extras("id", "9"), listener);
		assertEquals(Arrays.asList("-1 NotificationParam为空！ []", "-1 未设置通知类别 []",
				"-1 不存在id为9的通知栏，请先调用showNotification []",
				"-1 不存在id为9的通知栏，请先调用showNotification []"), results);
		assertEquals(0, shadowOf(manager).size());
	}

	/**
	 * Shows id 7 with the given click type, fires its content intent and runs the queued
	 * main-thread work. It returns the activity that was started, or null if none was.
	 */
	private Intent click(String type, String value) throws Exception {
		show("type", "news", "id", "7", "contentTitle", "T", "contentText", "X",
				"clickEventType", type, "clickEventValue", value);
		shown(7).contentIntent.send();
		shadowOf(getMainLooper()).idle();
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void clicksAndDeletesReachTheListenerAndRunTheClickType() throws Exception {
		// With a listener set here, clicks and deletes arrive as callbacks carrying id, title,
		// text and eventType, which is 1 for a click and 0 for removal.
		NotificationHelper.setListener(null, listener);
		NotificationHelper.setInstaller(() -> results.add("install"));
		// openWeb starts an activity whose data is the clickEventValue URL.
		assertEquals("https://example.test/", click("openWeb", "https://example.test/").getDataString());
		shown(7).deleteIntent.send();
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("1 通知栏被点击 [id=7, contentTitle=T, contentText=X, eventType=1]",
				"1 通知栏已移除 [id=7, contentTitle=T, contentText=X, eventType=0]"), results);

		// An empty or unknown click type opens AppActivity. doNothing opens nothing, and
		// installApk opens nothing but runs the installer set above.
		assertEquals(AppActivity.class.getName(), click("", null).getComponent().getClassName());
		assertEquals(AppActivity.class.getName(), click("other", null).getComponent().getClassName());
		assertNull(click("doNothing", null));
		results.clear();
		assertNull(click("installApk", null));
		assertEquals("install", results.get(0));
	}
}
