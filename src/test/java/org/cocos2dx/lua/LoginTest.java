/*
 * Robolectric tests for Login, the static bridge between the Lua game, the platform SDK and the
 * activity. The SDK singleton records each call as a list and exposes its listeners, a
 * supported-feature set and a paid flag. Cocos2dxLuaJavaBridge.calls records each function and
 * value sent to Lua. Every test first resets that shared static state and then launches
 * AppActivity, which hands itself to Login and, with no extra features supported, makes three SDK
 * calls at start, so later calls begin at index 3. Tests then fire SDK listeners by hand and check
 * what reaches Lua.
 */
package org.cocos2dx.lua;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final SsjjFNSDK sdk = SsjjFNSDK.getInstance();
	private AppActivity activity;

	@Before
	public void start() {
		// The SDK, the bridge, FNInfo and Login.context are all static and outlive a test, so each
		// is reset here; fnPid 7 becomes the channel in the login strings below.
		sdk.calls.clear();
		sdk.supported.clear();
		sdk.paid = false;
		Cocos2dxLuaJavaBridge.calls.clear();
		FNInfo.fnPid = "7";
		FNInfo.rawFnPid = null;
		FNInfo.syChannel = null;
		Login.context = null;
	}

	private AppActivity launch() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		return activity;
	}

	/**
	 * Compares only the latest call sent to Lua, as {function, value}.
	 */
	private static void assertLua(String function, String value) {
		List<String[]> calls = Cocos2dxLuaJavaBridge.calls;
		assertArrayEquals(new String[] {function, value}, calls.get(calls.size() - 1));
	}

	private static SsjjFNParams params(String... keyValues) {
		SsjjFNParams params = new SsjjFNParams();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.add(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** Runs the action, which must end in System.exit, with the exit trapped. */
	private static void assertExits(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		// checkPermission is emptied so that restoring the old manager and other checks still
		// pass. checkExit throws instead, so System.exit unwinds back here as a SecurityException
		// whose message carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException expected) {
			// Only status 0 counts as the expected exit.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally so a failing action cannot leave exits blocked for later tests.
			System.setSecurityManager(old);
		}
	}

	private static SsjjFNUser user() {
		SsjjFNUser user = new SsjjFNUser();
		user.uid = "42";
		user.name = "Tom";
		user.ext = "abc";
		return user;
	}

	@Test
	public void sdkStartRegistersListenersAndForwardsScreenChanges() {
		launch();
		// Start-up registers the screen-change listener and then queries multi-window mode, after
		// init at index 0.
		assertEquals(Arrays.asList("invoke", "setCallBackScreenChangedListener", null), sdk.calls.get(1));
		assertEquals(Arrays.asList("invoke", "isInMultiWindowMode", null), sdk.calls.get(2));
		// Null params send nothing to Lua; width and height params arrive joined as "1080,2340".
		sdk.invokeListeners.get("setCallBackScreenChangedListener").onCallback(0, "", null);
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
		sdk.invokeListeners.get("setCallBackScreenChangedListener")
				.onCallback(0, "", params("widthPixels", "1080", "heightPixels", "2340"));
		assertLua("javacallLuaChangeScreen", "1080,2340");

		// Cancelling a normal update keeps the game running; cancelling a forced update finishes
		// the activity and exits with status 0.
		sdk.updateListener.onCancelNormalUpdate();
		assertFalse(activity.isFinishing());
		assertExits(() -> sdk.updateListener.onCancelForceUpdate());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void platform318KeepsItsFirstActivity() {
		launch();
		AppActivity second = launch();
		// A second launch replaces Login.context, but once rawFnPid is 318 a further launch leaves
		// the existing context in place.
		assertSame(second, Login.context);
		FNInfo.rawFnPid = "318";
		launch();
		assertSame(second, Login.context);
	}

	@Test
	public void loginReachesLuaWithUserAndChannel() {
		launch();
		// The first click starts the SDK login. After success, Lua receives uid, name and the
		// fnPid channel followed by ___ and the user's ext, and later clicks return that same
		// string.
		Login.onLoginButtonClicked();
		assertEquals(Arrays.asList("login"), sdk.calls.get(sdk.calls.size() - 1));
		sdk.userListener.onLoginSucceed(user());
		assertLua("javacallLuaLoginSuccessFN", "{'uid':'42','name':'Tom','channel':'7'}___abc");
		assertEquals("{'uid':'42','name':'Tom','channel':'7'}___abc", Login.onLoginButtonClicked());
		assertEquals("{'isLogin':0,'isStart':1}", Login.onUserButtonClicked());
	}

	@Test
	public void switchUserPrefersSwitchThenLogout() {
		launch();
		// With neither switchUser nor logout supported, the button is hidden (0) and switchUser
		// makes no SDK call, leaving only the three start-up calls.
		assertEquals(0, Login.isShowSwitchUserBtn());
		Login.switchUser();
		assertEquals(3, sdk.calls.size());

		sdk.supported.add("logout");
		// Once logout is supported the button shows, and switchUser logs out, sets isSwitching and
		// tells Lua the user logged out.
		assertEquals(1, Login.isShowSwitchUserBtn());
		Login.switchUser();
		assertEquals(Arrays.asList("logout"), sdk.calls.get(3));
		assertTrue(Login.isSwitching);
		assertLua("javacallLuaLogOut", "{'isLogin':0,'isStart':1}");

		// With switchUser supported, both entry points call the SDK's switchUser, and onSwitchUser
		// reports the new user to Lua as a login.
		sdk.supported.add("switchUser");
		Login.switchUser();
		Login.onSwitchAccountButtonClicked();
		assertEquals(Arrays.asList("switchUser"), sdk.calls.get(4));
		assertEquals(Arrays.asList("switchUser"), sdk.calls.get(5));
		sdk.userListener.onSwitchUser(user());
		assertLua("javacallLuaLoginSuccessFN", "{'uid':'42','name':'Tom','channel':'7'}___abc");

		// With no support left, the account button falls back to logout followed by login.
		sdk.supported.clear();
		Login.onSwitchAccountButtonClicked();
		assertEquals(Arrays.asList("logout"), sdk.calls.get(6));
		assertEquals(Arrays.asList("login"), sdk.calls.get(7));
	}

	@Test
	public void logoutReachesLua() {
		launch();
		// Logout goes to the SDK right after the start-up calls and sends Lua the logged-out
		// state.
		Login.onLogoutButtonClicked();
		assertEquals(Arrays.asList("logout"), sdk.calls.get(3));
		assertLua("javacallLuaLogOut", "{'isLogin':0,'isStart':1}");
	}

	/** An activity whose GL thread runs its tasks only when the test does. */
	public static class QueuedGLActivity extends AppActivity {
		final List<Runnable> glTasks = new ArrayList<>();

		@Override
		public void runOnGLThread(Runnable task) {
			glTasks.add(task);
		}
	}

	@Test
	public void payAnswersTwoUnpaidAndOneWhenPaidOnTheGLThread() {
		// Login.context comes from this activity's onCreate, so pay needs no launch() here.
		// Nothing reaches Lua until the queued GL task runs.
		QueuedGLActivity gl = Robolectric.buildActivity(QueuedGLActivity.class).setup().get();
		Login.onPayButtonClicked(10, "s1", "Gems", "mark1", "42", "desc", "6", "p1", "gem", "60", "Hero", "r1", "5");
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
		gl.glTasks.remove(0).run();
		// An unpaid result answers 2; after sdk.paid is set, the same purchase answers 1.
		assertLua("javacallLuaPayReturn", "2");
		// The product built from the arguments takes rate from the first, callbackInfo from the
		// fourth and productCount from the tenth.
		SsjjFNProduct product = (SsjjFNProduct) sdk.calls.get(3).get(1);
		assertEquals("mark1", product.callbackInfo);
		assertEquals(10, product.rate);
		assertEquals("60", product.productCount);

		sdk.paid = true;
		Login.onPayButtonClicked(10, "s1", "Gems", "mark1", "42", "desc", "6", "p1", "gem", "60", "Hero", "r1", "5");
		gl.glTasks.remove(0).run();
		assertLua("javacallLuaPayReturn", "1");
	}

	@Test
	public void gameOutConfirmsLocallyThenExits() {
		launch();
		// Without a platform exit dialog, GameOut shows a local AlertDialog, and its negative
		// button keeps the game running.
		Login.GameOut();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		Login.GameOut();
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's exit happens only once the main looper runs, so idling the looper
		// is the step that must exit.
		assertExits(() -> shadowOf(getMainLooper()).idle());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameOutUsesThePlatformDialog() {
		launch();
		// When the platform offers an exit dialog, its cancel keeps the game running, and its exit
		// finishes the activity and exits with status 0.
		sdk.supported.add("showPlatformExitDialog");
		Login.GameOut();
		sdk.exitDialogListener.onCancel();
		assertFalse(activity.isFinishing());
		assertExits(() -> sdk.exitDialogListener.onExit());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dataReportsReachTheSdkInOrder() {
		launch();
		Login.countSdkData("42", "Tom", "r1", "Hero", "5", "s1", "Server");
		Login.countSdkDataRole("42", "Tom", "r1", "Hero", "5", "s1", "Server");
		Login.countSdkDataLevel("6", "s1");
		Login.setOauthData("wx1");
		Login.sendUseCode("42", "GIFT", "r1", "Hero", "5", "s1", "Server");
		// Skips the three start-up calls; the five report methods then produce seven SDK calls in
		// this order.
		List<List<Object>> calls = sdk.calls.subList(3, sdk.calls.size());
		assertEquals(Arrays.asList("logLoginFinish", "42"), calls.get(0));
		assertEquals(Arrays.asList("logSelectServer", "5", "Tom", "s1"), calls.get(1));
		assertEquals(Arrays.asList("logEnterGame", "r1", "Hero", "5", "s1", "Server"), calls.get(2));
		assertEquals(Arrays.asList("logCreateRole", "r1", "Hero", "s1", "Server"), calls.get(3));
		assertEquals(Arrays.asList("logRoleLevel", "6", "s1"), calls.get(4));
		assertEquals(Arrays.asList("setOauthData", "wx1"), calls.get(5));
		// The gift code goes through a generic call whose name is at index 1 and whose params,
		// including giftCode and serverName, are at index 2.
		assertEquals("logGiftCodeActive", calls.get(6).get(1));
		SsjjFNParams params = (SsjjFNParams) calls.get(6).get(2);
		assertEquals("GIFT", params.get("giftCode"));
		assertEquals("Server", params.get("serverName"));
	}

	@Test
	public void liveRoomsOpenOnlyWhenSupported() {
		launch();
		// The live-room entry is shown as "1" only when the SDK supports the room list, and
		// openZhibo makes no call until then.
		assertEquals("0", Login.isShowZhibo());
		Login.openZhibo();
		assertEquals(3, sdk.calls.size());
		sdk.supported.add("chushoutv_getOnlineRoomListWithUI");
		assertEquals("1", Login.isShowZhibo());
		Login.openZhibo();
		assertEquals("chushoutv_getOnlineRoomListWithUI", sdk.calls.get(3).get(1));
	}

	@Test
	public void channelComesFromFnInfo() {
		launch();
		FNInfo.syChannel = "sy9";
		// getPid reads fnPid, getSyChannel reads syChannel, and the YYB check looks for rawFnPid
		// 318.
		assertEquals("7", Login.getPid());
		assertEquals("sy9", Login.getSyChannel());
		assertFalse(Login.isYYBPlatform());
		FNInfo.rawFnPid = "318";
		assertTrue(Login.isYYBPlatform());
	}

	@Test
	public void gamepadEventsReachLua() {
		// handshank must be supported before launch so that the gamepad listeners are registered
		// at start-up.
		sdk.supported.add("handshank");
		launch();
		// A button down event reaches Lua as key BUTTON_A with step 1.
		sdk.invokeListeners.get("handshank_setButtonEventListener")
				.onCallback(0, "", params("KEY_EVENT", "event_down", "KEY_NAME", "BUTTON_A", "PRESSURE", "1"));
		assertLua("javacallLuaYaoGanAnJianReceive", "key:BUTTON_A,step:1");
		// An up event without PRESSURE and one with callback code 1 both send nothing, so only one
		// Lua call exists.
		sdk.invokeListeners.get("handshank_setButtonEventListener")
				.onCallback(0, "", params("KEY_EVENT", "EVENT_UP", "KEY_NAME", "BUTTON_B"));
		sdk.invokeListeners.get("handshank_setButtonEventListener")
				.onCallback(1, "", params("KEY_EVENT", "EVENT_UP", "KEY_NAME", "BUTTON_B", "PRESSURE", "1"));
		assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());

		// A pad up event is sent as step 2.
		sdk.invokeListeners.get("handshank_setPadEventListener")
				.onCallback(0, "", params("KEY_EVENT", "EVENT_UP", "KEY_NAME", "PAD_LEFT"));
		assertLua("javacallLuaYaoGanAnJianReceive", "key:PAD_LEFT,step:2");
		// Stick axes are sent as numbers, so a Y of "-1" arrives as -1.0.
		sdk.invokeListeners.get("handshank_setStickEventListener")
				.onCallback(0, "", params("KEY_NAME", "STICK_L", "X", "0.5", "Y", "-1"));
		assertLua("javacallLuaYaoGanReceive", "key:STICK_L,x:0.5,y:-1.0");
	}
}
