/*
 * Tests Bitmaps, Background and Sprite against the layer resources. They cover bitmap sizes for
 * portrait and landscape screens, how Background moves for its two layer types, and how Sprite
 * picks frames and moves. Background renders draw into a shared 200x100 canvas whose pixels are
 * not checked.
 */
package com.draleno.spaceflashtoplivewallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The scene's rules, with the layers of res/values/arrays.xml. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {

	Context context = RuntimeEnvironment.getApplication();
	Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

	@Test
	public void bitmapsScaleSpritesToTheHeightAndCropTheStaticBackgroundToTheScreen() {
		// The moving backgrounds scale by height/width, which is under 1 in landscape.
		Bitmaps.InitializeBitmaps(context, 480, 800);
		assertEquals(3, Bitmaps.bitmaps.size());
		assertEquals(720, Bitmaps.bitmaps.get(2).getWidth());

		// The same call rebuilds both lists for the new size, so the background count stays 3
		// rather than adding up across calls.
		Bitmaps.InitializeBitmaps(context, 800, 480);
		assertEquals(4, Bitmaps.objects.size());
		assertEquals(48, Bitmaps.objects.get(0).getHeight());
		assertEquals(96, Bitmaps.objects.get(1).getWidth());
		assertEquals(3, Bitmaps.bitmaps.size());
		assertEquals(480, Bitmaps.bitmaps.get(0).getWidth());
		assertEquals(800, Bitmaps.bitmaps.get(0).getHeight());
		assertEquals(2000, Bitmaps.bitmaps.get(2).getWidth());
	}

	@Test
	public void repeatingBackgroundWrapsAndPendulumTurnsAtItsEdges() {
		Background repeating = new Background(context, 1, Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888), new Point(160, 0));
		repeating.render(canvas, 0, 480, 800);
		// x goes from 160 to 161, and the next render wraps it back by the 160-pixel width to 1.
		assertEquals(161, repeating.getXPos());
		repeating.render(canvas, 0, 480, 800);
		assertEquals(1, repeating.getXPos());

		Background pendulum = new Background(context, 2, Bitmap.createBitmap(1200, 60, Bitmap.Config.ARGB_8888), new Point(0, 0));
		pendulum.render(canvas, 0, 480, 800);
		assertEquals(-2, pendulum.getXPos());
		// -718 is one step from 480 - 1200 = -720, so the next render turns it and it moves right
		// by 2.
		pendulum.setXPos(-718);
		pendulum.render(canvas, 0, 480, 800);
		assertEquals(-716, pendulum.getXPos());
		pendulum.render(canvas, 0, 480, 800);
		assertEquals(-714, pendulum.getXPos());
	}

	@Test
	public void spriteCyclesItsFramesAndMovesWithWindAndGravity() throws Exception {
		// A 20x10 strip holding two 10x10 frames, red on the left and blue on the right.
		Bitmap frames = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		frames.eraseColor(Color.BLUE);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				frames.setPixel(x, y, Color.RED);
		Bitmap target = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(target);

		// Layer 1: two frames, wind to the left at 2.
		Sprite flying = new Sprite(context, 1, 0, frames, new Point(100, 50), 0);
		flying.render(canvas, 0);
		assertEquals(Color.BLUE, target.getPixel(105, 55));
		assertEquals(98, flying.getXPos());
		// Waiting lets the sprite's frame time pass, so the next render switches to the red frame,
		// drawn at the new x of 98.
		Thread.sleep(300);
		flying.render(canvas, 0);
		assertEquals(Color.RED, target.getPixel(100, 55));
		assertEquals(96, flying.getXPos());
		assertEquals(50, flying.getYPos());

		// Layer 2: gravity down at 2, swinging sideways by as much.
		Sprite falling = new Sprite(context, 2, 0, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), new Point(100, 50), 0);
		falling.render(canvas, 0);
		assertEquals(52, falling.getYPos());
		// The sideways swing may go either way, so only its size is checked.
		assertEquals(2, Math.abs(falling.getXPos() - 100));
	}
}
