/*
 * Bridges the game's Lua scripts and the SsjjFNSDK channel SDK on Android. setContext must run
 * first: it stores the activity and initializes the SDK. Only after a successful init does it
 * register the user, screen-change, multi-window and update listeners; separately, it wires
 * gamepad listeners when the SDK reports "handshank" support. SDK callbacks are posted to the GL
 * thread and forwarded as strings to named Lua global functions. The static entry points that Lua
 * calls post SDK UI work (login, logout, switch, pay, exit) to the UI thread. Entry points that
 * use context rely on setContext having run, since context starts out null.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.ShareSDKUtils;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Login {
	/**
	 * Last login-state string, shared across threads. It is written by the login, switch and
	 * logout callbacks and by onUserButtonClicked, and it is returned by onLoginButtonClicked.
	 */
	private static String strLogin;
	/**
	 * Activity used for every SDK call and every thread hop below; it stays null until setContext
	 * runs.
	 */
	static Cocos2dxActivity context;
	public static BroadcastReceiver mReceiver;
	public static final String LOCAL_ACTION = "com.tencent.ysdkdemo";

	/**
	 * Set to true by switchUser when it falls back to logout because switching is not supported.
	 */
	public static boolean isSwitching = false;
	public static ProgressDialog mAutoLoginWaitingDlg;
	public static final String TAG = "qqLogin:";

	/**
	 * Key names and event values used in the SDK gamepad callbacks. The handlers read KEY_EVENT,
	 * KEY_NAME, KEY_PRESSURE, KEY_X and KEY_Y, and compare event names case-insensitively against
	 * EVENT_UP and EVENT_DOWN.
	 */
	public class KeyName {

		public static final String KEY_NAME = "KEY_NAME";
		public static final String KEY_EVENT = "KEY_EVENT";
		public static final String KEY_X = "X";
		public static final String KEY_Y = "Y";
		public static final String KEY_PRESSURE = "PRESSURE";
		public static final String BUTTON_A = "BUTTON_A";
		public static final String BUTTON_B = "BUTTON_B";
		public static final String BUTTON_X = "BUTTON_X";
		public static final String BUTTON_Y = "BUTTON_Y";
		public static final String BUTTON_L1 = "BUTTON_L1";
		public static final String BUTTON_L2 = "BUTTON_L2";
		public static final String BUTTON_R1 = "BUTTON_R1";
		public static final String BUTTON_R2 = "BUTTON_R2";
		public static final String BUTTON_START = "BUTTON_START";
		public static final String BUTTON_SELECT = "BUTTON_SELECT";
		public static final String BUTTON_BACK = "BUTTON_BACK";
		public static final String BUTTON_HOME = "BUTTON_HOME";
		public static final String BUTTON_HELP = "BUTTON_HELP";
		public static final String PAD_LEFT = "PAD_LEFT";
		public static final String PAD_RIGHT = "PAD_RIGHT";
		public static final String PAD_UP = "PAD_UP";
		public static final String PAD_DOWN = "PAD_DOWN";
		public static final String STICK_THUMB_L = "STICK_THUMB_L";
		public static final String STICK_THUMB_R = "STICK_THUMB_R";
		public static final String STICK_L = "STICK_L";
		public static final String STICK_R = "STICK_R";
		public static final String UNKNOWN = "UNKNOWN";
		public static final String EVENT_DOWN = "EVENT_DOWN";
		public static final String EVENT_UP = "EVENT_UP";
		public static final String EVENT_PRESS = "EVENT_PRESS";
	}

	/**
	 * True only when the raw pid equals "318". Any exception from the lookup, including a null
	 * pid, leaves the result false.
	 */
	public static boolean isYYBPlatform(){
		boolean ret = false;
		try{
			ret = FNInfo.getRawFNPid().equals("318");
		}catch(Exception e)
		{

		}
		return ret;
	}
	public static void setContext(Cocos2dxActivity c) {
		// The stored activity is replaced when none is stored yet or when the pid check is false.
		// On the pid-318 platform, a later call keeps the first activity, while init below still
		// receives the new one.
		if (context == null ||	 !isYYBPlatform()) {
			context = c;
		}

		// Every listener below is registered only inside onSucceed. On failure the SDK is only
		// logged, so no login, logout or update callbacks are installed.
		SsjjFNSDK.getInstance().init(c, new SsjjFNInitListener() {
			@Override
			public void onSucceed() {
				Log.d(TAG, "初始化成功");
				ShareSDKUtils.prepare();
				SsjjFNSDK.getInstance().setUserListener(new SsjjFNUserListener() {
					@Override
					public void onLoginSucceed(final SsjjFNUser user) {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								try{
									String channel = FNInfo.getFNPid();
									// Builds a single-quoted object followed by "___" and the
									// user's ext value. For example, uid 42, name bob, channel p1
									// and ext x give
									// "{'uid':'42','name':'bob','channel':'p1'}___x".
									strLogin = "{'uid':'" + user.uid + "'" + ",'name':'" + user.name + "','channel':'" + channel + "'}___" + user.ext;
									Log.d(TAG, "onLoginSucceed:" + strLogin);
									// Lua must be called on the GL thread, which is why the work
									// is posted with runOnGLThread. Any exception is caught and
									// only printed.
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaLoginSuccessFN",strLogin);
								}catch(Exception e){
									System.out.println("callLuaGlobalFunctionWithString-error");
								}
							}
						});
					}

					// Login failure, login cancel and logout exceptions send nothing to Lua.
					@Override
					public void onLoginFailed(String data) {

					}

					@Override
					public void onLoginCancel() {

					}

					@Override
					public void onSwitchUser(final SsjjFNUser user) {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								try{
									String channel = FNInfo.getFNPid();
									// A switched user is sent to the same Lua function, with the
									// same payload format, as a fresh login.
									strLogin = "{'uid':'" + user.uid + "'" + ",'name':'" + user.name + "','channel':'" + channel + "'}___" + user.ext;
									Log.d(TAG, "onSwitchUser:" + strLogin);
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaLoginSuccessFN",strLogin);
								}catch(Exception e){
									System.out.println("callLuaGlobalFunctionWithString-error");
								}
							}
						});
					}

					@Override
					public void onLogout() {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								try{
									// Tells Lua the player is logged out, using the same string
									// that onUserButtonClicked returns.
									strLogin = "{'isLogin':0,'isStart':1}";
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaLogOut",strLogin);
								}catch(Exception e){
									System.out.println("callLuaGlobalFunctionWithString-error");
								}
							}
						});
					}

					@Override
					public void onLogoutException(String s) {

					}
				});

				//原生旋转屏幕监听
				SsjjFNSDK.getInstance().invoke(context, "setCallBackScreenChangedListener", null, new SsjjFNListener() {
					@Override
					public void onCallback(int i, String s, final SsjjFNParams ssjjFNParams) {
						// Callbacks without params are ignored. Otherwise width and height are
						// forwarded as "width,height", for example "1080,2340".
						if (ssjjFNParams == null) {
							return;
						}
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								try{
									String width = ssjjFNParams.get("widthPixels");
									String height = ssjjFNParams.get("heightPixels");
									System.out.println(" cocos setCallBackScreenChangedListener-width:" + width + " ,height:" + height);
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaChangeScreen",width+","+height);
								}catch(Exception e){
									System.out.println("setCallBackScreenChangedListener invoke-error");
								}
							}
						});

					}
				});
				// The multi-window result is only printed. Codes 0 and 1 are logged, other codes
				// are ignored, and nothing reaches Lua.
				SsjjFNSDK.getInstance().invoke(context, "isInMultiWindowMode", null, new SsjjFNListener() {
					@Override
					public void onCallback(int code, String s, final SsjjFNParams ssjjFNParams) {
						System.out.println("cocos isInMultiWindowMode onCallback");
						if (ssjjFNParams != null) {
							String width = ssjjFNParams.get("widthPixels");
							String height = ssjjFNParams.get("heightPixels");
							if (code == 0) {//非分屏模式
								System.out.println(" cocos isInMultiWindowMode:0 width:" + width + " ,height:" + height);
							}else if(code == 1){//分屏模式
								System.out.println(" cocos isInMultiWindowMode:1 width:" + width + " ,height:" + height);
							}
						}
					}
				});


				// Of all the update outcomes, only cancelling a forced update acts: it calls
				// gameOut2, which ends the process.
				SsjjFNSDK.getInstance().checkAndUpdateVersion(context, new SsjjFNUpdateListener() {
					@Override
					public void onForceUpdateLoading() {
					}

					@Override
					public void onCancelForceUpdate() {

						gameOut2();
					}

					@Override
					public void onNotNewVersion() {
					}

					@Override
					public void onNormalUpdateLoading() {
					}

					@Override
					public void onNetWorkError() {
					}

					@Override
					public void onException(String s) {
					}

					@Override
					public void onCheckVersionFailure() {
					}

					@Override
					public void onCancelNormalUpdate() {
					}

					@Override
					public void onNotSDCard() {
					}
				});
			}

			@Override
			public void onFailed(String s) {
				Log.d(TAG, "初始化失败");
			}
		});

		//手柄相关数据接收设置
		isSurportHandshank = SsjjFNSDK.getInstance().isSurportFunc("handshank");
		System.out.println("D/cocos2d-x isSurportHandshank");

		// This check runs right after init is called, without waiting for onSucceed. The gamepad
		// listeners are installed only when the SDK reports "handshank" support.
		if (isSurportHandshank) {
			System.out.println("D/cocos2d-x 手柄监听开启");

			//按键事件监听
			SsjjFNParams params = new SsjjFNParams();
			// A single empty params object is shared by all three gamepad invocations.
			SsjjFNSDK.getInstance().invoke(
					context, "handshank_setButtonEventListener", params, new SsjjFNListener() {
						@Override
						public void onCallback(int code, String s, final SsjjFNParams data) {
							System.out.println("D/cocos2d-x 手柄监听返回 code:"+code+",msg:"+s);
							// Only code 0 is forwarded. EVENT_DOWN becomes step 1 and EVENT_UP
							// becomes step 2, for example "key:BUTTON_A,step:1"; EVENT_PRESS sends
							// nothing. A missing or non-numeric pressure makes parseFloat throw,
							// and the event is then dropped in the catch.
							if (code == 0)
							{
								context.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										try{
											String eventName                = data.get(KeyName.KEY_EVENT);
											String keyName                  = data.get(KeyName.KEY_NAME);
											float pressure = Float.parseFloat(data.get(KeyName.KEY_PRESSURE));
											if (eventName.equalsIgnoreCase(KeyName.EVENT_UP)) {// 按键松开
												System.out.println("D/cocos2d-x handshank_setButtonEventListener-EVENT_UP-key:"+keyName+",step:2");
												Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaYaoGanAnJianReceive","key:"+keyName+",step:2");
											} else if (eventName.equalsIgnoreCase(KeyName.EVENT_DOWN)) {// 按键下压
												System.out.println("D/cocos2d-x handshank_setButtonEventListener-EVENT_DOWN-key:"+keyName+",step:1");
												Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaYaoGanAnJianReceive","key:"+keyName+",step:1");
											} else if (eventName.equalsIgnoreCase(KeyName.EVENT_PRESS)) {// 键是按下的
											}
										}catch(Exception e){
											System.out.println("yaogan invoke-error");
										}
									}
								});
							}
						}
					});
			SsjjFNSDK.getInstance().invoke(
					context, "handshank_setPadEventListener", params, new SsjjFNListener() {
						@Override
						public void onCallback(final int code, String msg, final SsjjFNParams data) {
							// Unlike the button listener, every callback is posted to the GL
							// thread, and code 0 is checked there. Non-zero codes do nothing.
							context.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									try{
										if (code == 0)
										{
											String keyName                  = data.get(KeyName.KEY_NAME);

											String eventName                = data.get(KeyName.KEY_EVENT);
											if (eventName.equalsIgnoreCase(KeyName.EVENT_UP)) {// 按键松开
												System.out.println(" D/cocos2d-x handshank_setPadEventListener-EVENT_UP-key:"+keyName+",step:2");
												Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaYaoGanAnJianReceive","key:"+keyName+",step:2");
											} else if (eventName.equalsIgnoreCase(KeyName.EVENT_DOWN)) {// 按键下压
												System.out.println("D/cocos2d-x handshank_setPadEventListener-EVENT_DOWN-key:"+keyName+",step:1");
												Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaYaoGanAnJianReceive","key:"+keyName+",step:1");
											}
										}
									}catch(Exception e){
										System.out.println("yaogan invoke-error");
									}
								}
							});
						}
					});
			SsjjFNSDK.getInstance().invoke(
					context, "handshank_setStickEventListener", params, new SsjjFNListener() {
						@Override
						public void onCallback(int code, String s, final SsjjFNParams ssjjFNParams) {
							if (code == 0)
							{
								context.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										try{
											// Missing or non-numeric coordinates throw and drop
											// the event. Parsed values are sent back reformatted
											// as floats, for example "key:STICK_L,x:0.5,y:-1.0".
											float x = Float.parseFloat(ssjjFNParams.get(KeyName.KEY_X));
											float y = Float.parseFloat(ssjjFNParams.get(KeyName.KEY_Y));
											String keyName = ssjjFNParams.get(KeyName.KEY_NAME);
											System.out.println("D/cocos2d-x javacallLuaYaoGanReceive-key:"+keyName+",x:"+x+",y:"+y);
											Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaYaoGanReceive","key:"+keyName+",x:"+x+",y:"+y);
										}catch(Exception e){
											System.out.println("yaogan invoke-error");
										}
									}
								});
							}
						}
					});
		}

	}

	/*判断是否包含方法*/
	private static boolean isSurportHandshank = false;

	/**
	 * Prefers the SDK's native user switch. Otherwise it logs out and marks isSwitching. If
	 * neither function is supported, it does nothing.
	 */
	public static void switchUser() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser)) {
					SsjjFNSDK.getInstance().switchUser(context);
				} else if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_logout)) {
					SsjjFNSDK.getInstance().logout(context);
					isSwitching = true;
				}
			}
		});
	}

	/**
	 * Returns "1" or "0" as a string for Lua, depending on whether the SDK supports the same
	 * function key that openZhibo invokes.
	 */
	public static String isShowZhibo()
	{
		String key ="chushoutv_getOnlineRoomListWithUI";
		if (SsjjFNSDK.getInstance().isSurportFunc(key))
		{
			return "1";
		}
		return "0";
	}

	/**
	 * Packs the seven values under fixed keys and invokes "logGiftCodeActive". The callback's
	 * result is ignored.
	 */
	public static void sendUseCode(final String uid, final String giftCode, final String roleId, final String roleName, final String roleLevel, final String serverId, final String serverName)
	{
		Log.d(TAG,"sendUseCode---uid:"+uid+",giftCode:"+giftCode+",roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName"+serverName);

		SsjjFNParams params = new SsjjFNParams();
		params.add("uid", uid);
		params.add("roleId", roleId);
		params.add("roleName", roleName);
		params.add("roleLevel", roleLevel);
		params.add("serverId", serverId);
		params.add("serverName", serverName);
		params.add("giftCode", giftCode);

		SsjjFNSDK.getInstance().invoke(context,  "logGiftCodeActive", params,new SsjjFNListener() {
			@Override
			public void onCallback(int code, String message, SsjjFNParams param) {

			}
		});
	}

	/**
	 * Does nothing when the SDK does not support the function key.
	 */
	public static void openZhibo() {
		String key ="chushoutv_getOnlineRoomListWithUI";
		if (SsjjFNSDK.getInstance().isSurportFunc(key))
		{
			Log.d(TAG, "打开直播");
			SsjjFNParams params = new SsjjFNParams();
			SsjjFNSDK.getInstance().invoke(context, key, params, new SsjjFNListener() {
				@Override
				public void onCallback(int code, String message, SsjjFNParams ssjjFNParams) {

				}
			});
		}
	}

	/**
	 * Reports three SDK events in this order: login finish, server selection and game entry. Note
	 * that logSelectServer receives roleLevel, userName and serverId.
	 */
	public static void countSdkData(final String uid,final String userName,final String roleId,final String roleName,final String roleLevel,final String serverId,final String serverName)
	{
		Log.d(TAG,"countSdkData---uid:"+uid+",userName:"+userName+",roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName"+serverName);
		SsjjFNSDK.getInstance().logLoginFinish(uid);

		SsjjFNSDK.getInstance().logSelectServer(roleLevel, userName, serverId);
		SsjjFNSDK.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, serverName);

	}
	/**
	 * Reports role creation with the role and server identifiers. uid, userName and roleLevel are
	 * only logged.
	 */
	public static void countSdkDataRole(final String uid,final String userName,final String roleId,final String roleName,final String roleLevel,final String serverId,final String serverName)
	{
		Log.d(TAG, "countSdkDataRole---uid:"+uid+",userName:"+userName+",roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName"+serverName);
		SsjjFNSDK.getInstance().logCreateRole(roleId, roleName, serverId, serverName);
	}
	/**
	 * Reports the role's new level for the given server.
	 */
	public static void countSdkDataLevel(final String roleLevel,final String serverId)
	{
		Log.d(TAG,"countSdkDataLevel---roleLevel:"+roleLevel+",serverId:"+serverId);
		SsjjFNSDK.getInstance().logRoleLevel(roleLevel, serverId);
	}
	public static void setServerId(final String serverId)
	{
	}

	/**
	 * Passes the value to the SDK with the stored activity.
	 */
	public static void setOauthData(final String wxOpenID)
	{
		SsjjFNSDK.getInstance().setOauthData(context, wxOpenID);
	}

	public static String getPid() {
		return FNInfo.getFNPid();
	}

	public static String getSyChannel() {
		// getSYChannel is called twice, once for the log and once for the return value.
		Log.d(TAG, "java getSyChannel()"+FNInfo.getSYChannel());
		return FNInfo.getSYChannel();
	}

	/**
	 * On the UI thread, uses the platform's exit dialog when supported and a local confirm dialog
	 * otherwise. Both confirm paths lead to gameOut2, and both cancel paths only close the dialog.
	 */
	public static void GameOut() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				boolean has3rdExitDialog = SsjjFNSDK.getInstance().isSurportFunc(
						SsjjFNTag.FUNC_showPlatformExitDialog);
				if (has3rdExitDialog) {
					SsjjFNSDK.getInstance().showPlatformExitDialog(new SsjjFNExitDialogListener() {
						@Override
						public void onExit() {
							gameOut2();
						}

						@Override
						public void onCancel() {
						}
					});
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("确定退出吗？");
					builder.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									gameOut2();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
		});


	}

	/**
	 * Asks the SDK to exit. Only when it reports completion does the code finish the activity and
	 * end the process with System.exit(0).
	 */
	public static void gameOut2() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 点击退出
				SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() {
					@Override
					public void onCompleted() {
						// 退出游戏
						context.finish();
						System.exit(0);
					}
				});
			}
		});
	}

	/**
	 * Always returns the logged-out string, and overwrites strLogin with it.
	 */
	public static String onUserButtonClicked() {
		// 判断是否登录状态，0为未登录，1为已登录
		strLogin = "{'isLogin':0,'isStart':1}";
		return strLogin;
	}

	private static int step = 0;

	/**
	 * The login is posted to the UI thread, so this returns before it happens. The return value is
	 * whatever strLogin held before: null if nothing has written it yet, otherwise an earlier
	 * login or logout string. The new result reaches Lua later through javacallLuaLoginSuccessFN.
	 */
	public static String onLoginButtonClicked() {
		step = 1;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjFNSDK.getInstance().login(context);

			}
		});
		return strLogin;
	}

	/**
	 * Unlike switchUser, the fallback here runs logout and then login right away, without checking
	 * logout support or setting isSwitching.
	 */
	public static void onSwitchAccountButtonClicked() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSupportSwitchUser = SsjjFNSDK.getInstance().isSurportFunc(
						SsjjFNTag.FUNC_switchUser);
				if (isSupportSwitchUser) {
					SsjjFNSDK.getInstance().switchUser(context);
				} else {
					SsjjFNSDK.getInstance().logout(context);
					SsjjFNSDK.getInstance().login(context);
				}
			}
		});
	}

	private void showExitDialog() {

	}

	/**
	 * Lua learns of the logout through the onLogout listener registered in setContext, if the SDK
	 * invokes it.
	 */
	public static void onLogoutButtonClicked() {
		Log.d(TAG, "Logout Button Clicked...");
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjFNSDK.getInstance().logout(context);
			}
		});
	}

	/**
	 * Returns 1 when either switching or logout is supported, which matches the two branches
	 * switchUser can take; otherwise it returns 0.
	 */
	public static int isShowSwitchUserBtn() {
		boolean isShow = false;
		if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser)) {
			isShow = true;
		} else if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_logout)) {
			isShow = true;
		}
		return isShow?1:0;
	}



	/**
	 * Copies the arguments into a product on the calling thread; mark becomes callbackInfo, desc
	 * becomes productDesc, num becomes productCount and id becomes productId. The payment itself
	 * is then started on the UI thread.
	 */
	public static void onPayButtonClicked(int rate, String serverId, String productName, String mark, String uid, String desc, String price, String id, String coinName, String num,String roleName,String roleId,String level) {
		Log.d(TAG, "Pay Button Clicked...");

		final SsjjFNProduct info = new SsjjFNProduct();
		info.uid = uid;
		info.productName = productName;
		info.productDesc = desc;
		info.price = price;
		info.productCount = num;
		info.rate = rate;
		info.productId = id;
		info.coinName = coinName;
		info.callbackInfo = mark;
		info.serverId = serverId;
		info.roleName = roleName;
		info.roleId = roleId;
		info.level = level;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The result goes to Lua on the GL thread as "1" on success and "2" on failure. A
				// cancel sends nothing.
				SsjjFNSDK.getInstance().pay(context, info, new SsjjFNPayListener() {
					@Override
					public void onSucceed() {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaPayReturn", "1");
							}
						});
					}

					@Override
					public void onFailed(String errorMsg) {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaPayReturn", "2");
							}
						});
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
	}
}
