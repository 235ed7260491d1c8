/*
 * STAND-IN for the part of Android that attaches a live wallpaper engine, which Robolectric cannot do
 * on SDK 35: a Robolectric shadow of WallpaperService.Engine giving the preview flag, the visibility,
 * and a surface whose Canvas draws into a Bitmap of the screen's size.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	@RealObject
	public WallpaperService.Engine engine;
	private boolean preview;
	private boolean visible;
	/** The surface: each frame is drawn into it. */
	public Bitmap screen;
	public int frames;

	/** A surface holds no pixels between frames: lockCanvas gives it cleared. */
	private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
			new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
				if (method.getName().equals("lockCanvas")) {
					screen.eraseColor(Color.BLACK);
					return new Canvas(screen);
				}
				if (method.getName().equals("unlockCanvasAndPost"))
					frames++;
				return null;
			});

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	@Implementation
	protected boolean isVisible() {
		return visible;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	/** Attaches the engine as Android does: created, given a surface of the screen's size, then shown. */
	public static ShadowWallpaperEngine attach(WallpaperService.Engine engine, boolean preview, int width, int height) {
		ShadowWallpaperEngine shadow = Shadow.extract(engine);
		shadow.preview = preview;
		shadow.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.onCreate(shadow.holder);
		engine.onSurfaceChanged(shadow.holder, PixelFormat.RGBA_8888, width, height);
		shadow.setVisible(true);
		return shadow;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		engine.onVisibilityChanged(visible);
	}

	/** Runs the main looper, as the engine's thread does, until count more frames are drawn or none is due: 3 ms a frame. */
	public void drawFrames(int count) throws InterruptedException {
		for (int last = frames + count; frames < last && !shadowOf(Looper.getMainLooper()).isIdle();) {
			Thread.sleep(3);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}
}
