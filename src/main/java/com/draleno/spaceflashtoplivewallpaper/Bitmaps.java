/*
 * Loads assets into two shared static lists that the wallpaper engine reads: names containing
 * "sprite" go into objects and names containing "background" go into bitmaps, each scaled to the
 * screen. Each asset is decoded twice from one stream, first for its bounds only and then in full.
 * The n-th matched asset takes its settings from the n-th entry of the resource arrays, so the
 * asset listing order must line up with the array order.
 */
package com.draleno.spaceflashtoplivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;

public class Bitmaps {

	public static ArrayList<Bitmap> objects;
	public static ArrayList<Bitmap> bitmaps;

	/**
	 * options decodes full pixels, while bitmapOptions only fills in outWidth and outHeight.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	private static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

	public static void InitializeBitmaps(Context context, int portraitHeight, int portraitWidth) {
		options.inPurgeable = true;
		bitmapOptions.inJustDecodeBounds = true;
		objects = new ArrayList<Bitmap>();
		bitmaps = new ArrayList<Bitmap>();
		// Counts the matched sprite assets so that each one reads its own SizeOfSprites entry.
		int countOfLayer = 0;
		try {
			String[] files = context.getAssets().list("");
			for (int i = 0; i < files.length; i++)
				if (files[i].contains("sprite")) {
					InputStream is = context.getAssets().open(files[i]);
					BitmapFactory.decodeStream(is, null, bitmapOptions);
					// Rewinds the stream after the bounds-only pass so the full decode starts
					// again from the first byte.
					is.reset();
					// An empty size entry keeps the sprite at its native size.
					if(context.getResources().getStringArray(R.array.SizeOfSprites)[countOfLayer].length() == 0) {
						countOfLayer++;
						objects.add(BitmapFactory.decodeStream(is, null, options));
					}
					else {						
						int sizeInProcent = Integer.parseInt(context.getResources().getStringArray(R.array.SizeOfSprites)[countOfLayer]);
						countOfLayer++;
						// The target height is a percentage of screen height, and the width keeps
						// the aspect ratio using integer math. For example, a 200x100 image with
						// screen height 800 at 10% gives height 80 and width 200*(8000/100)/100 =
						// 160.
						int scaledHeight = portraitHeight*sizeInProcent/100;
						int scaledWidth = bitmapOptions.outWidth*(portraitHeight*sizeInProcent/bitmapOptions.outHeight)/100;
						objects.add(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), scaledWidth, scaledHeight, true));
					}
				}		

		} catch (Exception e) {
			// A failure ends the sprite pass, but the background pass below still runs.
			e.printStackTrace();
		}
		try {
			countOfLayer = 0;
			String[] files = context.getAssets().list("");
			for (int i = 0; i < files.length; i++)
				if (files[i].contains("background")) {
					InputStream is = context.getAssets().open(files[i]);
					BitmapFactory.decodeStream(is, null, bitmapOptions);
					is.reset();
					float screenRatio = (float)portraitWidth/portraitHeight;
					
					int outWidth = bitmapOptions.outWidth;
					int outHeight = bitmapOptions.outHeight;
					
					float bitmapRatio = (float)outWidth/outHeight;
					
					// Backgrounds that are static and neither repeating nor pendulum are
					// center-cropped to exactly the screen size. They are scaled so the image
					// covers the whole screen, and the overflow is trimmed equally from both
					// sides. For example, a 1000x1000 image on a 1080x1920 screen scales to
					// 1920x1920 and is cropped starting at x 420.
					if(context.getResources().getStringArray(R.array.StaticBackgrounds)[countOfLayer].equals("true") && 
							context.getResources().getStringArray(R.array.RepeatingBackgrounds)[countOfLayer].equals("false") && 
							context.getResources().getStringArray(R.array.PendulumBackgrounds)[countOfLayer].equals("false")) {
						
						Bitmap temp = BitmapFactory.decodeStream(is, null, options);
						if(screenRatio > bitmapRatio){
							int bitmapHeight = (int)(portraitWidth/bitmapRatio);
					        Bitmap tmpBitmap = Bitmap.createScaledBitmap(temp, portraitWidth, bitmapHeight, true);
					        bitmaps.add(Bitmap.createBitmap(tmpBitmap, 
					        		(tmpBitmap.getWidth() - portraitWidth)/2, (tmpBitmap.getHeight() - portraitHeight)/2, portraitWidth, portraitHeight));
					    }					 
					    else{
					    	int bitmapWidth = (int)(portraitHeight*bitmapRatio);
					        Bitmap tmpBitmap = Bitmap.createScaledBitmap(temp, bitmapWidth, portraitHeight, true);
					        bitmaps.add(Bitmap.createBitmap(tmpBitmap, 
					        		(tmpBitmap.getWidth() - portraitWidth)/2, (tmpBitmap.getHeight() - portraitHeight)/2, portraitWidth, portraitHeight));
					    }
					}
					else {
						// Moving backgrounds keep their aspect ratio and are enlarged by the
						// screen's height-to-width ratio; for example, 1000x500 on a 1080x1920
						// screen becomes 1777x888.
						bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, null), outWidth*portraitHeight/portraitWidth, outHeight*portraitHeight/portraitWidth, true));
					}				
					countOfLayer++;					
				}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
