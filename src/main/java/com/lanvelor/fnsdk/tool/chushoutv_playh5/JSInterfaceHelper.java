/*
 * Builds and decodes the script side of a JavaScript-to-Java bridge that uses prompt() as its
 * channel. genJsInterface turns a name-to-object map into one javascript: URL. That URL defines
 * window objects whose functions send each call as the protocol prefix, a colon and a JSON object
 * holding the interface name, method name and argument array. parseJavaInterface reverses this: it
 * checks the prefix, parses the JSON, picks a Java class for each argument and passes everything
 * to an OnParseListener, whose answer becomes the result.
 */
package com.lanvelor.fnsdk.tool.chushoutv_playh5;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JS动态注入工具，方式：直接访问要注入的对象方法，触发prompt
 *
 * <pre>
 * 请保证对外方法的合法访问性和可用性：
 * 1、对外方法必须要public；
 * 2、对外方法必须要有{@link JavascriptInterface}标识;
 * </pre>
 */
public class JSInterfaceHelper {
    /**
     * Sent at the start of every prompt message, followed by a colon; the parser upper-cases the
     * message before comparing.
     */
    private static final String JS_PROTOCOL = "ED_WEBVIEW"; // JS协议类型
    /**
     * Generated JavaScript parameters are named arg0, arg1 and so on.
     */
    private static final String METHOD_ARG_PREFIX = "arg";

    /**
     * JSON keys of a call message; the builder and the parser both use them, so changing one
     * changes both sides of the format.
     */
    private static final String KEY_INTERFACE_NAME = "obj";
    private static final String KEY_FUNCTION_NAME = "func";
    private static final String KEY_ARGS_NAME = "args";


    public interface OnParseListener {

        /**
         * 解析Java接口协议成功获取到参数
         * @param interfaceName 接口对象名
         * @param methodName    接口方法名
         * @param argsType      方法对应参数类型列表
         * @param realArgs      方法对应参数值列表
         * @return  处理结果，如果处理过程中发生异常，则返回false
         */
        boolean onParseSuccess(String interfaceName, String methodName,
                               Class<?> []argsType, Object []realArgs);

        /**
         * Called with a reason when the message lacks the prefix or its JSON cannot be read; the
         * parse then returns false.
         */
        void onParseFail(String errMsg);
    }

    /**
     * 获取要添加的js方法方法脚本
     * @param mappings  可供JS调用Java方法的对象名-对象映射
     */
    public static String genJsInterface(Map<String, Object> mappings)
    {
        // A null map is rejected by Utils.checkNotNull; an empty one yields null, which
        // FNWebView's loader skips.
        Utils.checkNotNull(mappings);
        if (mappings.size() == 0) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        result.append("javascript:(function javaInterface()" +
                "{");
        Iterator<Map.Entry<String, Object>> iter = mappings.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String interfaceName = entry.getKey();
            Object mappingObj = entry.getValue();
            // Entries with a null name or object are skipped without error.
            if (interfaceName == null || mappingObj == null) {
                continue;
            }

            String jsFunc = createJSFunc(interfaceName, mappingObj);
            result.append(jsFunc);
        }

        // Everything is wrapped in one immediately invoked function, e.g. javascript:(function
        // javaInterface(){if(typeof(window.x)=='undefined'){window.x={...};}})().
        result.append("})()");

        return result.toString();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private static String createJSFunc(String interfaceName, Object mappingObj)
        {
            StringBuilder jsFunc = new StringBuilder();
            jsFunc.append("if(typeof(window.").append(interfaceName)
                    .append(")=='undefined'){");
            jsFunc.append("window.").append(interfaceName).append("={");

            // getDeclaredMethods lists only methods declared by the object's own class, so
            // annotated public methods inherited from a superclass get no JavaScript function
            // here.
            Method[] methods = mappingObj.getClass().getDeclaredMethods();
            for (Method method : methods) {
                int modifier = method.getModifiers();
                if (!Modifier.isPublic(modifier)) { // 只处理public的方法
                    continue;
                }

                if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }

                String methodName = method.getName();
                jsFunc.append(methodName).append(":function(");
                StringBuilder argsStr = new StringBuilder();
                int argCount = method.getParameterTypes().length;
                // Three parameters give arg0,arg1,arg2. With none, the string stays empty and the
                // args array below becomes [].
                if (argCount > 0) {
                    int lastIndex = argCount - 1;
                    for (int i = 0; i < lastIndex; i++) {
                        argsStr.append(METHOD_ARG_PREFIX).append(i).append(",");
                    }

                    argsStr.append(METHOD_ARG_PREFIX).append(lastIndex);
                }

                jsFunc.append(argsStr.toString());
                jsFunc.append("){");

                // Non-void methods hand back the prompt answer, which on the JavaScript side is a
                // string or null.
                if (method.getReturnType() != void.class) {
                    jsFunc.append("return ");
                }

                // For a non-void method f(a) on object o this emits f:function(arg0){return
                // prompt('ED_WEBVIEW:'+JSON.stringify({obj:'o',func:'f',args:[arg0]}));}, followed
                // by a comma and a space.
                jsFunc.append("prompt('").append(JS_PROTOCOL).append(":'+");
                jsFunc.append("JSON.stringify({");
                jsFunc.append(KEY_INTERFACE_NAME).append(":'").append(interfaceName).append("',");
                jsFunc.append(KEY_FUNCTION_NAME).append(":'").append(methodName).append("',");
                jsFunc.append(KEY_ARGS_NAME).append(":[");
                if (!TextUtils.isEmpty(argsStr.toString())) {
                    jsFunc.append(argsStr.toString());
                }
                jsFunc.append("]})");
                jsFunc.append(");");
                jsFunc.append("}, ");
            }

            jsFunc.append("};");
            jsFunc.append("}");

            return jsFunc.toString();
        }

    public static boolean parseJavaInterface(String javaInterface, OnParseListener listener)
    {
        boolean isSuccess;
        // A null or empty message, or one whose upper-cased form does not start with the prefix,
        // is reported through onParseFail and returns false; listener must not be null.
        if (TextUtils.isEmpty(javaInterface) || !javaInterface.toUpperCase()
                .startsWith(JS_PROTOCOL)) {
            isSuccess = false;
            listener.onParseFail("The protocol is not support!");
            return isSuccess;
        }

        // Skips the prefix and the one character after it, so 'ED_WEBVIEW:{...}' leaves '{...}'.
        String jsonStr = javaInterface.substring(JS_PROTOCOL.length() + 1);
        try {
            JSONObject json = new JSONObject(jsonStr);
            // getString and getJSONArray throw when a key is missing, which ends in the catch
            // below and reports failure.
            String interfaceName = json.getString(KEY_INTERFACE_NAME);
            String methodName = json.getString(KEY_FUNCTION_NAME);
            JSONArray argsArray = json.getJSONArray(KEY_ARGS_NAME);

            Class[] parameterTypes = null;
            Object[] args = null;
            // With no arguments both arrays stay null, which getMethod and invoke treat as no
            // parameters.
            if (argsArray != null && argsArray.length() > 0) {
                int argsCount = argsArray.length();
                parameterTypes = new Class[argsCount];
                args = new Object[argsCount];
                for (int i = 0; i < argsCount; i++) {
                    args[i] = argsArray.get(i);
                    // Nested JSON objects are passed as their JSON text, so the target method
                    // receives a String.
                    if (args[i] instanceof JSONObject) {
                        args[i] = args[i].toString();
                    }
                    parameterTypes[i] = convertToJavaType(args[i]);
                }
            }

            // The listener's return value becomes the overall result.
            isSuccess = listener.onParseSuccess(interfaceName, methodName,
                    parameterTypes, args);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            listener.onParseFail(e.getMessage());
        }

        return isSuccess;
    }

    /**
     * Picks the class used for method lookup: Integer, Boolean and Double keep their boxed class,
     * and every other value maps to String. A target method is only found when its parameters are
     * declared with exactly these classes.
     */
    private static Class<?> convertToJavaType(Object obj)
    {
        Class<?> type = null;
        // JSONArray.get returns JSONObject.NULL rather than Java null for a JSON null, so obj is
        // not null here and such a value maps to String.
        Class<?> clazz = obj.getClass();
        if (clazz == Integer.class) {
            type = Integer.class;
        }
        else if (clazz == Boolean.class) {
            type = Boolean.class;
        }
        else if (clazz == Double.class) {
            type = Double.class;
        }
        else {
            type = String.class;
        }

        return type;
    }
}
