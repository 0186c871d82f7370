/*
 * Checks WebViewActivity in Robolectric, opened with PAGE as its url extra. The web view is
 * reached as the second child of the parent of the view with id 100, and the bar buttons by ids
 * 991 to 994. The tests cover loading, the bar and the Back key, clearing on destroy, and the
 * script interface named android: its package query, its download, served from a temporary folder
 * by a local AdServer, and its close call.
 */
package com.quasaro.banner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	static final String PAGE = "http://localhost/one.html";

	/**
	 * setup() takes the activity through create, start and resume, so the url is already loading
	 * when the fields below are set.
	 */
	ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", PAGE)).setup();
	WebViewActivity activity = controller.get();
	WebView webView = (WebView) ((ViewGroup) activity.findViewById(100).getParent()).getChildAt(1);
	ShadowWebView page = shadowOf(webView);
	{
		// a real web view says so when the loaded url starts; Robolectric's does not
		page.getWebViewClient().onPageStarted(webView, PAGE, null);
	}

	@Test
	public void loadsTheUrlAndTheBarAndBackKeyMoveThroughIt() {
		assertEquals(PAGE, page.getLastLoadedUrl());
		// With two.html as the latest entry, 992 goes back, 993 forward, and 994 hands the current
		// url, two.html, to a browser.
		page.pushEntryToHistory(PAGE);
		page.pushEntryToHistory("http://localhost/two.html");
		activity.findViewById(992).performClick();
		assertEquals(1, page.getGoBackInvocations());
		activity.findViewById(993).performClick();
		assertEquals(1, page.getGoForwardInvocations());
		activity.findViewById(994).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/two.html", browser.getDataString());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back key goes back in the page history and keeps the activity open; the second
		// finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, page.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeButtonFinishes() {
		activity.findViewById(991).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyClearsTheWebView() {
		controller.destroy();
		assertTrue(page.wasClearViewCalled());
	}

	@Test
	public void scriptOfTheAdsSiteAloneAsksWhatIsInstalledAndClosesTheWindow() {
		WebViewActivity.LocalMethod script = (WebViewActivity.LocalMethod) page.getJavascriptInterface("android");
		PackageInfo game = new PackageInfo();
		game.packageName = "air.game";
		shadowOf(activity.getPackageManager()).installPackage(game);
		assertTrue(script.isInstall("air.game"));
		assertFalse(script.isInstall("air.none"));
		// Once a page from another host starts, isInstall answers false even for an installed
		// package and downloadApk shows no toast, yet closeWindow still finishes.
		page.getWebViewClient().onPageStarted(webView, "http://other.example/one.html", null);
		assertFalse(script.isInstall("air.game"));
		script.downloadApk(7, "air.game", "Game", "http://other.example/game.apk");
		assertNull(ShadowToast.getTextOfLatestToast());
		script.closeWindow();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadApkSavesTheFileAndStartsTheInstaller() throws Exception {
		Path folder = Files.createTempDirectory("files");
		byte[] apk = new byte[200000];
		// A fixed seed makes every run serve the same bytes.
		new Random(1).nextBytes(apk);
		Files.write(folder.resolve("game.apk"), apk);
		AdServer server = new AdServer(0, "stubs/ads.txt", folder.toString());
		String files = "http://127.0.0.1:" + server.d.getAddress().getPort() + "/files/";
		WebViewActivity.LocalMethod script = (WebViewActivity.LocalMethod) page.getJavascriptInterface("android");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// none.apk is not in the folder, so the server answers 404 and no installer may start.
			script.downloadApk(7, "air.game", "Game", files + "none.apk");
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(activity).getNextStartedActivity());

			script.downloadApk(7, "air.game", "Game", files + "game.apk");
			assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			boolean progressShown = false;
			Intent installer = null;
			// Runs main-looper tasks one at a time, sleeping 10 ms when none is due, and checks
			// notification 7, the landing page id given to downloadApk, after each step, since it
			// is gone once the installer starts.
			for (int i = 0; i < 500 && installer == null; i++) {
				if (looper.isIdle()) {
					Thread.sleep(10);
				} else {
					looper.runOneTask();
				}
				progressShown |= shadowOf(notifications).getNotification(7) != null;
				installer = shadowOf(activity).getNextStartedActivity();
			}
			assertTrue(progressShown);
			assertNull(shadowOf(notifications).getNotification(7));
			assertNotNull(installer);
			assertEquals("com.android.packageinstaller.PackageInstallerActivity", installer.getComponent().getClassName());
			// The file lands under /quasaro/apk/ with the url's file name and must match the
			// served bytes exactly.
			assertTrue(installer.getData().getPath().endsWith("/quasaro/apk/game.apk"));
			assertArrayEquals(apk, Files.readAllBytes(Path.of(installer.getData().getPath())));
		} finally {
			// Stopped in finally so a failed assertion does not keep the port bound.
			server.d.stop(0);
		}
	}
}
