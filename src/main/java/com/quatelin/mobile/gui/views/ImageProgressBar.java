package com.quatelin.mobile.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatelin.mobile.R;

/**
 * Custom progress bar based on foreground and background image.
 * The foreground image is scaled up according to the progress/max ratio values. 
 */
public class ImageProgressBar extends RelativeLayout {

	/**
	 * Both views come from R.layout.imageprogressbar. The container's measured size is the bar's
	 * full length.
	 */
	private ImageView container = null;
	private ImageView bar = null;

	private int max = 100;

	private int progress = 0;

	private boolean vertical = false;

	/**
	 * These stay -1 until the first layout pass measures the container.
	 */
	private int containerHeight = -1;
	private int containerWidth = -1;

	/**
	 * Constructor.
	 * 
	 * @param context the view context.
	 * @param attrs the attribute set.
	 */
	public ImageProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.imageprogressbar, this);

		container = (ImageView) this.findViewById(R.id.container);
		bar = (ImageView) this.findViewById(R.id.bar);

		// Styleable indices: 0 progress, 1 max, 2 container, 3 drawable, 4 vertical.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageProgressBar);

		container.setBackgroundDrawable(a.getDrawable(2));
		bar.setBackgroundDrawable(a.getDrawable(3));
		vertical = a.getBoolean(4, false);

		// This runs before layout, while the sizes are still -1. The layout listener applies the
		// progress again once sizes are known, using the max set below.
		this.setProgress(a.getInt(0, 0));
		this.setMax(a.getInt(1, 100));

		a.recycle();

		// Once laid out, remember the container size and resize the bar.
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// This runs on every layout pass but captures the size only once. setProgress
				// calls requestLayout, and this guard keeps that from looping.
				if (containerHeight == -1 || containerWidth == -1) {
					containerHeight = container.getMeasuredHeight();
					containerWidth = container.getMeasuredWidth();
					setProgress(progress);
				}
			}
		});
	}

	/**
	 * Sets the maximum allowed progress.
	 * 
	 * @param maxval maximum progress value.
	 */
	public void setMax(int maxval) {
		max = maxval;
	}

	/**
	 * Returns the maximum progress allowed.
	 * 
	 * @return maximum progress value allowed.
	 */
	public int getMax() {
		return max;
	}

	/**
	 * Sets vertical view progress bar.
	 */
	public void setVertical() {
		vertical = true;
	}

	public boolean isVertical() {
		return vertical;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * A null value throws on unboxing. The bar scales along one axis and fills the other: 30 of
	 * 100 in a 200-wide container gives a 60-wide bar.
	 */
	public void setProgress(Integer value) {
		progress = value;

		double percent = ((double) value.intValue()) / max;

		if(vertical) {
			
			bar.getLayoutParams().height = (int) (containerHeight * percent);
			bar.getLayoutParams().width = containerWidth; 

		} else {

			bar.getLayoutParams().width = (int) (containerWidth * percent);
			bar.getLayoutParams().height = containerHeight; 
		}
		
		bar.requestLayout();
	}
}
