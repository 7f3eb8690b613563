/*
 * Robolectric tests open the app through its launch intent and drive the web view, toolbar and
 * back key, asserting on what the shadows recorded. Tests call the activity's WebViewClient and
 * WebChromeClient callbacks directly and push history entries, then check loaded URLs, headers,
 * goBack and reload counts, icon ids, toasts, dialogs and finishing.
 */
package com.talrezo.site1253962285;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * Set fresh before every test by launch(); client is read from the shadow so tests can invoke
	 * the activity's own callbacks.
	 */
	private Activity activity;
	private WebView web;
	private ShadowWebView shadowWeb;
	private WebViewClient client;

	/** 像桌面启动器那样，用清单中的启动 Intent 打开应用 */
	static ActivityController<? extends Activity> launcher() throws Exception {
		// The package name is hard-coded and must match the manifest; the method is static and
		// package-visible so AnalyticsTest reuses it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.talrezo.site1253962285");
		// setup() takes the activity through create, start, resume and visible, so the home page
		// has already been loaded when a test begins.
		return Robolectric.buildActivity(Class.forName(
				intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	@Before
	public void launch() throws Exception {
		activity = launcher().get();
		web = activity.findViewById(R.id.web);
		shadowWeb = shadowOf(web);
		client = shadowWeb.getWebViewClient();
	}

	private int backIcon() {
		ImageView back = activity.findViewById(R.id.iback);
		// Returns the resource id the back image was created from, so tests compare it with
		// R.drawable constants to tell enabled from disabled.
		return shadowOf(back.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launch_loadsHomePageWithAgentAndNoTitle() throws Exception {
		assertEquals(activity.getString(R.string.web_url), shadowWeb.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		String version = activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), 0).versionName;
		// The version is read the same way NetManager.getVersionName reads it, and the agent must
		// end with it after jianzhanApp/.
		assertTrue(web.getSettings().getUserAgentString().endsWith("; jianzhanApp/" + version));
		assertEquals(R.drawable.ic_toolbar_back_disable, backIcon());
	}

	@Test
	public void link_loadsWithRefererAndShowsProgress() {
		ProgressBar pb = activity.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		shadowWeb.pushEntryToHistory("http://localhost:8080/a");
		// With a as the current history entry, loading b must send a as the Referer header and
		// make the hidden bar visible.
		client.shouldOverrideUrlLoading(web, "http://localhost:8080/b");
		assertEquals("http://localhost:8080/b", shadowWeb.getLastLoadedUrl());
		assertEquals("http://localhost:8080/a", shadowWeb.getLastAdditionalHttpHeaders().get("Referer"));
		assertEquals(View.VISIBLE, pb.getVisibility());
	}

	@Test
	public void progress_hidesBarOnlyAt100() {
		ProgressBar pb = activity.findViewById(R.id.pb);
		WebChromeClient chrome = shadowWeb.getWebChromeClient();
		// At 99 the bar shows the value and stays visible; only 100 hides it.
		chrome.onProgressChanged(web, 99);
		assertEquals(99, pb.getProgress());
		assertEquals(View.VISIBLE, pb.getVisibility());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, pb.getVisibility());
	}

	@Test
	public void toolbarBack_goesBackWhileHistoryLasts() {
		shadowWeb.pushEntryToHistory("http://localhost:8080/a");
		shadowWeb.pushEntryToHistory("http://localhost:8080/b");
		// Reaching 100 refreshes the back icon; with two history entries it switches to enabled.
		shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(R.drawable.ic_toolbar_back, backIcon());
		activity.findViewById(R.id.iback).performClick();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		// After going back from b only a remains, so the icon turns disabled.
		assertEquals(R.drawable.ic_toolbar_back_disable, backIcon());
		// A click with no history left must not call goBack again, so the count stays 1.
		activity.findViewById(R.id.iback).performClick();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertEquals(R.drawable.ic_toolbar_back_disable, backIcon());
	}

	@Test
	public void toolbarReload_reloads() {
		// The view id iforward triggers reload, not forward navigation.
		activity.findViewById(R.id.iforward).performClick();
		assertEquals(1, shadowWeb.getReloadInvocations());
	}

	@Test
	public void toolbarHome_loadsHomePage() {
		// Loading another page first shows that the home click loads web_url again.
		web.loadUrl("http://localhost:8080/other");
		activity.findViewById(R.id.ihome).performClick();
		assertEquals(activity.getString(R.string.web_url), shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void toolbarShare_sharesLastFinishedPage() {
		// Share uses the URL from the last onPageFinished call, wrapped in a chooser around an
		// ACTION_SEND text intent.
		client.onPageFinished(web, "http://localhost:8080/page");
		activity.findViewById(R.id.ishare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("http://localhost:8080/page", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toolbarExit_dialogCancelsOrFinishes() {
		// The view id ifresh opens the exit dialog.
		activity.findViewById(R.id.ifresh).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_exit), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.exit_info_message1), shadowOf(dialog).getMessage());
		// Positive only dismisses; idling the main looper lets the dismissal run before isShowing
		// is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.ifresh).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKey_walksHistoryThenNeedsTwoPresses() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowWeb.pushEntryToHistory("http://localhost:8080/a");
		shadowWeb.pushEntryToHistory("http://localhost:8080/b");
		// With history, back goes back once and consumes the key without a toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertNull(ShadowToast.getLatestToast());
		// Once history is used up, the first press only shows the exit hint toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(activity.getString(R.string.exit_info_message), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A further press after the toast finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void jumpPages_returnByThemselves() {
		shadowWeb.pushEntryToHistory("http://localhost:8080/a");
		String[] jumps = { "http://s.click.taobao.com/t?e=1", "http://shop.m.tmall.com/#list?q=1" };
		for (String url : jumps) {
			shadowWeb.pushEntryToHistory(url);
			// Each jump URL is pushed and then started; the activity answers each start with
			// goBack, so the count is 2 after the loop.
			client.onPageStarted(web, url, null);
		}
		assertEquals(2, shadowWeb.getGoBackInvocations());
		shadowWeb.pushEntryToHistory("http://localhost:8080/b");
		// An ordinary URL starting triggers no goBack, so the count stays 2.
		client.onPageStarted(web, "http://localhost:8080/b", null);
		assertEquals(2, shadowWeb.getGoBackInvocations());
	}
}
