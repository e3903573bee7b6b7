/*
 * Robolectric tests for NetworkMonitor's one-shot check, its live callback and its availability
 * queries. Each test launches AppActivity and then drives the shadow ConnectivityManager.
 * networks() sets the active, wifi and mobile infos that checkNetworkState reads, and the
 * registered NetworkCallback is fed capability changes directly. The listener turns each callback
 * into a "code msg extras" string, so a whole sequence can be asserted at once. networkState -1,
 * 1, 2 and 3 stand for no network, wifi, mobile data and other.
 */
package com.lanvelor.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.lanvelor.common.notification.param.NotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
	private final List<String> results = new ArrayList<>();
	/**
	 * Every callback is appended in arrival order, so each assertion checks both the content and
	 * the order of the reports.
	 */
	private final NotificationListener listener = (code, msg, extras) -> results.add(code + " " + msg + " " + extras);
	private AppActivity activity;
	private ShadowConnectivityManager connectivity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
	}

	/** An available network of the type, connected or not. */
	private static NetworkInfo info(int type, boolean connected) {
		// Builds an available info of the given type whose detailed and plain states are both
		// CONNECTED or both DISCONNECTED.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/**
	 * The active info decides the reported kind; the per-type infos serve the wifi and mobile
	 * availability queries.
	 */
	private void networks(NetworkInfo active, NetworkInfo wifi, NetworkInfo mobile) {
		connectivity.setActiveNetworkInfo(active);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
	}

	@Test
	public void checkReportsTheKindOfNetwork() {
		NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, true);
		NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, true);
		// With no active network the check reports none (-1), even though the wifi and mobile
		// infos are both connected.
		networks(null, wifi, mobile);
		NetworkMonitor.checkNetworkState(listener);
		networks(wifi, wifi, mobile);
		NetworkMonitor.checkNetworkState(listener);
		// The active network is mobile while wifi is disconnected, so the check reports data (2).
		networks(mobile, info(ConnectivityManager.TYPE_WIFI, false), mobile);
		NetworkMonitor.checkNetworkState(listener);
		// An active ethernet network with no wifi or mobile info falls into other (3).
		networks(info(ConnectivityManager.TYPE_ETHERNET, true), null, null);
		NetworkMonitor.checkNetworkState(listener);
		// After init(null) the check cannot run and answers -1 with empty extras instead of a
		// network state.
		NetworkMonitor.init(null);
		NetworkMonitor.checkNetworkState(listener);
		assertEquals(Arrays.asList("1 当前无网络 [networkState=-1]", "1 当前使用wifi网络 [networkState=1]",
				"1 当前使用数据 [networkState=2]", "1 当前使用其他网络或无法判断网络状态 [networkState=3]",
				"-1 初始化失败！ []"), results);
	}

	/**
	 * A capabilities object with one transport, marked VALIDATED only when asked.
	 */
	private static NetworkCapabilities capabilities(int transport, boolean validated) {
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addTransportType(transport);
		if (validated) {
			shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		}
		return capabilities;
	}

	@Test
	public void listenReportsLossAndEachChangeOnce() {
		NetworkMonitor.listenNetworkState(listener);
		// listenNetworkState registers exactly one callback with the shadow manager, and the test
		// calls it directly.
		ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();
		Network network = ShadowNetwork.newInstance(1);
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, true));
		// The repeated validated wifi change is dropped, so wifi is reported only once.
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, true));
		// Unvalidated cellular is ignored; only the validated change after it reports data.
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, false));
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, true));
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_ETHERNET, true));
		// Losing the network reports -1, which closes the expected list of four reports.
		callback.onLost(network);
		assertEquals(Arrays.asList("1 wifi网络已连接 [networkState=1]", "1 数据流量已连接 [networkState=2]",
				"1 其他网络已连接 [networkState=3]", "1 网络已断开 [networkState=-1]"), results);
	}

	@Test
	public void availabilityFollowsTheNetworkInfos() {
		networks(info(ConnectivityManager.TYPE_MOBILE, true), info(ConnectivityManager.TYPE_WIFI, false),
				info(ConnectivityManager.TYPE_MOBILE, true));
		assertTrue(NetworkMonitor.isNetworkAvailable(activity));
		assertFalse(NetworkMonitor.isWifiAvailable(activity));
		assertTrue(NetworkMonitor.isMobileAvailable(activity));
		// A null context gives false instead of throwing.
		assertFalse(NetworkMonitor.isNetworkAvailable(null));
	}
}
