/*
 * Robolectric tests that run LiveWallpaperService's engine on the ShadowWallpaperEngine surface
 * and inspect the pixels it posts. preview() attaches a fresh engine in preview mode at 480x800.
 * drawFrames then runs queued main-looper tasks, each posting one frame into the shared screen
 * bitmap, which is cleared to black before every frame.
 */
package com.draleno.spaceflashtoplivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import host.ShadowWallpaperEngine;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

	/**
	 * Color.rgb gives full alpha, so these match getPixel on the opaque ARGB_8888 screen.
	 */
	static final int NAVY = Color.rgb(0, 0, 64), PURPLE = Color.rgb(64, 0, 96), GREEN = Color.rgb(0, 64, 0);

	static ShadowWallpaperEngine preview() {
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		return ShadowWallpaperEngine.attach(service.onCreateEngine(), true, 480, 800);
	}

	/**
	 * Gathers the distinct colours from (left, top) to the bottom-right corner; (380, 700) on the
	 * 480x800 screen is a 100x100 block.
	 */
	static Set<Integer> colours(Bitmap bitmap, int left, int top) {
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = left; x < bitmap.getWidth(); x++)
			for (int y = top; y < bitmap.getHeight(); y++)
				colours.add(bitmap.getPixel(x, y));
		return colours;
	}

	@Test
	public void drawsEveryBackgroundAndSpriteLayerFrameAfterFrame() throws Exception {
		ShadowWallpaperEngine screen = preview();
		screen.drawFrames(1);
		// Copied because later frames redraw screen in place, and comparing screen with itself
		// would always match.
		Bitmap first = screen.screen.copy(Bitmap.Config.ARGB_8888, false);
		assertTrue(colours(first, 0, 0).containsAll(Arrays.asList(NAVY, PURPLE, GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.RED)));
		screen.drawFrames(10);
		assertFalse(first.sameAs(screen.screen));
		// Sprites that fly or fall off the screen are brought back in.
		screen.drawFrames(450);
		assertTrue(colours(screen.screen, 0, 0).containsAll(Arrays.asList(Color.YELLOW, Color.CYAN, Color.MAGENTA)));
	}

	@Test
	public void scrollingMovesTheStaticBackground() throws Exception {
		ShadowWallpaperEngine screen = preview();
		screen.drawFrames(1);
		assertFalse(colours(screen.screen, 380, 700).contains(Color.BLACK));
		// An x pixel offset of -240, half the width, moves the static background so that the
		// black-cleared surface shows in the bottom-right block.
		screen.engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -240, 0);
		screen.drawFrames(1);
		assertTrue(colours(screen.screen, 380, 700).contains(Color.BLACK));
	}

	@Test
	public void hidingOrDestroyingStopsTheFramesAndShowingStartsThem() throws Exception {
		ShadowWallpaperEngine screen = preview();
		screen.drawFrames(1);
		int frames = screen.frames;
		screen.setVisible(false);
		// Idling runs every pending task, so an unchanged count shows no frame was queued while
		// hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(frames, screen.frames);
		screen.setVisible(true);
		screen.drawFrames(2);
		assertEquals(frames + 2, screen.frames);
		screen.engine.onSurfaceDestroyed(screen.engine.getSurfaceHolder());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		screen.engine.onDestroy();
	}
}
