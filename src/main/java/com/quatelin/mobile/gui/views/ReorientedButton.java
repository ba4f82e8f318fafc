package com.quatelin.mobile.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.quatelin.mobile.R;

/**
 * Button with text that can be rotated by 90, 180 or 270 degrees.
 */
public class ReorientedButton extends Button {
	
	/** Upside down flag. */
	private boolean upsideDown = false;
	/** Flipped flag. */
	private boolean flipped = false;
	
	/**
	 * Constructor
	 * 
	 * @param context the execution context.
	 * @param attrs the attribute set.
	 */
	public ReorientedButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Styleable indices: 0 upside down, 1 flipped.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReorientedTextView);
		// Reads the ReorientedTextView attributes, so the button takes the same XML flags as that
		// view.
		upsideDown (a.getBoolean(0, false));
		flipped (a.getBoolean(1, false));
		a.recycle();
	}

	/**
	 * Sets upside down up flag.
	 * 
	 * @param val upside down up flag.
	 */
	public void upsideDown (boolean val) {
		upsideDown = val;
		invalidate();
	}
	/**
	 * Sets orientation flag.
	 * 
	 * @param val orientation flag.
	 */
	public void flipped (boolean val) {
		flipped = val;
		invalidate();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Button#onDraw(android.graphics.Canvas)
	 */
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setTypeface(getTypeface());
		paint.setStyle (Paint.Style.FILL);
		paint.setColor(this.getTextColors().getDefaultColor());
		paint.setTextSize(getTextSize());

        Rect boundsRect = new Rect();
        paint.getTextBounds(this.getText().toString(), 0, this.getText().length(), boundsRect);
               
    	// The view center. Every rotation pivots here so the text stays centered.
    	int x = (this.getWidth()/2);
    	int y = (this.getHeight()/2);
    	
		// flipped alone turns 90, flipped with upsideDown turns -90, and upsideDown alone turns
		// 180.
		if (flipped == true) {
			if (upsideDown == true) {
				canvas.rotate(-90, x, y);
			} else {
				canvas.rotate(90, x, y);
			}
		} else if (upsideDown == true) {
			canvas.rotate(180, x, y);
		}

		// Offsets by half the text bounds to center it. E.g. a 120x40 button with 60x20 text draws
		// at (30, 30).
		canvas.drawText(this.getText().toString(), x-(boundsRect.width()/2), (boundsRect.height()/2)+y, paint);
	}
}
