/*
 * Shows a battery gauge screen. It drops a battery image into view, fills it to the current charge
 * level, and lets a tap on the battery swap the large level number for a panel of charger,
 * temperature, voltage, technology and health lines. Battery data arrives through the
 * BatteryInfoListener callbacks, which update the shared fields batteryLevel and chargerType and
 * start or stop two looping effects: a charging glow on the fill and a low-battery flash on the
 * level number. The flag animationInProgress is set by the entry, exit and info transitions and
 * cleared when they end; while it is set, taps, back presses, level redraws and loop starts are
 * ignored. Listener registration follows onResume and onPause, and onStop finishes the activity,
 * so every launch replays the entry animation.
 */
package com.quatelin.batterywidget.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelin.batterywidget.Animations;
import com.quatelin.batterywidget.Application;
import com.quatelin.batterywidget.Config;
import com.quatelin.batterywidget.Constants;
import com.quatelin.batterywidget.services.BatteryReceiverService;
import com.quatelin.license.ApplicationLicense;
import com.quatelin.license.ApplicationLicenseCallback;
import com.quatelin.mobile.R;
import com.quatelin.mobile.animation.AnimationChain;
import com.quatelin.mobile.animation.AnimationChainTask;
import com.quatelin.mobile.animation.AnimationTask;
import com.quatelin.mobile.animation.FadingTextView;
import com.quatelin.mobile.config.Settings;
import com.quatelin.mobile.gui.GuiMobileUtils;
import com.quatelin.mobile.licensing.GooglePlayLicense;
import com.quatelin.mobile.listeners.BatteryInfoListener;
import com.quatelin.mobile.receivers.BatteryInfoReceiver;
import com.quatelin.mobile.utils.MobileUtils;
import com.quatelin.utils.TemperatureUtils;
import com.google.ads.AdView;

import java.util.Locale;

public class MainActivity extends Activity implements BatteryInfoListener {
	
	/**
	 * Tapping this image toggles the info panel, and its measured height sets how tall the fill
	 * can grow.
	 */
	private ImageView 				battery = null;
	private ImageView 				batteryReflection = null;
	
	/**
	 * Stretched to a height proportional to batteryLevel; its drawable switches between the low
	 * and normal fills at Config.LOW_BATTERY_THRESHOLD.
	 */
	private ImageView 				batteryFill = null;
	private ImageView 				batteryFillReflection = null;
	
	/**
	 * txtLevel shows the level while the info panel is hidden. txtLevel2 holds the same number at
	 * the panel's top position. Only one of the two is visible at a time, and slide animations
	 * hand off between them.
	 */
	private FadingTextView 			txtLevel = null;
	private FadingTextView 			txtLevel2 = null;
	private FadingTextView 			txtHealth = null;
	private FadingTextView 			txtVoltage = null;
	private FadingTextView 			txtTemp = null;
	private FadingTextView 			txtCharger = null;
	private FadingTextView 			txtTechnology = null;
	private ImageView				facebookIcon = null;
	private ImageView				shareIcon = null;
	private ImageView				menuIcon = null;
	private ImageView				upgradeIcon = null;
	private AdView 					adView = null;
	
	/**
	 * Set to 1.0f when the entry animation's drop finishes.
	 */
	private float 					socialFade = 1.0f;
	/**
	 * Stays 0 until the first layout pass measures the battery image.
	 */
	private int 					batteryHeight = 0;
	/**
	 * Guards against overlapping transitions. Click, back and level handlers check it before
	 * starting anything new.
	 */
	private boolean 				animationInProgress = false;
	
	/**
	 * Loop flags. While true, each loop's end listener restarts it; clearing one lets the running
	 * cycle finish and then stops.
	 */
	private boolean 				flashLowBatteryText = false;
	private boolean 				chargingAnimation   = false;
	
	/**
	 * Receives this activity as a listener in onCreate.
	 */
	private BatteryInfoReceiver 	batteryReceiver = new BatteryInfoReceiver();
	
	/**
	 * Declared volatile because they are written by listener callbacks and read again inside
	 * animation callbacks and posted runnables.
	 */
	private volatile int 			batteryLevel    = 0;
	/**
	 * -1 means no estimate; updateMinutesLeft writes it out only when it is zero or more.
	 */
	private volatile int				minutesLeft		= -1;
	private volatile ChargerType 	chargerType     = ChargerType.NONE;
	
	/**
	 * Tracks which text copy is visible. It flips at the start of showInfo or hideInfo, before any
	 * animation runs.
	 */
	private boolean showingInfo = false;
	
	/**
	 * notifyAll is called on these when a stopped loop ends its last cycle, which wakes any thread
	 * waiting on them.
	 */
	private Object chargingAnimationLock = new Object();
	private Object lowBatteryAnimationLock = new Object();
	
	private Settings settings = Settings.getInstance();
	private TextToSpeech talker = null;
	/**
	 * Set in onPrepareOptionsMenu and cleared in onOptionsMenuClosed, so the menu icon and onStop
	 * know whether to close the menu.
	 */
	private boolean optionsMenuShown = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window flags have to be set before setContentView. Dimming and blurring only apply when
        // the background is transparent; otherwise the layout gets an opaque background drawable
        // below.
        if(settings.getBoolean("transparentBackground", false)) {
	        if(settings.getBoolean("dimBehind", true)) {
	        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        	getWindow().getAttributes().dimAmount = 0.85f; 
	        }
	        
	        if(settings.getBoolean("blurBehind", false))
	        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        
        this.setContentView(R.layout.main);
        
        if(!settings.getBoolean("transparentBackground", false))
        	findViewById(R.id.mainContainer).setBackgroundResource(R.drawable.aboutbackground);
        
        // Keeps the battery service running, because onResume registers with it and asks it to
        // push current values.
        this.startService(new Intent(this, BatteryReceiverService.class));
        
        Application.updateConfig();
        
        batteryReceiver.addListener(this);
        
        // Read synchronously so the number and fill colour are correct on the first frame, before
        // any callback arrives.
        batteryLevel      = MobileUtils.getBatteryLevel(this);
        
        battery           = (ImageView)findViewById(R.id.batteryImage);
        batteryReflection = (ImageView)findViewById(R.id.batteryReflection);
        
        batteryFill 		 = (ImageView)findViewById(R.id.batteryFill);
        batteryFillReflection = (ImageView)findViewById(R.id.batteryFillReflection);
        
        txtLevel = (FadingTextView)findViewById(R.id.batteryText);
        txtLevel2 = (FadingTextView)findViewById(R.id.batteryText2);
        facebookIcon = (ImageView)findViewById(R.id.facebook);
        shareIcon = (ImageView)findViewById(R.id.share);
        menuIcon = (ImageView)findViewById(R.id.menu);
        adView = (AdView)findViewById(R.id.adView);
        upgradeIcon = (ImageView)findViewById(R.id.upgrade);
        
        txtCharger = (FadingTextView)findViewById(R.id.batteryCharging);
        txtTemp = (FadingTextView)findViewById(R.id.batteryTemperature);
        txtVoltage = (FadingTextView)findViewById(R.id.batteryVoltage);
        txtTechnology = (FadingTextView)findViewById(R.id.batteryTechnology);
        txtHealth = (FadingTextView)findViewById(R.id.batteryHealth);

        // Opens FacebookActivity.
        facebookIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FacebookActivity.class));
			}  
        });
        
        shareIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share tap is logged and dispatched before the chooser opens, so it is
				// reported even if the user then cancels.
				Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/share");
				
				// Report the click
				Application.getTracker().dispatch();
				
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				// Runs the share target in its own task, separate from this activity's task.
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				share.setType("text/plain");
				share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.shareSubject));
				share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.shareBody));
				startActivity(Intent.createChooser(share, getString(R.string.shareTitle)));
			} 
        });
        
        menuIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same icon opens the options menu or closes it, depending on
				// optionsMenuShown.
				if(optionsMenuShown)
					closeOptionsMenu();
				else
					openOptionsMenu();
			} 
        });
        
        upgradeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/application/upgrade", "accepted", "mainActivity", 1);
				// Report the click
				Application.getTracker().dispatch();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.UPGRADE_URI)));
			}  
        });
        
        battery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps during a transition are dropped rather than queued, so showInfo and
				// hideInfo never run over each other.
				if(!animationInProgress)
					if(showingInfo) {
						hideInfo();
					}
					else {
						showInfo();
					}
			}
        });
        
        // The threshold is inclusive: a level equal to Config.LOW_BATTERY_THRESHOLD already gets
        // the low fill.
        if(batteryLevel <= Config.LOW_BATTERY_THRESHOLD) {
        	batteryFill.setBackgroundDrawable(Config.LOW_BATTERY_FILL);
        	batteryFillReflection.setBackgroundDrawable(Config.LOW_BATTERY_FILL_REFLECTION);
        }
        else {
	        batteryFill.setBackgroundDrawable(Config.NORMAL_BATTERY_FILL);
	        batteryFillReflection.setBackgroundDrawable(Config.NORMAL_BATTERY_FILL_REFLECTION);
        }
        
        txtLevel.setText(Integer.toString(batteryLevel));
        txtLevel2.setText(Integer.toString(batteryLevel));
        
        // The battery's height is only known after measuring, so the fill is sized from a layout
        // listener instead of in onCreate.
        battery.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
    		public void onGlobalLayout() {
    			batteryHeight = battery.getMeasuredHeight();
    			// 45 and 30 pixels are taken off the measured height, and the rest is scaled by
    			// the level percent. With a height of 275 and level 40 this gives (275 - 75) * 40
    			// * 0.01 = 80.
    			int fillHeight = (int)((batteryHeight - 45 - 30) * batteryLevel * 0.01);
    			
    			// Only a changed height asks for another layout; asking on every pass never ends.
    			if(batteryFill.getLayoutParams().height == fillHeight)
    				return;
    			
    			batteryFill.getLayoutParams().height = fillHeight;
    			batteryFill.requestLayout();
    			
    			// The reflection is 10 pixels taller than the fill, capped at 100. A fill of 80
    			// gives 90; a fill of 95 gives 100 rather than 105.
    			batteryFillReflection.getLayoutParams().height = fillHeight + 10 <= 100 ? fillHeight + 10 : 100;
    			batteryFillReflection.requestLayout();
    		}
        });
        
        // A refusal switches the build to PiratedPremium and restarts this activity, so the check
        // runs only while the build is still Premium.
        if(Constants.BUILD == Constants.Build.Premium)
        	validateLicense();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
		Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/mainActivity");
		
		// Report the page view
		Application.getTracker().dispatch();
    	
    	// Screens under 600 pixels tall get a warning dialog, but the screen still loads.
    	if(GuiMobileUtils.screenHeight < 600) {
    		AlertDialog dialog = new AlertDialog.Builder(this).create();
    		dialog.setTitle(this.getString(R.string.screenSizeTitle));
    		dialog.setMessage(this.getString(R.string.screenSizeMsg));
    		dialog.setButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
    		});
    		
    		dialog.show();
    	}
    	
		// With animations on, the fill and number start hidden and animateOn reveals them. With
		// animations off, everything is shown at once, and the upgrade icon only appears in
		// non-Premium builds.
		if(settings.getBoolean("animationsEnabled", true)) {
	    	batteryFill.setVisibility(View.GONE);
	    	batteryFillReflection.setVisibility(View.GONE);
	    	txtLevel.setVisibility(View.GONE);
	    	
	    	animateOn();
		}
		else {
	    	batteryFill.setVisibility(View.VISIBLE);
	    	batteryFillReflection.setVisibility(View.VISIBLE);
	    	txtLevel.setVisibility(View.VISIBLE);
	    	facebookIcon.setVisibility(View.VISIBLE);
	    	shareIcon.setVisibility(View.VISIBLE);
	    	menuIcon.setVisibility(View.VISIBLE);
	    	if(Constants.BUILD != Constants.Build.Premium)
	    		upgradeIcon.setVisibility(View.VISIBLE);
		}
		
    	// The flag is cleared before the speech engine starts, so the welcome message is tried at
    	// most once even if construction throws.
    	if(settings.getBoolean("firstRun", true)) {
    		try {
    			settings.putBoolean("firstRun", false);
    			
	    		talker = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						// Speaking waits for the engine's init callback, because speak cannot be
						// used before initialisation succeeds. On failure nothing is spoken.
						if(status == TextToSpeech.SUCCESS)
	    					playWelcomeMessage();
					}
	    		});
    		}
    		catch(Exception e) {
    			Log.w("WARNING", e);
    		}
    	}
    }
    
	/**
	 * Finishing on stop means returning to the app always starts fresh through onCreate and
	 * onStart, with the drop animation.
	 */
	public void onStop() {
		super.onStop();
		
		if(optionsMenuShown)
			closeOptionsMenu();
		
    	finish();
	}
    
    public void onResume() {
    	super.onResume();
    	
    	// Registering and then asking for every value fills the info lines right away instead of
    	// waiting for the next battery change.
    	BatteryReceiverService.addListener(this);
    	BatteryReceiverService.requestAllUpdates(this);
    }
    
    public void onPause() {
    	super.onPause();
    	
    	// Matches the registration in onResume. The speech engine is also released here, so a
    	// welcome message still playing is cut off when the screen pauses.
    	BatteryReceiverService.removeListener(this);
    	
    	if(talker != null)
    		talker.shutdown();
    }
    
    /**
     * Back presses during a transition do nothing. Otherwise the exit animation plays and finishes
     * the activity at its end.
     */
    public void onBackPressed() {
    	if(!animationInProgress) {
    		if(settings.getBoolean("animationsEnabled", true))
    			animateOff();
    		else
    			finish();
    	}
    }
    
	@Override
	public void onBatteryLevelChanged(int level, int minutesLeft) {
		// Repeated reports of the same level are ignored, so the number does not fade again with
		// no change.
		if(level != batteryLevel) {
			batteryLevel = level;
			
			updateLevel();
		}
	}
	
	@Override
	public void onChargerConnected(ChargerType type) {
		// A null or NONE type is handled as a disconnect.
		if(type != null && type != ChargerType.NONE)
			this.chargerType = type;
		else {
			onChargerDisconnected(type);
			return;
		}
		
		// The label joins the charging string with the enum's toString.
		txtCharger.setText(getString(R.string.charging) + " " + type.toString());
		
		startChargingAnimation();
	}
	
	@Override
	public void onChargerDisconnected(ChargerType type) {
		// null counts as no charger in every low-battery check, which test for null or NONE.
		chargerType = null;
		
		txtCharger.setText(getString(R.string.notCharging));
		
		stopChargingAnimation();
		
		// Unplugging at or below the threshold starts the low-battery flash at once.
		if(batteryLevel <= Config.LOW_BATTERY_THRESHOLD && (chargerType == null || chargerType == ChargerType.NONE))
			startLowBatteryTextAnimation();
		
		updateMinutesLeft();
	}
	
	@Override
	public void onHealthChange(Health health) {
		txtHealth.setText(getString(R.string.health) + " " + health.toString());
	}
	
	@Override
	public void onVoltageChange(int voltage) {
		txtVoltage.setText(voltage + getString(R.string.voltage));
	}
	
	@Override
	public void onTemperatureChange(double temp) {
		// Both scales use one decimal place, for example 25.0 °C becomes 77.0 °F. String.format
		// uses the default locale, so the decimal separator may be a comma.
		txtTemp.setText(String.format("%.1f", temp) + getString(R.string.degreeC) + " / " +
						String.format("%.1f", TemperatureUtils.celsiusToFahrenheit(temp)) + getString(R.string.degreeF));
	}
	
	@Override
	public void onTechnologyChange(String tech) {
		txtTechnology.setText(tech + " " + getString(R.string.battery));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Opens QuickAccessActivity in place of a menu. Returning false tells the system not to
    	// display an options menu.
    	startActivity(new Intent(this, QuickAccessActivity.class));
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenuShown = true;
		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		optionsMenuShown = false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Only runs for the GooglePlay store. Result code 1 counts as valid and stores lastRun false.
	 * Any other code stores lastRun true, switches Constants.BUILD to PiratedPremium, reloads
	 * build data and restarts this activity, which then skips the check. Errors are only logged,
	 * and the build stays as it was.
	 */
	private void validateLicense() {
        if(Constants.APP_STORE == Constants.AppStore.GooglePlay) {
	    	// The device's ANDROID_ID and the license salt are passed to the license checker along
	    	// with the key string.
	    	ApplicationLicense license = new GooglePlayLicense(this, Secure.getString(getContentResolver(), Secure.ANDROID_ID), Constants.getLicenseSalt(),
	    					"YOUR_LICENSE_KEY");
	    	
	    	license.validate(new ApplicationLicenseCallback() {
	    		public void onValidation(int code, int[] permissions) {
	    			if(code == 1) {
	    				Log.i("INFO", "License validated");
	    				try { 
	    					Settings.getInstance().putBoolean("lastRun", false); 
	    				} 
	    				catch(Exception e) {} 
	    			}
	    			else {
	    				Log.i("INFO", "License invalid");
	    				try { 
	    					Settings.getInstance().putBoolean("lastRun", true);
	    				}
	    				catch(Exception e) {}
	    				Constants.BUILD = Constants.Build.PiratedPremium;
	    				Constants.loadBuildData();
	    				
	    				MainActivity.this.finish();
	    				MainActivity.this.startActivity(new Intent(MainActivity.this, MainActivity.class));
	    			}	
	    		}
	    		
	    		public void onError(int number, String message) {
	    			Log.i("INFO", "Problem validating license: " + number + ": " + message);
	    		}
	    	});
        }
	}
	
	/**
	 * Called from the init callback, after the engine is ready. The completion listener shuts the
	 * engine down once the utterance ends.
	 */
	private void playWelcomeMessage() {
		talker.setLanguage(Locale.US);
		talker.speak(getString(R.string.welcomeMessage), TextToSpeech.QUEUE_ADD, null);
		talker.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			@Override
			public void onUtteranceCompleted(String uttId) {
				talker.shutdown();
			}	
		});
	}
	
	/**
	 * Writes the remaining minutes over the charger line only when an estimate of zero or more is
	 * held.
	 */
	private void updateMinutesLeft() {
		if(minutesLeft >= 0) {
			txtCharger.setText(Integer.toString(minutesLeft));
		}
	}
	
	/**
	 * Without animations, the swap is just visibility changes. With animations, the low-battery
	 * flash stops first, because it animates the number that is about to slide. The chain then
	 * slides the level up, fades in the five detail lines in order, and its last task clears
	 * animationInProgress and restarts the flash if the battery is low and unplugged.
	 */
	private void showInfo() {
		showingInfo = true;
		
		Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/showInfo");
		
		// Report the page view
		Application.getTracker().dispatch();
		
		if(!settings.getBoolean("animationsEnabled", true)) {
			txtLevel.setVisibility(View.INVISIBLE);
			txtLevel2.setVisibility(View.VISIBLE);
			txtCharger.setVisibility(View.VISIBLE);
			txtTemp.setVisibility(View.VISIBLE);
			txtVoltage.setVisibility(View.VISIBLE);
			txtTechnology.setVisibility(View.VISIBLE);
			txtHealth.setVisibility(View.VISIBLE);
		}
		else {
			animationInProgress = true;
			
			stopLowBatteryTextAnimation();
			
			AnimationChain chain = new AnimationChain();
			chain.addAnimation(null, getLevelToInfoAnimation());
			chain.addAnimation(txtCharger, Animations.getAnimateTextOn(txtCharger, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtTemp, Animations.getAnimateTextOn(txtTemp, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtVoltage, Animations.getAnimateTextOn(txtVoltage, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtTechnology, Animations.getAnimateTextOn(txtTechnology, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtHealth, Animations.getAnimateTextOn(txtHealth, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {			
				@Override
				public void doTask() {
					animationInProgress = false;
					
					if(batteryLevel <= Config.LOW_BATTERY_THRESHOLD && (chargerType == null || chargerType == ChargerType.NONE))
						startLowBatteryTextAnimation();
				}	
			}));
			
			chain.start();
		}
	}
	
	/**
	 * Mirrors showInfo: the detail lines fade out in reverse order, then the number slides back
	 * down before the flag clears and the low-battery flash may restart.
	 */
	private void hideInfo() {
		showingInfo = false;
		
		Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/hideInfo");
		
		// Report the page view
		Application.getTracker().dispatch();
		
		if(!settings.getBoolean("animationsEnabled", true)) {
			txtLevel2.setVisibility(View.INVISIBLE);
			txtCharger.setVisibility(View.INVISIBLE);
			txtTemp.setVisibility(View.INVISIBLE);
			txtVoltage.setVisibility(View.INVISIBLE);
			txtTechnology.setVisibility(View.INVISIBLE);
			txtHealth.setVisibility(View.INVISIBLE);
			txtLevel.setVisibility(View.VISIBLE);
		}
		else {
			animationInProgress = true;
			
			stopLowBatteryTextAnimation();
			
			AnimationChain chain = new AnimationChain();
			chain.addAnimation(txtHealth, Animations.getAnimateTextOff(txtHealth, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtTechnology, Animations.getAnimateTextOff(txtTechnology, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtVoltage, Animations.getAnimateTextOff(txtVoltage, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtTemp, Animations.getAnimateTextOff(txtTemp, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtCharger, Animations.getAnimateTextOff(txtCharger, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(null, getInfoToLevelAnimation());
			chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {			
				@Override
				public void doTask() {
					animationInProgress = false;
					
					if(batteryLevel <= Config.LOW_BATTERY_THRESHOLD && (chargerType == null || chargerType == ChargerType.NONE))
						startLowBatteryTextAnimation();
				}	
			}));
			
			chain.start();
		}
	}
	
	private Animation getLevelToInfoAnimation() {
		// The vertical distance lines up the text of txtLevel with the text of txtLevel2. With
		// tops 300 and 120 and top paddings 20 and 10, it is 120 - 300 + 10 - 20 = -190, so the
		// view moves up 190 pixels before the copies swap visibility.
		TranslateAnimation slideUp = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, txtLevel2.getTop() - txtLevel.getTop() + txtLevel2.getPaddingTop() - txtLevel.getPaddingTop());
		slideUp.setDuration(Config.ANIMATE_INFO_LEVEL_DELAY);
		slideUp.setInterpolator(new AccelerateDecelerateInterpolator());
		
		AnimationChain chain = new AnimationChain();
		chain.addAnimation(txtLevel, slideUp);
		chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {
			@Override
			public void doTask() {
				txtLevel.setVisibility(View.INVISIBLE);
				txtLevel2.setVisibility(View.VISIBLE);
			}
		}));
		
		return chain;
	}
	
	private Animation getInfoToLevelAnimation() {
		// Moves txtLevel2 by the difference of the tops. With tops 300 and 120 that is 180 pixels
		// down, and then the visible copy switches back to txtLevel.
		TranslateAnimation slideUp = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, txtLevel.getTop() - txtLevel2.getTop());
		slideUp.setDuration(Config.ANIMATE_INFO_LEVEL_DELAY);
		slideUp.setInterpolator(new AccelerateDecelerateInterpolator());
		
		AnimationChain chain = new AnimationChain();
		
		chain.addAnimation(txtLevel2, slideUp);
		chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {
			@Override
			public void doTask() {
				txtLevel2.setVisibility(View.INVISIBLE);
				txtLevel.setVisibility(View.VISIBLE);
			}
		}));
		
		return chain;
	}
	
	/**
	 * Runs only when no glow is already running, no transition is in progress, and both
	 * animationsEnabled and chargingGlow are on. Two independent chains pulse the fill and its
	 * reflection off and on. Each restarts itself from its end listener until chargingAnimation is
	 * cleared.
	 */
	private void startChargingAnimation() {
		if(!chargingAnimation && !animationInProgress && settings.getBoolean("animationsEnabled", true) && settings.getBoolean("chargingGlow", true)) {
			chargingAnimation = true;
			
			final AnimationChain chain = new AnimationChain();
			chain.addAnimation(batteryFill, Animations.getBatteryChargingOff());
			chain.addAnimation(batteryFill, Animations.getBatteryChargingOn());
			chain.addAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if(chargingAnimation)
						chain.start();
					else
						synchronized(chargingAnimationLock) {
							chargingAnimationLock.notifyAll();
						}
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
			
			final AnimationChain chainReflection = new AnimationChain();
			chainReflection.addAnimation(batteryFillReflection, Animations.getBatteryChargingOff());
			chainReflection.addAnimation(batteryFillReflection, Animations.getBatteryChargingOn());
			chainReflection.addAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if(chargingAnimation)
						chainReflection.start();
					else
						synchronized(chargingAnimationLock) {
							chargingAnimationLock.notifyAll();
						}
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
			
			chain.start();
			chainReflection.start();
		}
	}
	
	/**
	 * Only clears the flag. Each chain finishes its current off-on pair, sees the flag down and
	 * notifies chargingAnimationLock instead of restarting.
	 */
	private void stopChargingAnimation() {
		if(chargingAnimation)
			chargingAnimation = false;
	}
	
	/**
	 * While animationInProgress is set, nothing is redrawn. batteryLevel still holds the new
	 * value, so code that runs when the transition ends uses it.
	 */
	private void updateLevel() {
		
		if(! animationInProgress) {
			if(batteryLevel <= Config.LOW_BATTERY_THRESHOLD) {
				batteryFill.setBackgroundDrawable(Config.LOW_BATTERY_FILL);
				batteryFillReflection.setBackgroundDrawable(Config.LOW_BATTERY_FILL_REFLECTION);
			}
			else {
				batteryFill.setBackgroundDrawable(Config.NORMAL_BATTERY_FILL);
				batteryFillReflection.setBackgroundDrawable(Config.NORMAL_BATTERY_FILL_REFLECTION);
			}
			
			// Same formula as the layout listener, using batteryHeight from the last layout pass.
			int fillHeight = (int)((batteryHeight - 45 - 30) * batteryLevel * 0.01);
		
			batteryFill.getLayoutParams().height = fillHeight;
			batteryFillReflection.getLayoutParams().height = fillHeight + 10 <= 100 ? fillHeight + 10 : 100;
			
			// The flash animates the visible number, so it is stopped before that number fades to
			// its new value.
			stopLowBatteryTextAnimation();
			
			// The hidden copy is updated directly and only the visible one fades, so a later swap
			// shows the current level.
			if(showingInfo) {
				txtLevel.setText(Integer.toString(batteryLevel));
				updateText(txtLevel2, Integer.toString(batteryLevel));
			}
			else {
				txtLevel2.setText(Integer.toString(batteryLevel));
				updateText(txtLevel, Integer.toString(batteryLevel));
			}
			
			// The flash restarts only after the fade has finished. The delay is the sum of the
			// text on and off delays, and the flash starts only if the level is still low and no
			// charger is attached.
			if(batteryLevel <= Config.LOW_BATTERY_THRESHOLD && (chargerType == null || chargerType == ChargerType.NONE))
				txtLevel.postDelayed(new Runnable() {
					@Override
					public void run() {
						startLowBatteryTextAnimation();
					}
				}, Config.ANIMATE_TEXT_ON_DELAY + Config.ANIMATE_TEXT_OFF_DELAY);
		}
	}
	
	/**
	 * Three paths: with animations off the text is set directly, a FadingTextView fades between
	 * the values, and any other TextView fades out, gets the text set, and fades back in. A null
	 * string skips the set step, so that view only fades out and back in.
	 */
	private void updateText(final TextView view, final String string) {
		if(!settings.getBoolean("animationsEnabled", true)) 
			view.setText(string);
		else if(view instanceof FadingTextView) {
			((FadingTextView)view).fadeTextChange(string, Config.TEXT_TRANSPARENCY, Config.ANIMATE_TEXT_ON_DELAY);
		}
		else {
			AnimationChain chain = new AnimationChain();
			chain.addAnimation(view, Animations.getAnimateTextOff(view));
			if(string != null) {
				chain.addAnimation(view, new AnimationChainTask(new AnimationTask() {
					@Override
					public void doTask() {
						view.setText(string);
					}	
				}));
			}
			chain.addAnimation(view, Animations.getAnimateTextOn(view));
			chain.start();
		}
	}
	
	/**
	 * Sets animationInProgress and drops the battery, starting the reflection's drop alongside it.
	 * When the drop ends, the fill and reflection grow while the level number fades in, and the
	 * icons slide in from the left in parallel. When the number's fade ends, the flag clears, the
	 * low-battery flash or charging glow starts to match chargerType, and non-Premium builds show
	 * the ad.
	 */
	private void animateOn() {
		animationInProgress = true;
		
		AnimationChain chain = new AnimationChain();
		chain.addAnimation(battery, Animations.getDropAnimation());
		chain.addAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				socialFade = 1.0f;
				
				AnimationChain chain = new AnimationChain();
				
				chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {
					@Override
					public void doTask() {
						batteryFill.startAnimation(Animations.getBatteryFill(batteryFill));
						batteryFillReflection.startAnimation(Animations.getBatteryFillReflection(batteryFillReflection));
					}	
				}));
				
				chain.addAnimation(txtLevel, Animations.getAnimateTextOn(txtLevel));

				chain.addAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						animationInProgress = false;
						
						// If the battery level is low, and we're running on batteries only, state that.
						if(batteryLevel <= Config.LOW_BATTERY_THRESHOLD && !(chargerType != null && chargerType != ChargerType.NONE))
							startLowBatteryTextAnimation();
						
						// If the battery is charging, start the charging animation.
						if(chargerType != null && chargerType != ChargerType.NONE)
							startChargingAnimation();
						
						if(Constants.BUILD != Constants.Build.Premium) // check if ad enabled
							adView.setVisibility(View.VISIBLE);
					}	
	
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
	
					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				
				chain.start();
				
				AnimationChain iconChain = new AnimationChain();
				iconChain.addAnimation(facebookIcon, Animations.getSlideAnimation(-1, 0));
				iconChain.addAnimation(shareIcon, Animations.getSlideAnimation(-1, 0));
				iconChain.addAnimation(menuIcon, Animations.getSlideAnimation(-1, 0));
				if(Constants.BUILD != Constants.Build.Premium)
					iconChain.addAnimation(upgradeIcon, Animations.getSlideAnimation(-1, 0));
				iconChain.start();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}	
		});
		
		chain.start();
		
		batteryReflection.startAnimation(Animations.getDropReflection());
	}
	
	/**
	 * Hides the ad and stops the glow, then slides the icons off in the reverse of their entry
	 * order. It fades out either the info lines and txtLevel2 or just txtLevel, empties the fill,
	 * and raises the battery. animationInProgress stays set until the activity finishes,
	 * Config.ANIMATE_OFF_DELAY after the battery starts rising, so back presses are ignored in the
	 * meantime.
	 */
	private void animateOff() {
		animationInProgress = true;
		
		adView.setVisibility(View.GONE);
		
		if(chargingAnimation) 
			stopChargingAnimation();
		
		AnimationChain iconChain = new AnimationChain();
		if(Constants.BUILD != Constants.Build.Premium)
			iconChain.addAnimation(upgradeIcon, Animations.getSlideOffAnimation(0, -1));
		iconChain.addAnimation(menuIcon, Animations.getSlideOffAnimation(0, -1));
		iconChain.addAnimation(shareIcon, Animations.getSlideOffAnimation(0, -1));
		iconChain.addAnimation(facebookIcon, Animations.getSlideOffAnimation(0, -1));
		iconChain.start();
		
		AnimationChain chain = new AnimationChain();
		if(showingInfo) {
			chain.addAnimation(txtHealth, Animations.getAnimateTextOff(txtHealth, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtTechnology, Animations.getAnimateTextOff(txtTechnology, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtVoltage, Animations.getAnimateTextOff(txtVoltage, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtTemp, Animations.getAnimateTextOff(txtTemp, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtCharger, Animations.getAnimateTextOff(txtCharger, Config.ANIMATE_INFO_TEXT_ON_DELAY));
			chain.addAnimation(txtLevel2, Animations.getAnimateTextOff(txtLevel2));
		}
		else 
			chain.addAnimation(txtLevel, Animations.getAnimateTextOff(txtLevel));
		
		chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {
			@Override
			public void doTask() {
				AnimationChain chain = new AnimationChain();
				chain.addAnimation(batteryFill, Animations.getBatteryEmpty());
				chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {
					@Override
					public void doTask() {
						battery.startAnimation(Animations.getUpAnimation());
						batteryReflection.startAnimation(Animations.getUpReflection());
						
						battery.postDelayed(new Runnable() {
							@Override
							public void run() {
								animationInProgress = false;
								
								finish();
							}
						}, Config.ANIMATE_OFF_DELAY);
					}	
				}));
				
				chain.start();
				
				batteryFillReflection.startAnimation(Animations.getBatteryEmptyReflection(batteryFillReflection));
			}
		}));
		
		chain.start();
	}
	
	/**
	 * Only clears the flag. The running flash completes its cycle and then notifies
	 * lowBatteryAnimationLock.
	 */
	private void stopLowBatteryTextAnimation() {
		flashLowBatteryText = false;
	}
	
	/**
	 * Runs only when no flash is already running, no transition is in progress, and both
	 * animationsEnabled and lowGlow are on. It flashes whichever level copy is visible, fading
	 * from full opacity to Config.TEXT_FLASH_TRANSPARENCY and back, and restarting from the end
	 * listener while flashLowBatteryText stays true.
	 */
	private void startLowBatteryTextAnimation() {
		if(!animationInProgress && !flashLowBatteryText && settings.getBoolean("animationsEnabled", true) && settings.getBoolean("lowGlow", true)) {
			flashLowBatteryText = true;
	
			final FadingTextView workTxtLevel;
			if(showingInfo)
				workTxtLevel = txtLevel2;
			else
				workTxtLevel = txtLevel;
			
			final AnimationChain chain = new AnimationChain();
			chain.addAnimation(workTxtLevel, Animations.getAnimateTextTo(Config.ANIMATE_LOW_BATTERY_TEXT_DELAY, 1.0f, Config.TEXT_FLASH_TRANSPARENCY));
			chain.addAnimation(workTxtLevel, Animations.getAnimateTextTo(Config.ANIMATE_LOW_BATTERY_TEXT_DELAY, Config.TEXT_FLASH_TRANSPARENCY, 1.0f));
			chain.addAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if(flashLowBatteryText)
						chain.start();
					else
						synchronized(lowBatteryAnimationLock) {
							lowBatteryAnimationLock.notifyAll();
						}
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
			
			chain.start();
		}
	}
}
