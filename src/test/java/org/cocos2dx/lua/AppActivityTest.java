/*
 * Checks that launching AppActivity sets up the platform SDK and ShareSDK and leaves
 * NotificationHelper ready to post.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import cn.sharesdk.ShareSDKUtils;
import com.lanvelor.common.notification.NotificationHelper;
import com.lanvelor.common.notification.param.NotificationExtras;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startInitsTheSdkAndTheNotificationLibrary() {
		// The SDK is a process-wide singleton that records its calls, so its log is cleared before
		// launching.
		SsjjFNSDK.getInstance().calls.clear();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The first recorded call is init with the activity itself.
		assertEquals(Arrays.asList("init", activity), SsjjFNSDK.getInstance().calls.get(0));
		assertTrue(ShareSDKUtils.prepared);

		NotificationExtras extras = new NotificationExtras();
		extras.put("type", "news");
		extras.put("id", "3");
		extras.put("contentTitle", "Hello");
		// A null listener is accepted; the posted notification is then found by id 3 under the
		// standard title extra.
		NotificationHelper.showNotification(extras, null);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertEquals("Hello", shadowOf(manager).getNotification(3).extras.getString("android.title"));
	}
}
