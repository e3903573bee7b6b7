/*
 * Wraps a WebView so that navigation, app-scheme links, downloads, load progress and a
 * JavaScript-to-Java bridge all pass through the clients installed in init. The WebViewClient
 * records each followed link in mPreUrl and mCurUrl. Those two values then decide which
 * custom-scheme links are launched as external intents and whether a download is handed to the
 * system. Where Utils.isOverVersion passes JELLY_BEAN_MR1, bridge objects go to the platform's own
 * addJavascriptInterface. Otherwise they are kept in mJsInterfaceMap, a script from
 * JSInterfaceHelper is injected on page events, and calls come back through onJsPrompt to be
 * dispatched by reflection.
 */
package com.lanvelor.fnsdk.tool.chushoutv_playh5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanvelor.fnsdk.core.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 增强功能和扩展的WebView
 *
 */
public class FNWebView extends WebView {

    /**
     * A download is only started when mPreUrl, the page the download link was followed from,
     * equals or begins with this address.
     */
    private static final String DOWNLOAD_PAGE = "https://chushou.tv/download/app-tv.htm";

    /**
     * Static, so every instance shares it. Each instance writes it on its own first overridden
     * navigation, so it holds whichever instance did so last, and it stays empty until then.
     */
    private static String mRealGamePage = ""; // 真正的游戏播放地址（临时变量）

    private ProgressBar progressbar;
    /**
     * Cleared after the first URL passes through shouldOverrideUrlLoading, so each instance writes
     * mRealGamePage at most once.
     */
    private boolean isFirstJump = true; // 首次重新跳转过来否

    /**
     * Bridge objects keyed by their JavaScript name. It is filled only on older platforms; on
     * newer ones it stays empty and injectJsInterfaces returns at once.
     */
    private Map<String, Object> mJsInterfaceMap = new HashMap<String, Object>();
    /**
     * Cached script from genJsInterface; null or empty means it is rebuilt on the next injection.
     */
    private String mJsInterfaceStr;
    /**
     * Both URLs are updated only in shouldOverrideUrlLoading, so they stay empty until the first
     * followed link and do not reflect URLs passed straight to loadUrl.
     */
    private String mCurUrl = ""; // 当前URL
    /**
     * Read by the download listener and by the scheme filter to know which page a navigation came
     * from.
     */
    private String mPreUrl = ""; // 前一个URL

    /**
     * Optional; each callback is skipped while it is null. Only the listener constructor sets it.
     */
    private WebViewListener mListener;

    /**
     * Receives onLoading at page start, onLoadEnd at page finish and onError with the failing URL,
     * all forwarded from the internal WebViewClient.
     */
    public interface WebViewListener {
        void onLoading(WebView view, String curUrl);

        void onLoadEnd(WebView view, String curUrl);

        void onError(WebView view, String url);
    }

    public FNWebView(Context context) {
        super(context);
        init();
    }

    public FNWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FNWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Chains to the one-argument constructor, so init runs exactly once and the listener is stored
     * after it.
     */
    public FNWebView(Context context, WebViewListener listener){
        this(context);
        mListener = listener;
    }

    /**
     * Runs from every constructor: installs both wrapped clients, removes a built-in bridge name,
     * adds a thin progress bar as a child view and registers the download handler.
     */
    private void init() {

        wrapWebViewClient();

        wrapWebChromeClient();

        removeSearchBox();

        // 加载进度条
        progressbar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        // Full width and 3 pixels high.
        progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                3));
        // The drawable is looked up by its name and type through Utils.getId rather than through a
        // generated resource constant.
        Drawable draw = getResources().getDrawable(
                Utils.getId(getContext(), "fnsdk_progress_style",
                        "drawable"));
        progressbar.setProgressDrawable(draw);
        // Starts at 5, the same lower bound onProgressChanged uses before it moves the bar.
        progressbar.setProgress(5);
        addView(progressbar);

        // 增加下载链接被点击监听接口
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads reached from any other page are ignored without notice.
                if (mPreUrl.equalsIgnoreCase(DOWNLOAD_PAGE)
                        || mPreUrl.startsWith(DOWNLOAD_PAGE)) { // 特定的下载地址触发下载行为
                    LogUtil.i("start download..");
                    // The URL goes to whatever activity handles ACTION_VIEW; failures, such as no
                    // handler being installed, are only printed.
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the last URL seen by shouldOverrideUrlLoading rather than the WebView's own current
     * page, and an empty string before any link was followed.
     */
    @Override
    public String getUrl() {
        return mCurUrl;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeSearchBox() {
        // Calls super directly, so this removal never touches mJsInterfaceMap.
        if (Utils.isOverVersion(Build.VERSION_CODES.HONEYCOMB)) {
            super.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * Utils.checkNotNull rejects a null object or name before the platform branch. On older
     * platforms the object is only stored, and it becomes callable from JavaScript once the next
     * page start, page finish or resource load injects the script.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {

        Utils.checkNotNull(object);
        Utils.checkNotNull(name);

        if (Utils.isOverVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            super.addJavascriptInterface(object, name);
        } else {
            mJsInterfaceMap.put(name, object);
        }
    }

    /**
     * On older platforms the entry is removed, the cached script is dropped so it is rebuilt
     * without that entry, and the new script is injected at once.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void removeJavascriptInterface(String name) {

        Utils.checkNotNull(name);

        if (Utils.isOverVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            super.removeJavascriptInterface(name);
        } else {
            mJsInterfaceMap.remove(name);
            mJsInterfaceStr = null; // 需要重新生成
            injectJsInterfaces();
        }
    }

    /**
     * Runs on every page start, page finish and resource load. The script is built once and then
     * re-run each time; the injected code defines a window object only while it is still
     * undefined, so repeats leave existing objects in place.
     */
    private void injectJsInterfaces() {
        if (mJsInterfaceMap == null || mJsInterfaceMap.size() == 0) {
            return;
        }

        if (TextUtils.isEmpty(mJsInterfaceStr)) {
            mJsInterfaceStr = JSInterfaceHelper.genJsInterface(mJsInterfaceMap);
        }

        loadJsInterface(mJsInterfaceStr);
    }

    /**
     * Only a string starting with javascript is loaded, which runs it inside the current page
     * instead of navigating. A null script from an empty map is skipped.
     */
    private void loadJsInterface(String jsInterface) {
        if (!TextUtils.isEmpty(jsInterface)
                && jsInterface.startsWith("javascript")) {
            loadUrl(jsInterface);
        }
    }

    /**
     * 网页返回
     * @return 是否已处理返回
     */
    public boolean onBackPressed()
    {
        boolean isHandle = false;
        // Returns true only when there was history to go back to, so the caller handles the back
        // key otherwise.
        if (canGoBack()) {
            isHandle = true;
            goBack();
        }
        return isHandle;
    }

    /**
     * 暂停
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pause()
    {
        // onPause suspends this view, while pauseTimers pauses JavaScript timers and layout for
        // every WebView in the process until resume calls resumeTimers.
        onPause();
        pauseTimers();
    }

    /**
     * 继续
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void resume()
    {
        onResume();
        resumeTimers();
    }

    /**
     * 释放组件
     */
    public void release()
    {
        // 加载空白页面
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

        // 清空所有History
        clearHistory();

        // A blank page is loaded and history cleared first, then the view is detached from its
        // parent before destroy. The instance must not be used after this.
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }

        destroy();
    }

    /**
     * 包装WebViewClient，实现一些特殊需求
     */
    private void wrapWebViewClient() {

        // Installed through super. Each callback below updates the tracked URLs, notifies
        // mListener or reinjects the bridge.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The shift happens before any filtering, so links that are later dropped or fail
                // to launch still become the current URL.
                mPreUrl = mCurUrl;
                mCurUrl = url;
                LogUtil.i("preUrl --> " + mPreUrl + "\n" +
                        "curUrl --> " + mCurUrl);
                // 记录首次跳转的页面
                if (isFirstJump) {
                    mRealGamePage = url;
                    isFirstJump = false;
                    LogUtil.i("first jump page = " + mRealGamePage);
                }

                // Web links load in this same view. Returning true at the end means the WebView
                // never loads the URL by itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    // Other schemes open only when the context is an Activity; otherwise they are
                    // dropped silently, because true is still returned.
                    if (getContext() instanceof Activity) {
                        // The app-scheme link is skipped when the previous web page already shows
                        // the same content: a room page followed by the room scheme, or a video
                        // play page followed by the playvideo scheme.
                        if (mPreUrl.startsWith("https://chushou.tv/room/m") &&
                                mCurUrl.startsWith("chushoutv://room?roomId")) {
                            // 当前页面和想要加载的页面一样则过滤跳转
                            LogUtil.i("filter page: " + mCurUrl);
                        } else if (mPreUrl.startsWith("https://chushou.tv/gamezone/video/play/m") &&
                                mCurUrl.startsWith("chushoutv://playvideo?videoId")) {
                            LogUtil.i("filter page: " + mCurUrl);
                        } else {
                            LogUtil.i("jump to CS" + mCurUrl);
                            try {
                                // Launched with overridePendingTransition(0, 0) so no activity
                                // animation plays. If the start throws, a toast asks the user to
                                // install the app that handles the link.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                ((Activity) getContext()).startActivity(intent);
                                ((Activity) getContext()).overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                LogUtil.i("---- start activity error----: \n" +
                                        e.getMessage());
                                Utils.toast(getContext(), "请安装触手App");
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null) {
                    mListener.onLoading(view, url);
                }
                // Each new document starts without the window objects. The script is therefore
                // reinjected here at page start, and again on finish and on every resource load.
                if (view instanceof FNWebView) {
                    injectJsInterfaces();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String curUrl) {
                if (mListener != null) {
                    mListener.onLoadEnd(view, curUrl);
                }
                // 注入Java对象
                if (view instanceof FNWebView) {
                    injectJsInterfaces();
                }

                super.onPageFinished(view, curUrl);
            }

            @Override
            public void onLoadResource(WebView view, String rscUrl) {
                // 注入Java对象
                if (view instanceof FNWebView) {
                    injectJsInterfaces();
                }

                super.onLoadResource(view, rscUrl);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // Uses the older error callback with an int code; the listener receives only the
                // failing URL.
                LogUtil.i("error: "+ errorCode + ", msg: " + description + ", url: "+failingUrl);
                if (mListener != null) {
                    mListener.onError(view, failingUrl);
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * 包装WebChromeClient，实现特殊需求
     */
    private void wrapWebChromeClient() {
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if it is hidden, so it
                // reappears on the next load.
                if (newProgress == 100) {
                    // 加载完成
                    progressbar.setVisibility(GONE);
                } else {
                    if (progressbar.getVisibility() == GONE) {
                        // 开始加载
                        progressbar.setVisibility(VISIBLE);
                    }

                    // Values below 5 are ignored, so the bar never drops under its starting value
                    // of 5.
                    if (newProgress >= 5) {
                        progressbar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {

                // Every prompt() from the page is first offered to the bridge parser. Only
                // messages it processes are answered here; the rest fall through to the default
                // prompt handling.
                if (view instanceof FNWebView) {
                    boolean isProcessed = JSInterfaceHelper.parseJavaInterface(
                            message, new JSInterfaceHelper.OnParseListener() {
                                @Override
                                public boolean onParseSuccess(
                                        String interfaceName, String methodName,
                                        Class<?>[] parameterTypes, Object[] args) {
                                    boolean isSuccess = false;
                                    // An unknown interface name cancels the prompt, so the
                                    // JavaScript call gets null.
                                    Object interfaceObj = mJsInterfaceMap
                                            .get(interfaceName);
                                    if (interfaceObj == null) {
                                        result.cancel();
                                    } else {
                                        try {
                                            // getMethod finds public methods, including inherited
                                            // ones, whose parameter classes match the parser's
                                            // list exactly; null types mean no parameters. The
                                            // annotation check then restricts calls to methods
                                            // marked for JavaScript.
                                            Method method = interfaceObj.getClass()
                                                    .getMethod(methodName, parameterTypes);
                                            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                                                result.cancel();
                                                return false;
                                            }
                                            Object returnObj = method.invoke(
                                                    interfaceObj, args);
                                            boolean isNoReturn = (returnObj == null || returnObj
                                                    .getClass() == void.class);
                                            // prompt can only answer with text, so a null return
                                            // sends an empty string and anything else is sent
                                            // through toString.
                                            String res = isNoReturn ? "" : returnObj
                                                    .toString();

                                            result.confirm(res);

                                            isSuccess = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Reflection failures, such as no matching method or
                                            // an exception inside the target, cancel the prompt.
                                            result.cancel();
                                        }
                                    }

                                    return isSuccess;
                                }

                                @Override
                                public void onParseFail(String errMsg) {
                                    LogUtil.e("parse error: " + errMsg);
                                }
                            });

                    // Returning true tells the WebView the prompt was handled, so no dialog
                    // appears.
                    if (isProcessed) {
                        return true;
                    }
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    /**
     * Reads the shared static field, so the value may come from another instance.
     */
    public String getRealGamePage()
    {
        return mRealGamePage;
    }

}
