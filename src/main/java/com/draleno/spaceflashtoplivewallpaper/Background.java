/*
 * Models one animated background layer. The constructor reads per-layer speeds, directions and
 * mode flags from resource arrays, using the layer id as the index. Each render() call then moves
 * the shared position Point one step and draws the bitmap. Repeating layers snap back to the
 * origin after drifting one bitmap size and draw a second copy to fill the gap. Pendulum layers
 * bounce between the bitmap edge and the viewport edge. A configured speed of 1 is applied only on
 * alternate frames, through the moveX/moveY toggles.
 */
package com.draleno.spaceflashtoplivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class Background {
	private Point position;
	private Bitmap backgroundBitmap;
	private Rect drawRect;
	private int backgroundWidth;
	private int backgroundHeight;
	private int id;
	/**
	 * The sign of direction picks horizontal motion and the sign of gravity picks vertical motion:
	 * positive moves right or down, negative moves left or up, and zero holds still.
	 */
	private int direction;
	private int windspeed;
	private int fallingspeed;
	private int gravity;
	private boolean moveY;
	/**
	 * Both flags are flipped in render, and only become false when the matching source speed is 1.
	 */
	private boolean moveX;
	/**
	 * These are the raw configured speeds; the working speeds are these values halved, rounding
	 * up.
	 */
	private int sourcefallingspeed;
	private int sourcewindspeed;
	
	private boolean isStatic;
	private boolean repeating;
	private boolean pendulum;
		
	public Background(Context context, int id, Bitmap bitmap, Point position) {
		direction = 0;
		fallingspeed = 0;
		gravity = 0;
		windspeed = 0;
		backgroundWidth = 0;
		backgroundHeight = 0;
		moveY = true;
		moveX = true;
		sourcefallingspeed = 0;
		sourcewindspeed = 0;
		isStatic = false;
		repeating = false;
		pendulum = false;
		
		this.id = id;
		
		// A missing or unparsable entry is swallowed, which leaves the speed at 0 so the layer
		// does not move vertically.
		try {
			sourcefallingspeed = Integer.valueOf(context.getResources().getStringArray(R.array.BackGravityPowers)[id]);
		}
		catch(Exception exception) {
			
		}
		// Halving rounds up, so 5 becomes 3 and 4 becomes 2, while 0 and 1 pass through unchanged.
		if(sourcefallingspeed > 1)
			fallingspeed = sourcefallingspeed%2 == 0 ? sourcefallingspeed/2 : sourcefallingspeed/2+1;
		else
			fallingspeed = sourcefallingspeed;
		
		
		try {
			direction = Integer.valueOf(context.getResources().getStringArray(R.array.BackWindDirections)[id]);
		} catch(Exception exception) {}
		
		try {
			sourcewindspeed = Integer.valueOf(context.getResources().getStringArray(R.array.BackWindPowers)[id]);
		} catch(Exception exception) {}
		if(sourcewindspeed > 1)
			windspeed = sourcewindspeed%2 == 0 ? sourcewindspeed/2 : sourcewindspeed/2+1;
		else
			windspeed = sourcewindspeed;
		
		try {
			gravity = Integer.valueOf(context.getResources().getStringArray(R.array.BackGravityDirections)[id]);
		} catch(Exception exception) {}
		
		this.position = position;
		
		backgroundBitmap = bitmap;
		backgroundHeight = bitmap.getHeight();
		backgroundWidth = bitmap.getWidth();
		
		drawRect = new Rect(0,0,backgroundWidth, backgroundHeight);
		
		// Unlike the numeric lookups these are not inside a try, so each of these arrays needs an
		// entry at index id; any text other than "true", ignoring case, parses as false.
		isStatic = Boolean.parseBoolean(context.getResources().getStringArray(R.array.StaticBackgrounds)[id]);
		repeating = Boolean.parseBoolean(context.getResources().getStringArray(R.array.RepeatingBackgrounds)[id]);
		pendulum = Boolean.parseBoolean(context.getResources().getStringArray(R.array.PendulumBackgrounds)[id]);
	}
	
	
	public void render(Canvas canvas, int positionOnScreen, int portraitWidth, int portraitHeight) {
		// Once a repeating layer has drifted more than one full bitmap width or height from the
		// origin, it snaps back to 0. The extra copies drawn below tile the same image.
		if(repeating && !pendulum)
			if(getXPos() > backgroundWidth || getXPos() < -backgroundWidth || getYPos() > backgroundHeight || getYPos() < -backgroundHeight) {
				setXPos(0);
				setYPos(0);
			}
		// Pendulum layers keep x between 0 and -(backgroundWidth - portraitWidth), reversing at
		// each end. For example, with width 2000, viewport 1080 and speed 3, the layer turns left
		// once x >= -3 and turns right once x <= -917. The vertical axis bounces the same way
		// using gravity.
		if(!repeating && pendulum) {
			if(getXPos() >= -windspeed)
				direction = -1;
			if(getXPos() <= -(backgroundWidth - portraitWidth - windspeed))
				direction = 1;
			if(getYPos() >= -fallingspeed)
				gravity = -1;
			if(getYPos() <= -(backgroundHeight - portraitHeight - fallingspeed))
				gravity = 1;
		}
		// Both coordinates are read before either one is updated, so each axis steps from its
		// position at the start of the frame.
		int positionY = getYPos();
		int positionX = getXPos();
		if(moveY) {
			if(gravity > 0) 
				setYPos(fallingspeed+positionY);
			else if(gravity < 0)
				setYPos(positionY-fallingspeed);
		}
						
		if(moveX) {
			if(direction > 0) 
				setXPos(windspeed+positionX);
			else if(direction < 0)
				setXPos(positionX-windspeed);
		}
		
		// The source rect always covers the whole bitmap; only the destination moves, shifted
		// right by positionOnScreen.
		drawRect.left = 0;
		drawRect.right = backgroundWidth;				
		Rect destRect = new Rect(getXPos()+positionOnScreen, getYPos(), getXPos()+backgroundWidth+positionOnScreen, getYPos()+backgroundHeight);
		canvas.drawBitmap(backgroundBitmap, drawRect, destRect, null);
		// Each extra copy goes on the side being uncovered: to the left when moving right, to the
		// right when moving left, and above or below for vertical motion.
		if(repeating && !pendulum) {
			if(direction > 0) {
				destRect = new Rect(getXPos()-backgroundWidth+positionOnScreen, getYPos(), getXPos()+positionOnScreen, getYPos()+backgroundHeight);
				canvas.drawBitmap(backgroundBitmap, drawRect, destRect, null);
			}
			if(direction < 0) {
				destRect = new Rect(getXPos()+backgroundWidth+positionOnScreen, getYPos(), getXPos()+backgroundWidth*2+positionOnScreen, getYPos()+backgroundHeight);
				canvas.drawBitmap(backgroundBitmap, drawRect, destRect, null);
			}
			if(gravity > 0)	 {
				destRect = new Rect(getXPos()+positionOnScreen, getYPos()-backgroundHeight, getXPos()+backgroundWidth+positionOnScreen, getYPos());
				canvas.drawBitmap(backgroundBitmap, drawRect, destRect, null);
			}
			if(gravity < 0)	 {
				destRect = new Rect(getXPos()+positionOnScreen, getYPos()+backgroundHeight, getXPos()+backgroundWidth+positionOnScreen, getYPos()+backgroundHeight*2);
				canvas.drawBitmap(backgroundBitmap, drawRect, destRect, null);
			}
		}
		// With a source speed of 1 the flag alternates true and false on every call, so the layer
		// moves one pixel every second frame; for any other speed it is set back to true.
		if(moveY && sourcefallingspeed == 1) 
			moveY = false;
		else 
			moveY = true;
		if(moveX && sourcewindspeed == 1)
			moveX = false;
		else
			moveX = true;
	}
	
	public int getId() {
		return id;
	}
	
	public Point getPosition() {
		return position;
	}
	
	public void setPosition(Point position) {
		this.position = position;
	}
	
	public int getYPos() {
		return position.y;
	}
	
	public int getXPos() {
		return position.x;
	}
	
	public void setYPos(int yPos) {
		position.y = yPos;
	}
	
	public void setXPos(int xPos) {
		position.x = xPos;
	}
	
	
	public int getWidth() {
		return backgroundWidth;
	}
	
	public int getHeight() {
		return backgroundHeight;
	}
	
	public int getGravity() {
		return gravity;
	}
	
	public boolean isStatic() {
		return isStatic;
	}
	
	public boolean isRepeating() {
		return repeating;
	}
	
	public boolean isPendulum() {
		return pendulum;
	}	
}
