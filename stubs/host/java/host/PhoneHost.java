/*
 * THE START: runs the wallpaper as a phone does (README: `mvn -q test -Dtest=PhoneHost ...`). Not a
 * test, and `mvn test` does not run it: it asserts nothing, and fails only when the app fails.
 * Robolectric plays Android; this class is the STAND-IN for Android's wallpaper picker, home screen
 * and GCM delivery, with ShadowWallpaperEngine as the surface and AppServer as the app's server.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.draleno.spaceflashtoplivewallpaper.Bitmaps;
import com.draleno.spaceflashtoplivewallpaper.GCMIntentService;
import com.draleno.spaceflashtoplivewallpaper.LiveWallpaperService;
import com.draleno.spaceflashtoplivewallpaper.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {

	/** Hands an intent to GCMIntentService as Android runs a started IntentService. */
	public static void gcm(Intent intent) {
		// A new service instance is made for each intent here. Android keeps one IntentService for
		// queued intents until they are done.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().destroy();
	}

	/** GCM's answers to what the app asked it with startService. */
	public static void deliverStartedServices() {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			gcm(intent);
	}

	@Test
	public void run() throws Exception {
		String[] screen = System.getProperty("screen", "480x800").split("x");
		int width = Integer.parseInt(screen[0]), height = Integer.parseInt(screen[1]);
		String message = System.getProperty("message", "https://example.org/new-wallpaper");
		Application app = RuntimeEnvironment.getApplication();
		AppServer server = new AppServer();
		System.out.println("Screen: " + width + "x" + height + "; app's server stand-in at " + System.getProperty("http.proxyPort"));

		// The wallpaper picker: Android creates the service and shows its engine in preview.
		WallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		ShadowWallpaperEngine preview = ShadowWallpaperEngine.attach(service.onCreateEngine(), true, width, height);
		preview.drawFrames(30);
		String[] layersCapacity = app.getResources().getStringArray(R.array.NumbersOfObjects);
		int sprites = 0;
		for (int layer = 0; layer < Bitmaps.objects.size(); layer++)
			sprites += Integer.parseInt(layersCapacity[layer]);
		System.out.println("Loaded: " + Bitmaps.bitmaps.size() + " backgrounds, " + Bitmaps.objects.size() + " sprite layers, " + sprites + " sprites");
		save(preview, "preview.png");
		preview.setVisible(false);
		preview.engine.onSurfaceDestroyed(preview.engine.getSurfaceHolder());
		preview.engine.onDestroy();

		// Set as wallpaper: the home screen, two screens wide, scrolled to its second screen.
		ShadowWallpaperEngine home = ShadowWallpaperEngine.attach(service.onCreateEngine(), false, width, height);
		home.drawFrames(30);
		save(home, "home.png");
		home.engine.onOffsetsChanged(1f, 0, 1f, 0, -width, 0);
		home.drawFrames(30);
		save(home, "home-scrolled.png");

		// The screen goes off: frames stop, and GCM's answers arrive.
		home.setVisible(false);
		shadowOf(Looper.getMainLooper()).idle();
		int frames = home.frames;
		deliverStartedServices();
		String regId = GCMRegistrar.getRegistrationId(app);
		System.out.println("Hidden after " + frames + " home frames; GCM registration id: " + regId);
		System.out.println("Server holds: " + server.devices + "; registered on server: " + GCMRegistrar.isRegisteredOnServer(app));
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", message));
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			Intent link = shadowOf(notification.contentIntent).getSavedIntent();
			System.out.println("Notification: \"" + shadowOf(notification).getContentTitle() + "\", \"" + shadowOf(notification).getContentText()
					+ "\", opens " + link.getAction() + " " + link.getDataString());
		}
		home.setVisible(true);
		home.drawFrames(10);
		System.out.println("Shown again: " + (home.frames - frames) + " more frames");
		home.engine.onDestroy();
		server.stop();
	}

	static void save(ShadowWallpaperEngine surface, String name) throws Exception {
		File file = new File("target/phone", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			surface.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Frame " + surface.frames + " written to " + file);
	}
}
