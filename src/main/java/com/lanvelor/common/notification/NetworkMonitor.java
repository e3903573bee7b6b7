/*
 * Reports the device's network connection to a NotificationListener, either once on request or
 * each time it changes. init must run first (NotificationHelper.init does this), because both
 * public entry points report failure with code -1 while appContext is null. checkNetworkState
 * answers once by checking in order: any active network, then Wi-Fi, then mobile.
 * listenNetworkState registers a NetworkStateCallback that pushes changes as they happen. Results
 * use callback code 1 and carry a "networkState" extra: -1 for no network, 1 for Wi-Fi, 2 for
 * mobile data and 3 for anything else.
 */
package com.lanvelor.common.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.lanvelor.common.notification.param.NotificationExtras;
import com.lanvelor.common.notification.param.NotificationListener;

public class NetworkMonitor {
    /**
     * Shared by every method below; it stays null until init runs.
     */
    private static Context appContext;

    /**
     * 初始化所需数据
     *
     * @param context 全局context
     */
    public static void init(Context context) {
        appContext = context;
    }

    /**
     * 判断当前网络状态
     *
     * @param listener 结果回调
     */
    public static void checkNetworkState(NotificationListener listener) {
        // A new extras object is made for each call, so the listener never receives one it got
        // before.
        NotificationExtras notificationExtras = new NotificationExtras();
        // Without init there is no Context to reach ConnectivityManager, so the call reports
        // failure with code -1 and empty extras.
        if (appContext == null) {
            if (listener != null) {
                listener.onCallback(-1, "\u521d\u59cb\u5316\u5931\u8d25\uff01", notificationExtras);
            }
            return;
        }

        // Order matters: the availability check comes first, so Wi-Fi and mobile are only checked
        // when some network is active.
        if (!NetworkMonitor.isNetworkAvailable(appContext)) {
            if (listener != null) {
                notificationExtras.put("networkState", "" + -1);
                listener.onCallback(1, "\u5f53\u524d\u65e0\u7f51\u7edc", notificationExtras);
            }
            return;
        }

        // Wi-Fi wins over mobile. If both report connected, the listener gets state 1.
        if (NetworkMonitor.isWifiAvailable(appContext)) {
            if (listener != null) {
                notificationExtras.put("networkState", "" + 1);
                listener.onCallback(1, "\u5f53\u524d\u4f7f\u7528wifi\u7f51\u7edc", notificationExtras);
            }
            return;
        }

        if (NetworkMonitor.isMobileAvailable(appContext)) {
            if (listener != null) {
                notificationExtras.put("networkState", "" + 2);
                listener.onCallback(1, "\u5f53\u524d\u4f7f\u7528\u6570\u636e", notificationExtras);
            }
            return;
        }

        // Reached when a network is available but neither Wi-Fi nor mobile reports connected, for
        // example another transport type.
        if (listener != null) {
            notificationExtras.put("networkState", "" + 3);
            listener.onCallback(1, "\u5f53\u524d\u4f7f\u7528\u5176\u4ed6\u7f51\u7edc\u6216\u65e0\u6cd5\u5224\u65ad\u7f51\u7edc\u72b6\u6001", notificationExtras);
            return;
        }
    }

    /**
     * 获取网络状态
     *
     * @param listener 网络状态变化回调
     */
    public static void listenNetworkState(NotificationListener listener) {
        NotificationExtras notificationExtras = new NotificationExtras();
        if (appContext == null) {
            if (listener != null) {
                listener.onCallback(-1, "\u521d\u59cb\u5316\u5931\u8d25\uff01", notificationExtras);
            }
            return;
        }
        try {
            // Each call creates and registers a separate callback with its own lastState, so
            // calling this twice gives duplicate events.
            NetworkStateCallback networkCallback = new NetworkStateCallback(listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The request is built with no added transport or capability criteria.
                NetworkRequest request = new NetworkRequest.Builder()
                        .build();
                ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Registration returns at once; results arrive later through NetworkStateCallback
                // on the system's callback thread, not through this call.
                manager.registerNetworkCallback(request,networkCallback);
            }else {
                if (listener != null) {
                    listener.onCallback(-1, "\u5b89\u5353\u7248\u672c\u592a\u4f4e\uff0c\u4e0d\u652f\u6301\u6b64\u63a5\u53e3", notificationExtras);
                }
            }

        } catch (Throwable e) {
            // Any exception while registering is passed on as its message with code -1.
            if (listener != null) {
                listener.onCallback(-1, e.getMessage(), notificationExtras);
            }
            return;
        }
    }

    /**
     * 判断当前有没有网络
     *
     * @param context 全局context
     * @return boolean false：没有 true：有
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing active network and any exception all return false instead of
        // throwing.
        if (context == null) return false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    /**
     * 判断当前设备是否使用wifi网络
     *
     * @param context 全局context
     * @return boolean false：没有 true：是
     */
    public static boolean isWifiAvailable(Context context) {
        if (context == null) return false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up the Wi-Fi network by type, so this can be true even when it is not the
            // active default network.
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                return info.isConnected();
            }
        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    /**
     * 判断当前设备是否使用数据网络
     *
     * @param context 全局context
     * @return boolean false：没有 true：是
     */
    public static boolean isMobileAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike the two checks above, this has no try/catch, so an exception from
        // ConnectivityManager reaches the caller.
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }


    @SuppressLint("NewApi")
    private static class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Holds the last networkState string sent ("0" before any event), so repeated capability
         * changes on the same transport send only one callback.
         */
        String lastState="0";
        private NotificationListener listener;

        public NetworkStateCallback(NotificationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            //网络连接成功时候回调
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            //网络正在断开
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // lastState is set to "-1" only when a listener exists, so the next validated network
            // of any type is reported again.
            if (listener != null) {
                NotificationExtras notificationExtras = new NotificationExtras();
                notificationExtras.put("networkState", "" + -1);
                listener.onCallback(1, "\u7f51\u7edc\u5df2\u65ad\u5f00", notificationExtras);
                lastState="-1";
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            //当网络状态发生变化时，回调这个函数
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Changes on networks that are not yet validated are ignored and leave
                    // lastState unchanged.
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        // 判断网络已连接
                        NotificationExtras notificationExtras = new NotificationExtras();
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            // 判断是否正在使用wifi上网
                            notificationExtras.put("networkState", "" + 1);
                            // Example: Wi-Fi becomes validated and the listener gets state 1.
                            // Further capability changes on Wi-Fi send nothing. After onLost, a
                            // validated cellular network sends state 2.
                            if(!"1".equalsIgnoreCase(lastState)){
                                if (listener != null) {
                                    listener.onCallback(1, "wifi\u7f51\u7edc\u5df2\u8fde\u63a5", notificationExtras);
                                }
                            }
                            // lastState is updated even when there is no listener, so suppression
                            // still applies.
                            lastState="1";

                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            // 判断是否正在使用数据上网
                            notificationExtras.put("networkState", "" + 2);
                            if(!"2".equalsIgnoreCase(lastState)){
                                if (listener != null) {
                                    listener.onCallback(1, "\u6570\u636e\u6d41\u91cf\u5df2\u8fde\u63a5", notificationExtras);
                                }
                            }
                            lastState="2";

                        } else {
                            //其他网络
                            notificationExtras.put("networkState", "" + 3);
                            if(!"3".equalsIgnoreCase(lastState)){
                                if (listener != null) {
                                    listener.onCallback(1, "\u5176\u4ed6\u7f51\u7edc\u5df2\u8fde\u63a5", notificationExtras);
                                }
                            }
                            lastState="3";
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onCallback(-1, "\u5b89\u5353\u7248\u672c\u592a\u4f4e\uff0c\u4e0d\u652f\u6301\u6b64\u63a5\u53e3", new NotificationExtras());
                    }
                }
            } catch (Throwable e) {

            }

        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }
    }

}
