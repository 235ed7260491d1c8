/*
 * Runs the live wallpaper. Each engine rebuilds its layers whenever the surface changes, then
 * repaints continuously on the main handler while it is visible. Drawing interleaves layers by
 * index: background i is drawn first, then the sprites of layer i, so higher indices appear on
 * top. Outside preview the logical width is twice the screen width so the scroll offset can pan
 * across it. Non-preview engines also register for push messaging.
 */
package com.draleno.spaceflashtoplivewallpaper;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Random;

public class LiveWallpaperService extends WallpaperService {
	
	ConnectionDetector cd;

	@Override
	public Engine onCreateEngine() {

		return new LiveWallpaperEngine();
	}

	class LiveWallpaperEngine extends Engine {

		private ArrayList<Sprite> sprites;
		private Handler handler = new Handler();
		private boolean registered = false;
		
		private Random randomGenerator = new Random();
		private float xOffset;
		/**
		 * offsetX stores the last pixel offset and is used only as the starting x of the objects
		 * built in addObjects. xOffset stores the 0 to 1 scroll fraction.
		 */
		private int offsetX;
		private ArrayList<Background> backgrounds;
		private int height;
		/**
		 * Equals the screen width in preview and twice the screen width otherwise.
		 */
		private int currentWidth;
		/**
		 * Gives the number of sprites per layer, indexed by layer.
		 */
		private String[] layersCapacity = getResources().getStringArray(R.array.NumbersOfObjects);
		

		public LiveWallpaperEngine() {			
		}

		private void Initialize() {
			cd = new ConnectionDetector(getApplicationContext());
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
			final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
			// No cached id means the device has not registered with GCM yet, and the resulting
			// onRegistered callback reports the id to the server. If there is an id but no server
			// record, only the server call is repeated, off the main thread.
			if (regId.equals("")) {
				GCMRegistrar.register(getApplicationContext(), CommonUtilities.SENDER_ID);					
			} else {
				if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							ServerUtilities.register(getApplicationContext(), getResources().getString(R.string.app_name), getResources().getString(R.string.category), regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clearing the field lets onDestroy cancel only a registration that is
							// still in flight.
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}

		private Runnable iteration = new Runnable() {
			@Override
			public void run() {
				Draw();
			}
		};

		void Draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// Loops up to the longer of the two lists, so layers that have sprites but no
					// background, or the reverse, are still drawn.
					for(int i = 0; i < (Bitmaps.bitmaps.size() > Bitmaps.objects.size() ? Bitmaps.bitmaps.size() : Bitmaps.objects.size()); i++) {	
						// Backgrounds that are not animated scroll by parallax at x = -(xOffset *
						// (bitmapWidth - currentWidth/2)); for example, a 2000-pixel bitmap with
						// currentWidth 2160 at xOffset 0.5 is drawn at -460.
						if(i < backgrounds.size()) {
							// Outside preview, animated backgrounds get half the logical width as
							// their viewport, which is one screen.
							if(backgrounds.get(i).isStatic() && (backgrounds.get(i).isRepeating() || backgrounds.get(i).isPendulum())) {
								if(isPreview())
									backgrounds.get(i).render(canvas, (int)xOffset, currentWidth, height);
								else
									backgrounds.get(i).render(canvas, (int)xOffset, currentWidth/2, height);
							}
							else if(backgrounds.get(i).isRepeating() && backgrounds.get(i).isStatic() && !backgrounds.get(i).isPendulum())
								canvas.drawBitmap(Bitmaps.bitmaps.get(i), xOffset, 0, null);
							else
								canvas.drawBitmap(Bitmaps.bitmaps.get(i), -(xOffset*(Bitmaps.bitmaps.get(i).getWidth()-currentWidth/2)), 0, null);	
						}							
						if(i < Bitmaps.objects.size())
							renderLayer(i, canvas);
					} 
				}
			} finally {
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			// Drops any queued run of the same Runnable before posting again, so the loop does not
			// multiply. With a 0 delay it redraws as soon as the main looper is free, and it stops
			// posting once the wallpaper is hidden.
			handler.removeCallbacks(iteration);
			if (isVisible())
				handler.postDelayed(iteration, 0);
		}
		
		private void renderLayer(int numberOfLayer, Canvas canvas) {
			for (Sprite sprite : sprites)
				if(sprite.getId() == numberOfLayer) {
					// Sprites with gravity 0 drift sideways. A sprite that leaves its vertical
					// band returns to its row: 15% of height for layer 0, 60% for layer 1, and a
					// random height otherwise. Sprites re-enter from the opposite edge after
					// leaving the side they move toward.
					if(sprite.getGravity() == 0) {
						if(sprite.getYPos() > height-sprite.getHeight() || sprite.getYPos() < 0) {
							if(sprite.getId() == 0)
								sprite.setYPos(height*15/100);
							else if(sprite.getId() == 1)
								sprite.setYPos(height*60/100);
							else
								sprite.setYPos(randomGenerator.nextInt(height-sprite.getHeight()));
						}
						if(sprite.getXPos() > currentWidth && sprite.getWind() > 0)
							sprite.setXPos(-sprite.getWidth());
						if(sprite.getXPos() < -sprite.getWidth() && sprite.getWind() < 0)
							sprite.setXPos(currentWidth+sprite.getWidth());
					}
					else if(sprite.getGravity() > 0) {
						// A falling sprite that leaves the bottom or either side restarts just
						// above the top at a random x; rising sprites below do the same from the
						// bottom.
						if(sprite.getYPos() > height || sprite.getXPos() > currentWidth || sprite.getXPos() < -sprite.getWidth()) {
							sprite.setYPos(-sprite.getHeight());
							sprite.setXPos(randomGenerator.nextInt(currentWidth));
						}
					}
					else {
						if(sprite.getYPos() < -sprite.getHeight() || sprite.getXPos() > currentWidth || sprite.getXPos() < -sprite.getWidth()) {
							sprite.setYPos(height+sprite.getHeight());
							sprite.setXPos(randomGenerator.nextInt(currentWidth));
						}
					}	
					sprite.render(canvas, 0);
				}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			handler.post(iteration);
			if(!isPreview() && !registered) 
				Initialize();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Every size change reloads all bitmaps and rebuilds every background and sprite,
			// discarding their positions.
			this.height = height;
			if(isPreview())
				currentWidth = width;
			else
				currentWidth = width*2;
			// InitializeBitmaps takes the height before the width.
			Bitmaps.InitializeBitmaps(getApplicationContext(), height, width);
			addObjects();
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void addObjects() {
			backgrounds = new ArrayList<Background>();
			for(int i = 0; i < Bitmaps.bitmaps.size(); i++)
				backgrounds.add(new Background(getApplicationContext(), i, Bitmaps.bitmaps.get(i), new Point(offsetX,0)));
			int numberOfField = 0;
			sprites = new ArrayList<Sprite>();
			int countOfLayer = 0;
			 
			for (int i = 0; i < Bitmaps.objects.size(); i++) {				
				// Layer i creates layersCapacity[i] sprites that share the same bitmap; each one
				// gets its own start point from getPoint.
				for (int j = 0; j < Integer.valueOf(layersCapacity[countOfLayer]); j++)
					sprites.add(new Sprite(getApplicationContext(), countOfLayer, numberOfField, Bitmaps.objects.get(i), getPoint(i), offsetX));
				countOfLayer++;
			}
		}
		
		private Point getPoint(int numberOfLayer) {	
			Point point;
			try {				
				// Entries are "x/y" percentages of the viewport; for example, "50/20" outside
				// preview on a 1080x1920 screen gives (540, 384). Layers 0 and 1 ignore these
				// entries and use the same fixed rows as renderLayer with a random x.
				String[] positions = getResources().getStringArray(R.array.PositionOfSprite)[numberOfLayer].split("/");
				if(isPreview()) {
					if(numberOfLayer == 0)
						point = new Point(randomGenerator.nextInt(currentWidth), height*15/100);
					else if(numberOfLayer == 1)
						point = new Point(randomGenerator.nextInt(currentWidth), height*60/100);
					else
						point = new Point(Integer.valueOf(positions[0])*(currentWidth)/100, Integer.valueOf(positions[1])*height/100);			
				}
				else {
					if(numberOfLayer == 0)
						point = new Point(randomGenerator.nextInt(currentWidth/2), height*15/100);
					else if(numberOfLayer == 1)
						point = new Point(randomGenerator.nextInt(currentWidth/2), height*60/100);
					else
						point = new Point(Integer.valueOf(positions[0])*(currentWidth/2)/100, Integer.valueOf(positions[1])*height/100);		
				}	
			} catch (Exception e) {
				// Any missing or malformed entry falls back to a random point anywhere within the
				// logical width and height.
				point = new Point(randomGenerator.nextInt(currentWidth), randomGenerator.nextInt(height));
			}
			return point;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			offsetX = xPixelOffset;
			this.xOffset = xOffset;
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}


		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			handler.removeCallbacks(iteration);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(iteration);  
			if (mRegisterTask != null)
				mRegisterTask.cancel(true);
			// Matches Initialize, which only runs outside preview.
			if(!isPreview())
				GCMRegistrar.onDestroy(getApplicationContext());
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Posting when the wallpaper becomes visible restarts the Draw loop, which stops
			// posting itself while hidden.
			if (visible)
				handler.post(iteration);
			else
				handler.removeCallbacks(iteration);
		}
		
		AsyncTask<Void, Void, Void> mRegisterTask;

	}

}
