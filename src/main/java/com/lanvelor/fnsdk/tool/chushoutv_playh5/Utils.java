/*
 * Static helpers for resource lookup, API-level checks, null checks and short toasts.
 */
package com.lanvelor.fnsdk.tool.chushoutv_playh5;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * FNWebView和JSInterfaceHelper使用的工具方法
 */
public class Utils {

    /**
     * 获取应用资源ID
     * @param name 资源名
     * @param type 资源类型，如drawable
     */
    public static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when this package has no resource of that name and type, so
        // callers must check for 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 当前系统版本是否不低于指定版本
     */
    public static boolean isOverVersion(int sdkInt) {
        // Equal levels count too: on an API 17 device isOverVersion(17) returns true.
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
