/*
 * Drives AdBanner end to end in Robolectric against a local AdServer whose address goes into
 * configs.a.b before each test. server.a logs every request the server got, and heard logs each
 * listener call as the text shown or "failed". Requests run on real threads while their results
 * and the banner's timing go through the main looper, so the helpers mix real sleeps with
 * advancing its clock. The server hands out a key's ads in turn, so repeated "demo" requests
 * alternate FIRST and SECOND.
 */
package com.quasaro.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import air.ling.ExampleActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	static final String FIRST = "Learn ten words a day";
	static final String SECOND = "Speak from the first lesson";
	AdServer server;
	List<String> heard = new ArrayList<>();
	Activity host;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the base url.
		server = new AdServer(0, "stubs/ads.txt", "target");
		com.quasaro.banner.configs.a.b = "http://127.0.0.1:" + server.d.getAddress().getPort();
		host = Robolectric.setupActivity(Activity.class);
		window(host, true);
	}

	@After
	public void stop() {
		server.d.stop(0);
	}

	/** runs the main looper's due tasks until done, for at most 5 s of real time */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Returns quietly when time runs out; the assertions after it catch a miss.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** what the window manager tells a window when the app is shown or hidden, which Robolectric never does */
	static void window(Activity activity, boolean visible) {
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void idleFor(int seconds) throws InterruptedException {
		// Runs the tasks due within that many looper seconds without real waiting, sleeps 300 ms
		// so any request they started can finish on its thread, then idles again to run its posted
		// result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String shown(AdBanner banner) {
		return banner.getChildCount() == 0 ? null : ((TextView) banner.getChildAt(0)).getText().toString();
	}

	/**
	 * Replaces the host's content view with a new banner and returns after the first listener call
	 * that follows setAppKey.
	 */
	AdBanner banner(String key, boolean isShowNotification) throws InterruptedException {
		AdBanner banner = new AdBanner(host, isShowNotification);
		host.setContentView(banner);
		banner.setRecevieAdListener(new RecevieAdListener() {
			public void onSucessedRecevieAd(AdBanner adBanner) {
				heard.add(shown(adBanner));
			}

			public void onFailedToRecevieAd(AdBanner adBanner) {
				heard.add("failed");
			}
		});
		// Taken before setAppKey so an earlier banner's call is not mistaken for this one's.
		final int before = heard.size();
		banner.setAppKey(key);
		waitFor(() -> heard.size() > before);
		return banner;
	}

	@Test
	public void exampleShowsTheKeysFirstAdAndHearsIt() throws Exception {
		final ExampleActivity example = Robolectric.setupActivity(ExampleActivity.class);
		waitFor(() -> "ad received".equals(example.getTitle()));
		// Inside the content frame sits ExampleActivity's LinearLayout, whose first child is the
		// banner.
		AdBanner banner = (AdBanner) ((ViewGroup) ((ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(FIRST, shown(banner));
		assertEquals("ad received", example.getTitle());
		assertEquals(Arrays.asList("ad demo"), server.a);
	}

	@Test
	public void unknownKeyOrUnreachableServerFailsWithNothingShown() throws Exception {
		AdBanner banner = banner("nobody", true);
		assertEquals(Arrays.asList("failed"), heard);
		assertNull(shown(banner));
		// With the server stopped the connection fails, which also ends in a failure call and no
		// view.
		server.d.stop(0);
		heard.clear();
		banner = banner("demo", true);
		assertEquals(Arrays.asList("failed"), heard);
		assertNull(shown(banner));
	}

	@Test
	public void adIsReplacedWhenItsDisplayTimeRunsOutOrElseAfterAMinute() throws Exception {
		AdBanner banner = banner("demo", false);
		// The test expects the first ad to still show at 2 s and to be replaced by 3 s, then
		// SECOND to go unrequested at 30 s and be replaced by 60 s.
		idleFor(2);
		assertEquals(1, server.a.size());
		idleFor(1);
		waitFor(() -> heard.size() == 2);
		assertEquals(SECOND, shown(banner));
		idleFor(30);
		assertEquals(2, server.a.size());
		idleFor(30);
		waitFor(() -> heard.size() == 3);
		assertEquals(Arrays.asList(FIRST, SECOND, FIRST), heard);
	}

	@Test
	public void pauseHoldsAutomaticRefreshUntilRestart() throws Exception {
		AdBanner banner = banner("demo", false);
		banner.pauseAdAutoRefresh();
		idleFor(120);
		assertEquals(1, server.a.size());
		banner.restartAdAutoRefresh();
		idleFor(3);
		waitFor(() -> heard.size() == 2);
		assertEquals(SECOND, shown(banner));
	}

	@Test
	public void refreshAdRequestsAtOnceAndEndsAutomaticRefresh() throws Exception {
		AdBanner banner = banner("demo", false);
		// After refreshAd, pause and restart do not bring the timer back, so 120 s pass with only
		// two requests.
		banner.refreshAd();
		waitFor(() -> heard.size() == 2);
		assertEquals(SECOND, shown(banner));
		banner.pauseAdAutoRefresh();
		banner.restartAdAutoRefresh();
		idleFor(120);
		assertEquals(2, server.a.size());
	}

	@Test
	public void hiddenWindowLosesTheAdViewAndTheCyclePutsItBack() throws Exception {
		AdBanner banner = banner("demo", false);
		window(host, false);
		assertNull(shown(banner));
		window(host, true);
		idleFor(1);
		assertEquals(FIRST, shown(banner));
	}

	@Test
	public void destroyEndsTheCycleAndTheListenerCalls() throws Exception {
		AdBanner banner = banner("demo", false);
		banner.destroy();
		idleFor(120);
		assertEquals(1, server.a.size());
		assertEquals(1, heard.size());
	}

	@Test
	public void tapReportsTheClickAndOpensTheLandingPage() throws Exception {
		AdBanner banner = banner("demo", false);
		// The page opens synchronously, but the report comes from its own thread, hence the wait.
		banner.getChildAt(0).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(com.quasaro.banner.configs.a.b + "/files/one.html", started.getStringExtra("url"));
		waitFor(() -> server.a.contains("click demo 5 1"));
		assertEquals(Arrays.asList("ad demo", "click demo 5 1"), server.a);
	}

	@Test
	public void notificationIsPostedOnlyWithTheSettingOn() throws Exception {
		NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		// This banner takes FIRST without a notification, so the next demo request gets SECOND,
		// whose title and two.html landing page the notification must carry.
		banner("demo", false);
		assertNull(shadowOf(manager).getNotification(AdBanner.NOTIFICATION_ID));
		banner("demo", true);
		Notification notification = shadowOf(manager).getNotification(AdBanner.NOTIFICATION_ID);
		assertNotNull(notification);
		assertEquals(SECOND, notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(com.quasaro.banner.configs.a.b + "/files/two.html", opens.getStringExtra("url"));
	}
}
