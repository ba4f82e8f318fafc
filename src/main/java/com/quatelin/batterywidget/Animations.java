/*
 * Builds the widget's view animations, each a new Animation whose durations and alpha levels are
 * read from Config's static fields at call time, so timings changed by Application.updateConfig
 * apply to animations built afterward. Drop, up and slide animations move a view by whole parent
 * heights or widths, fill, empty and reflection animations scale (and sometimes fade or shift) in
 * place, and text and charging animations only change alpha. Some methods wrap their animation in
 * an AnimationChain with a VisibilityAnimationTask step that sets the target view to VISIBLE or
 * INVISIBLE. Every inner animation sets fillAfter, so the view keeps its last frame.
 */
package com.quatelin.batterywidget;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.quatelin.mobile.animation.AnimationChain;
import com.quatelin.mobile.animation.AnimationChainTask;
import com.quatelin.mobile.animation.AnimationExtensions;
import com.quatelin.mobile.animation.FXRAlphaAnimation;
import com.quatelin.mobile.animation.VisibilityAnimationTask;

public class Animations {

	/**
	 * Starts the view one full parent height above its place (Y from -1.0 to 0) and decelerates it
	 * to rest over ANIMATE_ON_DELAY ms.
	 */
	public static Animation getDropAnimation() {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(Config.ANIMATE_ON_DELAY);
		anim.setFillAfter(true);
		anim.setInterpolator(new DecelerateInterpolator(2));

		return anim;
	}

	/**
	 * Reverse path of getDropAnimation: moves the view from its place up by one parent height,
	 * accelerating, over ANIMATE_OFF_DELAY ms.
	 */
	public static Animation getUpAnimation() {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		anim.setDuration(Config.ANIMATE_OFF_DELAY);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator(2));

		return anim;
	}

	public static Animation getDropReflection() {
		AnimationSet animSet = new AnimationSet(true);
		// Grows the view from zero to full size about its centre (pivot 0.5, 0.5) while alpha goes
		// from 0 to 1; the set shares its interpolator, and the duration set on it covers both
		// parts.
		ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		animSet.setInterpolator(new DecelerateInterpolator(2));
		animSet.setDuration(Config.ANIMATE_ON_DELAY);
		animSet.setFillAfter(true);

		return animSet;
	}

	public static Animation getUpReflection() {
		AnimationSet animSet = new AnimationSet(true);
		// Mirror of getDropReflection: shrinks toward the centre while fading out, accelerating.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		animSet.setInterpolator(new AccelerateInterpolator(2));
		animSet.setDuration(Config.ANIMATE_OFF_DELAY);
		animSet.setFillAfter(true);

		return animSet;
	}

	/**
	 * begin and end are ints read as fractions of the parent width, so only whole widths are
	 * possible: begin 1 and end 0 slide the view in from one parent width to the right, with Y
	 * fixed.
	 */
	public static Animation getSlideAnimation(int begin, int end) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, begin,
				Animation.RELATIVE_TO_PARENT, end, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(Config.ANIMATE_ICON_ON_DELAY);
		anim.setFillAfter(true);
		anim.setInterpolator(new DecelerateInterpolator(2));

		return anim;
	}

	/**
	 * Same path as getSlideAnimation but accelerating and timed by ANIMATE_ICON_OFF_DELAY, for
	 * moving a view away.
	 */
	public static Animation getSlideOffAnimation(int begin, int end) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, begin,
				Animation.RELATIVE_TO_PARENT, end, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(Config.ANIMATE_ICON_OFF_DELAY);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator(2));

		return anim;
	}

	public static Animation getBatteryFill(View v) {
		AnimationChain chain = new AnimationChain();

		AnimationSet animSet = new AnimationSet(true);
		// Height scales from 0 to full about the default pivot at the top edge.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		scaleAnim.setDuration(Config.ANIMATE_FILL_ON_DELAY);

		// Combined with the scale, this keeps the bottom edge fixed: half way through, the view is
		// half its height and shifted down half its height, so the bar grows upward from its
		// bottom.
		TranslateAnimation slideUpAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideUpAnim.setDuration(Config.ANIMATE_FILL_ON_DELAY);

		animSet.setFillAfter(true);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(slideUpAnim);

		// This first step has no target view and wraps a VisibilityAnimationTask setting v to
		// VISIBLE; it is added before the growth set that runs on v.
		chain.addAnimation(null, new AnimationChainTask(new VisibilityAnimationTask(View.VISIBLE, v)));
		chain.addAnimation(v, animSet);

		return chain;
	}

	public static Animation getBatteryFillReflection(View v) {
		AnimationChain chain = new AnimationChain();

		// Scale only, with no translate, so the reflection grows downward from its top edge.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		scaleAnim.setDuration(Config.ANIMATE_FILL_ON_DELAY);
		scaleAnim.setFillAfter(true);
		scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		chain.addAnimation(null, new AnimationChainTask(new VisibilityAnimationTask(View.VISIBLE, v)));
		chain.addAnimation(v, scaleAnim);

		return chain;
	}

	public static Animation getBatteryEmptyReflection(View v) {
		AnimationChain chain = new AnimationChain();

		// Height shrinks from full to 0 toward the top edge over ANIMATE_FILL_OFF_DELAY ms; v is
		// still set VISIBLE by the chain's first step.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		scaleAnim.setDuration(Config.ANIMATE_FILL_OFF_DELAY);
		scaleAnim.setFillAfter(true);
		scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		chain.addAnimation(null, new AnimationChainTask(new VisibilityAnimationTask(View.VISIBLE, v)));
		chain.addAnimation(v, scaleAnim);

		return chain;
	}

	public static Animation getBatteryEmpty() {
		AnimationSet animSet = new AnimationSet(true);
		// Reverse of getBatteryFill: height shrinks to 0 while the view slides down one own
		// height, so the bottom edge stays put and the bar drains from the top; no visibility step
		// is added here.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		scaleAnim.setDuration(Config.ANIMATE_FILL_OFF_DELAY);

		TranslateAnimation slideUpAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		slideUpAnim.setDuration(Config.ANIMATE_FILL_OFF_DELAY);

		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(slideUpAnim);
		animSet.setFillAfter(true);

		return animSet;
	}

	public static Animation getAnimateTextOn(TextView v) {
		// Uses ANIMATE_TEXT_ON_DELAY as read at call time.
		return getAnimateTextOn(v, Config.ANIMATE_TEXT_ON_DELAY);
	}

	public static Animation getAnimateTextOn(TextView v, int duration) {
		// Fades v from fully transparent to TEXT_TRANSPARENCY, passing the VisibleBefore modifier
		// to FXRAlphaAnimation.
		FXRAlphaAnimation anim = new FXRAlphaAnimation(v, 0.0f, Config.TEXT_TRANSPARENCY,
				AnimationExtensions.VisibilityModifier.VisibleBefore);
		anim.setDuration(duration);
		anim.setFillAfter(true);

		return anim;
	}

	public static Animation getAnimateTextOff(TextView v) {
		return getAnimateTextOff(v, Config.ANIMATE_TEXT_OFF_DELAY);
	}

	public static Animation getAnimateTextOff(TextView v, int duration) {
		AnimationChain chain = new AnimationChain();

		// Fades from TEXT_TRANSPARENCY to 0 with the InvisibleAfter modifier.
		FXRAlphaAnimation anim = new FXRAlphaAnimation(v, Config.TEXT_TRANSPARENCY, 0.0f,
				AnimationExtensions.VisibilityModifier.InvisibleAfter);
		anim.setDuration(duration);
		anim.setFillAfter(true);

		chain.addAnimation(v, anim);
		// Added after the fade step, this chain step sets v to INVISIBLE.
		chain.addAnimation(null, new AnimationChainTask(new VisibilityAnimationTask(View.INVISIBLE, v)));

		return chain;
	}

	public static Animation getAnimateTextTo(int duration, float begin, float end) {
		// No view is bound here; begin and end are alpha values, 0 transparent to 1 opaque.
		AlphaAnimation anim = new AlphaAnimation(begin, end);
		anim.setDuration(duration);
		anim.setFillAfter(true);

		return anim;
	}

	public static Animation getAnimateViewTo(View v, float begin, float end, int duration) {
		// Same alpha animation as getAnimateTextTo, with the duration passed last.
		AlphaAnimation anim = new AlphaAnimation(begin, end);
		anim.setDuration(duration);
		anim.setFillAfter(true);

		return anim;
	}

	public static Animation getBatteryChargingOff() {
		// Dims from opaque to BATTERY_CHARGING_TRANSPARENCY (0.4 unless changed) over
		// ANIMATE_CHARGING_FILL_DELAY ms; getBatteryChargingOn runs the same range back.
		AlphaAnimation anim = new AlphaAnimation(1.0f, Config.BATTERY_CHARGING_TRANSPARENCY);
		anim.setDuration(Config.ANIMATE_CHARGING_FILL_DELAY);
		anim.setFillAfter(true);

		return anim;
	}

	public static Animation getBatteryChargingOn() {
		AlphaAnimation anim = new AlphaAnimation(Config.BATTERY_CHARGING_TRANSPARENCY, 1.0f);
		anim.setDuration(Config.ANIMATE_CHARGING_FILL_DELAY);
		anim.setFillAfter(true);

		return anim;
	}
}
