/*
 * Tests the GCM path end to end. Each test starts an AppServer, and the JVM's HTTP proxy settings
 * route ServerUtilities' posts to it, while PhoneHost hands GCM intents to GCMIntentService.
 * Registration comes from a non-preview engine start or from a REGISTRATION intent. The tests then
 * read the registration id and the on-server flag from GCMRegistrar, and the devices map from the
 * server. @After stops the server so the next test's new one can take over the proxy port.
 */
package com.draleno.spaceflashtoplivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMRegistrar;

import host.AppServer;
import host.PhoneHost;
import host.ShadowWallpaperEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Registration, unregistration, messages and errors: GCM's intents reach GCMIntentService as Android hands them to a started IntentService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
public class PushTest {

	Application app = RuntimeEnvironment.getApplication();
	AppServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the wallpaper, then covers it, so that idling the main looper draws no more frames. */
	static LiveWallpaperService.LiveWallpaperEngine start(boolean preview) {
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		LiveWallpaperService.LiveWallpaperEngine engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
		ShadowWallpaperEngine.attach(engine, preview, 480, 800).setVisible(false);
		return engine;
	}

	static Intent registration(String extra, String value) {
		// The extra's key chooses the base service's branch: registration_id goes to onRegistered,
		// unregistered goes to onUnregistered, and error goes to one of the error callbacks.
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	@Test
	public void settingTheWallpaperRegistersWithGcmAndOnTheServerAndThePreviewNever() {
		start(true);
		// A preview start queues no service, so no GCM registration is asked for.
		assertNull(shadowOf(app).getNextStartedService());
		start(false);
		PhoneHost.deliverStartedServices();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertEquals("Space Flash Top Live Wallpaper, space", server.devices.get(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void serverDownLeavesTheDeviceOffTheServerAndTheNextStartRegistersIt() throws Exception {
		// The server is stopped first, so the post fails with an IOException that ServerUtilities
		// logs under TAG, and the flag stays false.
		server.stop();
		start(false);
		PhoneHost.deliverStartedServices();
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertFalse(ShadowLog.getLogsForTag(CommonUtilities.TAG).isEmpty());

		server = new AppServer();
		// get() blocks until the engine's register task ends, so the assertions see the server's
		// state after the retry.
		start(false).mRegisterTask.get();
		assertTrue(server.devices.containsKey(GCMRegistrar.getRegistrationId(app)));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void serverRefusingAnEmptyIdLeavesTheDeviceOffTheServer() {
		// An empty id still passes the regId != null check, so onRegistered runs. AppServer
		// answers 400 to an empty regId, and post logs that status.
		PhoneHost.gcm(registration("registration_id", ""));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(ShadowLog.getLogsForTag(CommonUtilities.TAG).get(0).msg.contains("400"));
	}

	@Test
	public void gcmUnregisteringTakesTheDeviceOffTheServer() {
		PhoneHost.gcm(registration("registration_id", "device-1"));
		assertTrue(server.devices.containsKey("device-1"));
		// The base service stores an empty id and then calls onUnregistered with the old one; the
		// test expects that old id to be removed from the server.
		PhoneHost.gcm(registration("unregistered", app.getPackageName()));
		assertTrue(server.devices.isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void aPushedLinkBecomesANotificationThatOpensItAndABlankOneNone() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// A price made of only a space is expected to give no notification.
		PhoneHost.gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", " "));
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		PhoneHost.gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "https://example.org/offer"));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.notification_icon, notification.icon);
		assertEquals(app.getString(R.string.message_title), shadowOf(notification).getContentTitle());
		assertEquals(app.getString(R.string.message_description), shadowOf(notification).getContentText());
		Intent link = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://example.org/offer"), link.getData());
	}

	@Test
	public void gcmErrorsAreLogged() {
		PhoneHost.gcm(registration("error", "SERVICE_NOT_AVAILABLE"));
		PhoneHost.gcm(registration("error", "ACCOUNT_MISSING"));
		// Only SERVICE_NOT_AVAILABLE is routed to onRecoverableError; any other error goes to
		// onError, and the logs keep the delivery order.
		assertEquals("Received recoverable error: SERVICE_NOT_AVAILABLE", ShadowLog.getLogsForTag("GCMIntentService").get(0).msg);
		assertEquals("Received error: ACCOUNT_MISSING", ShadowLog.getLogsForTag("GCMIntentService").get(1).msg);
	}
}
