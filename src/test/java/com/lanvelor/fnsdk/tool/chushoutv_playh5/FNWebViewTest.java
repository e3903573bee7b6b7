/*
 * Robolectric tests for FNWebView, a WebView with its own progress bar, link routing, download
 * filter and prompt-based JavaScript bridge. Each test builds the view with a listener that
 * records loading, end and error events and sets it as the activity's content. Tests then call the
 * captured WebViewClient or WebChromeClient directly, as the engine would. Outgoing intents are
 * read back from the shadow activity, so null from opened() means nothing was launched.
 */
package com.lanvelor.fnsdk.tool.chushoutv_playh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FNWebViewTest {
	private final List<String> events = new ArrayList<>();
	private AppActivity activity;
	private FNWebView webView;
	private WebViewClient client;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		webView = new FNWebView(activity, new FNWebView.WebViewListener() {
			@Override
			public void onLoading(WebView view, String curUrl) {
				events.add("loading " + curUrl);
			}

			@Override
			public void onLoadEnd(WebView view, String curUrl) {
				events.add("end " + curUrl);
			}

			@Override
			public void onError(WebView view, String url) {
				events.add("error " + url);
			}
		});
		activity.setContentView(webView);
		// The client installed by the constructor, captured once so the tests can call its
		// callbacks by hand.
		client = shadowOf(webView).getWebViewClient();
	}

	private Intent opened() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void progressBarDrawsWithItsStyleAndFollowsLoading() {
		// The progress bar is the view's first child and starts at 5 before any page reports
		// progress.
		ProgressBar bar = (ProgressBar) webView.getChildAt(0);
		assertEquals(5, bar.getProgress());
		LayerDrawable drawable = (LayerDrawable) bar.getProgressDrawable();
		// The progress layer is a ClipDrawable, so the bar draws only the filled share of its
		// width.
		assertTrue(drawable.findDrawableByLayerId(android.R.id.progress) instanceof ClipDrawable);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		chrome.onProgressChanged(webView, 60);
		assertEquals(60, bar.getProgress());
		// At 100 the bar hides. A later low value shows it again but leaves the progress at 60,
		// not 3.
		chrome.onProgressChanged(webView, 100);
		assertEquals(View.GONE, bar.getVisibility());
		chrome.onProgressChanged(webView, 3);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(60, bar.getProgress());
	}

	@Test
	public void listenerHearsLoadingLoadEndAndError() {
		client.onPageStarted(webView, "https://a.test/", null);
		client.onPageFinished(webView, "https://a.test/");
		client.onReceivedError(webView, -2, "down", "https://a.test/x");
		assertEquals(Arrays.asList("loading https://a.test/", "end https://a.test/", "error https://a.test/x"), events);

		// A view inflated from a layout has no listener and still loads.
		FNWebView inflated = new FNWebView(activity, (AttributeSet) null);
		WebViewClient inflatedClient = shadowOf(inflated).getWebViewClient();
		// These calls must not throw even though no listener was supplied.
		inflatedClient.onPageStarted(inflated, "https://a.test/", null);
		inflatedClient.onPageFinished(inflated, "https://a.test/");
		inflatedClient.onReceivedError(inflated, -2, "down", "https://a.test/x");
	}

	@Test
	public void httpLinksLoadInPlaceAndTheFirstJumpIsKept() {
		// Both http and https links return true and load inside the view with no outside activity;
		// only the first link followed is kept as the real game page.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://game.test/play"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://game.test/next"));
		assertEquals("http://game.test/next", shadowOf(webView).getLastLoadedUrl());
		assertEquals("http://game.test/next", webView.getUrl());
		assertEquals("https://game.test/play", webView.getRealGamePage());
		assertNull(opened());
	}

	@Test
	public void otherSchemesOpenTheirAppButTheSamePage() {
		// A chushoutv link for the room or video page just visited (room m123 then roomId=123,
		// video m9 then videoId=9) is not launched. A different room, roomId=5, opens an intent
		// carrying the link.
		client.shouldOverrideUrlLoading(webView, "https://chushou.tv/room/m123");
		client.shouldOverrideUrlLoading(webView, "chushoutv://room?roomId=123");
		client.shouldOverrideUrlLoading(webView, "https://chushou.tv/gamezone/video/play/m9");
		client.shouldOverrideUrlLoading(webView, "chushoutv://playvideo?videoId=9");
		assertNull(opened());
		client.shouldOverrideUrlLoading(webView, "chushoutv://room?roomId=5");
		assertEquals("chushoutv://room?roomId=5", opened().getDataString());

		// With activity checking on, an intent that no installed app resolves fails to start, and
		// the view shows a toast instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(webView, "chushoutv://room?roomId=6");
		assertEquals("请安装触手App", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadsStartOnlyFromTheDownloadPage() {
		DownloadListener downloads = shadowOf(webView).getDownloadListener();
		// An apk link followed before the download page starts nothing. Once the download page has
		// been visited, the same download opens an intent for the file URL.
		client.shouldOverrideUrlLoading(webView, "https://cdn.test/a.apk");
		downloads.onDownloadStart("https://cdn.test/a.apk", "", "", "application/vnd.android.package-archive", 1);
		assertNull(opened());
		client.shouldOverrideUrlLoading(webView, "https://chushou.tv/download/app-tv.htm");
		client.shouldOverrideUrlLoading(webView, "https://cdn.test/a.apk");
		downloads.onDownloadStart("https://cdn.test/a.apk", "", "", "application/vnd.android.package-archive", 1);
		assertEquals("https://cdn.test/a.apk", opened().getDataString());
	}

	@Test
	public void backPauseResumeAndRelease() {
		// Back returns false when there is no history, and true, after one goBack call, when there
		// is.
		assertFalse(webView.onBackPressed());
		shadowOf(webView).setCanGoBack(true);
		assertTrue(webView.onBackPressed());
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		webView.pause();
		webView.resume();
		assertTrue(shadowOf(webView).wasOnPauseCalled());
		assertTrue(shadowOf(webView).wasOnResumeCalled());
		// release detaches the view from its parent, clears its history and destroys it.
		webView.release();
		assertNull(webView.getParent());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsPromptCallsTheInterfaceMethod() throws Exception {
		// Below API 17 FNWebView keeps its interfaces itself and answers prompts with them.
		Field interfaces = FNWebView.class.getDeclaredField("mJsInterfaceMap");
		interfaces.setAccessible(true);
		((Map<String, Object>) interfaces.get(webView)).put("bridge", new JSInterfaceHelperTest.Bridge());
		List<String> answers = new ArrayList<>();
		// The result's receiver collects the string the prompt is confirmed with.
		JsPromptResult result = new JsPromptResult(done -> answers.add(((JsPromptResult) done).getStringResult()));
		// A prompt of the form ED_WEBVIEW:{obj,func,args} calls Bridge.greet and confirms with its
		// return value; onJsPrompt returns true because it handled the prompt.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "",
				"ED_WEBVIEW:{obj:'bridge',func:'greet',args:['Tom',true,1.5]}", "", result));
		assertEquals(Arrays.asList("Tom true 1.5"), answers);
	}
}
