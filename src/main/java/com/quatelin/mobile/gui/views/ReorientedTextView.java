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
 * Text View that can be rotated by 90, 180 or 270 degrees.
 */
public class ReorientedTextView extends TextView {

	/** Justify enumerator. */
	public enum Justify {
		/**
		 * The numbers are the values read from the justify attribute and do not follow the
		 * declaration order.
		 */
		LEFT(1), CENTER(0), RIGHT(2);

		private final int justify;

		Justify(int val) {
			this.justify = val;
		}

		/**
		 * Numeric to {@link Justify} enum converter.
		 * 
		 * @param val numeric valued enum value.
		 * @return one of the {@link Justify} enum values.
		 */
		public static Justify valueOf(int val) {
			// Unlike the built-in valueOf(String), unknown numbers fall back to CENTER instead of
			// throwing.
			Justify result = CENTER;

			switch (val) {
				case 1: result = LEFT; break;
				case 2: result = RIGHT; break;
				
				default:
					result = CENTER;
					break;
			}
			return result;
		}
	}

	/** Upside down flag. */
	private boolean upsideDown = false;
	/** Flipped flag. */
	private boolean flipped = false;
	/** Justify property. */
	private Justify justify = Justify.CENTER;

	/**
	 * Constructor
	 * 
	 * @param context the execution context.
	 * @param attrs the attribute set.
	 */
	public ReorientedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Styleable indices: 0 upside down, 1 flipped, 2 justify.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReorientedTextView);
		upsideDown (a.getBoolean(0, false));
		flipped (a.getBoolean(1, false));
		justify (Justify.valueOf(a.getInt(2, 0)));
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
	/**
	 * Sets justification property.
	 * 
	 * @param val text justification.
	 */
	public void justify (Justify val) {
		justify = val;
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

		// The full text is measured first. The loop below replaces it only when it is too wide.
		String tmpText = this.getText().toString();

        Rect boundsRect = new Rect();
        paint.getTextBounds(tmpText, 0, tmpText.length(), boundsRect);
               
    	int x = (this.getWidth()/2);
    	int y = (this.getHeight()/2);
    	
    	// This is the room along the text direction, which a quarter turn makes the view height.
    	int currentWidth = this.getWidth();
		if (flipped == true) {
			currentWidth = this.getHeight();

			if (upsideDown == true) {
				canvas.rotate(-90, x, y);
			} else {
				canvas.rotate(90, x, y);
			}
		} else if (upsideDown == true) {
			canvas.rotate(180, x, y);
		}

		// Shorten the text with an ellipsis until it fits.
		int marker = this.getText().length();
		// Each pass drops one character and measures again with the ellipsis. At marker 0 only
		// "..." remains, even if that still overflows.
		while (boundsRect.width() > currentWidth && marker > 0) {
			marker--;
    		tmpText = this.getText().toString().substring(0, marker) + "...";
        	paint.getTextBounds(tmpText, 0, tmpText.length(), boundsRect);
		}

		switch (justify) {
		case CENTER:
			canvas.drawText(tmpText, x-(boundsRect.width()/2), (boundsRect.height()/2)+y, paint);
			break;
		case LEFT:
			// Starts half the view height left of center, the left edge of the turned box when
			// flipped. E.g. a 100x300 view gives x - y = -100.
			canvas.drawText(tmpText, (x-y), (boundsRect.height()/2)+y, paint);
			break;
		case RIGHT:
			// Ends half the view height right of center, the right edge of the turned box.
			canvas.drawText(tmpText, (x+y)-boundsRect.width(), (boundsRect.height()/2)+y, paint);
			break;
		default:
			break;
		}
	}
}
