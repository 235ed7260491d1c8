/*
 * Animates one sprite cut from a horizontal strip of equal-width frames, with its motion settings
 * read from resource string arrays at the index given by id. The constructor reads those settings
 * once, and each render call then cycles the frame, draws it, and moves the sprite by gravity and
 * wind. Moving sprites may also swing from side to side through DefaultTrajectory. The Point
 * passed in is stored by reference and changed in place, so the caller sees every move.
 */
package com.draleno.spaceflashtoplivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite {
    private int id = 0;
    private Point position = null;
    private int frameCount = 0;
    private long frameLifeTime = 0;
    private int fallingspeed = 0;
    private int gravity = 0;
    private int direction = 0;
    private int windspeed = 0;
    private Bitmap spriteBitmap = null;
    private int currentFrame = 0;
    private long timer = 0;
    private int spriteHeight = 0;
    private int spriteWidth = 0;
    private Rect drawRect = null;
    private float xOffset = 0.0f;
    private int ratio = 0;
    private boolean isStatic = false;
    private int offset = 0;
    private int minOffset = 0;
    private int maxOffset = 0;
    private int tempMaxOffset = 0;
    private boolean grow = false;
    private boolean defaultTrajectory = false;
    private Random randomGenerator = new Random();
    private long previousTime = 0;

    public int getId() {
        return this.id;
    }

    public Point getPosition() {
        return this.position;
    }

    public void setPosition(Point sPos) {
        this.position = sPos;
    }

    public int getYPos() {
        return this.position.y;
    }

    public int getXPos() {
        return this.position.x;
    }

    public void setYPos(int sPosY) {
        this.position.y = sPosY;
    }

    public void setXPos(int sPosX) {
        this.position.x = sPosX;
    }

    public int getWidth() {
        return this.spriteWidth;
    }

    public int getHeight() {
        return this.spriteHeight;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getWind() {
        return this.direction;
    }

    public Sprite(Context context, int id, int ratio, Bitmap sourceBitmap, Point point, float xOffset) {
        this.id = id;
        this.ratio = ratio;
        // A non-empty PositionOfSprite entry makes the sprite static, so it is drawn without the
        // parallax shift and never swings. Otherwise an even draw from 0 to 9 starts the swing
        // moving right.
        if (context.getResources().getStringArray(R.array.PositionOfSprite)[id].length() > 0) {
            this.isStatic = true;
        } else {
            int randomizeDirection = new Random().nextInt(10);
            if (randomizeDirection % 2 == 0) {
                this.grow = true;
                this.tempMaxOffset = 0;
            } else {
                this.grow = false;
                this.tempMaxOffset = this.maxOffset;
            }
            if (context.getResources().getStringArray(R.array.RandomTrajectory)[id].equals("true")) {
                this.defaultTrajectory = true;
            }
        }
        // Each setting is parsed in its own try block, so a missing or non-numeric entry leaves
        // only that field at 0. FramesInSprites must be positive, because the frame width is
        // divided by it.
        try {
            this.fallingspeed = Integer.valueOf(context.getResources().getStringArray(R.array.GravityPowers)[id]);
        } catch (Exception e) {
        }
        try {
            this.direction = Integer.valueOf(context.getResources().getStringArray(R.array.WindDirections)[id]);
        } catch (Exception e) {
        }
        try {
            this.windspeed = Integer.valueOf(context.getResources().getStringArray(R.array.WindPowers)[id]);
        } catch (Exception e) {
        }
        try {
            this.gravity = Integer.valueOf(context.getResources().getStringArray(R.array.GravityDirections)[id]);
        } catch (Exception e) {
        }
        try {
            this.frameCount = Integer.valueOf(context.getResources().getStringArray(R.array.FramesInSprites)[id]);
        } catch (Exception e) {
        }
        try {
            // A random 0 to 99 ms is added to the delay, so sprites that share a delay change
            // frames at different moments.
            this.frameLifeTime = Long.valueOf(context.getResources().getStringArray(R.array.FrameDelay)[id]) + this.randomGenerator.nextInt(100);
        } catch (Exception e) {
        }
        this.timer = 0L;
        this.xOffset = xOffset;
        this.currentFrame = 0;
        this.position = point;
        this.spriteBitmap = sourceBitmap;
        this.spriteHeight = sourceBitmap.getHeight();
        // For example, a 400 px wide strip with 4 frames gives 100 px frames, and the swing limits
        // become -100 and 100.
        this.spriteWidth = sourceBitmap.getWidth() / this.frameCount;
        this.minOffset = -getWidth();
        this.maxOffset = getWidth();
        this.drawRect = new Rect(0, 0, this.spriteWidth, this.spriteHeight);
    }

    public void render(Canvas canvas, int xOffset) {
        Rect destRect;
        this.xOffset = xOffset;
        long now = System.currentTimeMillis();
        // The frame advances only after more than frameLifeTime ms, and it wraps back to 0 after
        // the last frame.
        if (now > this.timer + this.frameLifeTime) {
            this.timer = now;
            this.currentFrame++;
            if (this.currentFrame >= this.frameCount) {
                this.currentFrame = 0;
            }
        }
        // The source rectangle slides along the strip, so frame 2 of 100 px frames reads pixels
        // 200 to 300.
        this.drawRect.left = this.currentFrame * this.spriteWidth;
        this.drawRect.right = this.drawRect.left + this.spriteWidth;
        if (this.isStatic) {
            destRect = new Rect(getXPos(), getYPos(), getXPos() + this.spriteWidth, getYPos() + this.spriteHeight);
        } else {
            // Parallax scales the scroll offset by ratio + 1, so an xOffset of -30 with ratio 2
            // shifts the sprite -90 px.
            this.offset = (int) (this.xOffset * (this.ratio + 1));
            destRect = new Rect(getXPos() + this.offset, getYPos(), getXPos() + this.spriteWidth + this.offset, getYPos() + this.spriteHeight);
        }
        canvas.drawBitmap(this.spriteBitmap, this.drawRect, destRect, null);
        // fallingspeed is both the pixel step and the minimum gap in ms between moves. With a
        // value of 5, the sprite moves 5 px only once more than 5 ms have passed. A non-negative
        // gravity moves it down and a negative one moves it up.
        long diff = now - this.previousTime;
        if (diff > this.fallingspeed) {
            int yPos = getYPos();
            int xPos = getXPos();
            if (this.gravity >= 0) {
                setYPos(this.fallingspeed + yPos);
                DefaultTrajectory();
            } else {
                setYPos(yPos - this.fallingspeed);
                DefaultTrajectory();
            }
            // The sign of the wind direction picks the side to move toward, and 0 means no
            // sideways drift.
            if (this.direction > 0) {
                setXPos(this.windspeed + xPos);
            } else if (this.direction < 0) {
                setXPos(xPos - this.windspeed);
            }
            this.previousTime = now;
        }
    }

    // Swings a moving sprite sideways between minOffset and maxOffset.
    private void DefaultTrajectory() {
        // tempMaxOffset holds the total sideways shift. With width 100 and speed 30, it steps 0,
        // 30, 60, 90, 120 while growing, then falls by 30 until it passes -100.
        if (!this.isStatic && this.defaultTrajectory) {
            if (this.tempMaxOffset < this.maxOffset && this.grow) {
                setXPos(getXPos() + this.fallingspeed);
                this.tempMaxOffset += this.fallingspeed;
                return;
            }
            // The call that reaches a limit only flips the direction. The next call makes the
            // first step the other way.
            this.grow = false;
            if (this.tempMaxOffset > this.minOffset) {
                setXPos(getXPos() - this.fallingspeed);
                this.tempMaxOffset -= this.fallingspeed;
                return;
            }
            this.grow = true;
        }
    }
}
