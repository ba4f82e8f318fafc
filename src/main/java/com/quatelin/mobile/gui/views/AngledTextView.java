package com.quatelin.mobile.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quatelin.mobile.R;

/**
 * Text View that can be rotated to any custom angle.
 */
public class AngledTextView extends TextView {
	/** Rotation angle. */
	private int rotationAngle = 0;
	/** Rotation X position. */
	private int rotationX = -1;
	/** Rotation Y position. */
	private int rotationY = -1;
	/** Center the text flag. */
	private boolean centerText = false;

	/**
	 * Constructor.
	 * 
	 * @param context the view context.
	 * @param attrs the attribute set.
	 */
	public AngledTextView(Context context, AttributeSet attrs) {
		// A pivot of -1, -1 (the attribute defaults) means no pivot was set, so onDraw centers the
		// text instead.
		super(context, attrs);

		// Styleable indices: 0 angle, 1 rotation X, 2 rotation Y, 3 center text.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AngledTextView);
		centerText (a.getBoolean(3, false));
		setRotation (a.getInt(0, 0), 
						a.getInt(1, -1),
						a.getInt(2, -1));
		a.recycle();
	}
	
	/**
	 * Set the angle and rotation pivot location.
	 * 
	 * @param newangle rotation angle.
	 * @param newx rotation X pivot location.
	 * @param newy rotation Y pivot location.
	 */
	public void setRotation (int newangle, int newx, int newy) {
		rotationAngle = newangle;
		rotationX = newx;
		rotationY = newy;
		invalidate();
	}
	
	/**
	 * Sets the center text flag.
	 * @param val center a text flag.
	 */
	public void centerText (boolean val) {
		centerText = val;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setTypeface(getTypeface());
		paint.setStyle (Paint.Style.FILL);
		paint.setColor(this.getTextColors().getDefaultColor());
		paint.setTextSize(getTextSize());

        Rect boundsRect = new Rect();
        paint.getTextBounds(this.getText().toString(), 0, this.getText().length(), boundsRect);
               
    	// (x, y) is both the rotation pivot and the drawText origin.
    	int x = rotationX;
    	int y = rotationY;
    	
		// The center flag or the default pivot overrides the pivot. A single -1 is still used as a
		// real coordinate. The baseline sits half the text height below the middle, e.g. a 200x50
		// view with 80x20 text gives x = 60, y = 35.
		if ((centerText == true) || (rotationX == -1 && rotationY == -1)) {
			x = (this.getWidth()/2) - (boundsRect.width()/2);
			y = (this.getHeight()/2) + (boundsRect.height()/2);
		}
		// Rotate before drawing so the text turns about the point where it starts.
		canvas.rotate(rotationAngle, x, y);
		canvas.drawText(this.getText().toString(), x, y, paint);
	}
}
