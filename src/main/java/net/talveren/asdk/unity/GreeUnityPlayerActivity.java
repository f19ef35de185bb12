/*
 * Hosts the Unity player in a full-screen activity and relays lifecycle, focus, configuration and
 * key events to it. On creation and on each new intent, it checks for notification data and, if
 * any is present, opens the notification board. It registers itself with the platform on create
 * and unregisters on destroy.
 */
package net.talveren.asdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.notifications.RelayActivity;

/**
 * The base activity the integrated in Unity project should inherit.
 * 
 */
public class GreeUnityPlayerActivity extends Activity
{   
	/* Tag for logging this class. */
	private static final String TAG = "GreeUnityPlayerActivity";
	
	/* Hold the reference to the UnityPlayer in order to inject lifecycle callbacks. */
	private UnityPlayer mUnityPlayer; 
	
	/**
	 * Get called when creating the activity.
	 * 
	 * <b>Note:</b> If you override this method, your activity must also call GreePlatform.registerActivity().
	 */ 
	@Override protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		// The title bar is removed before setContentView, since Android requires
		// requestWindowFeature to be called before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUnityPlayer = new UnityPlayer(this);
		// The status bar is hidden by default when the player settings have no hide_status_bar
		// entry.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true)) {
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The gles_mode setting defaults to 1 when it is absent.
		mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
		
		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		
		// The player view takes focus once it becomes the content view.
		playerView.requestFocus();
		
		Bundle extras = getIntent().getBundleExtra( "gree:notification_data" );
		if(extras != null)
		{
			GLog.v(TAG, "Launching notification board.");
			// A launch that carries notification data is routed straight to the notification board
			// through RelayActivity.
			RelayActivity.redirectToNotificationBoard(this, extras);
		}
		

        GreePlatform.registerActivity(this);
		
        GLog.v(TAG, "Created!!!");
	}

	@Override protected void onDestroy ()
	{
	    super.onDestroy();

	    // The player is stopped after the superclass teardown; quit may already have run in
	    // onPause if the activity was finishing.
	    mUnityPlayer.quit();
	    
		GreePlatform.unRegisterActivity(this);
	    
	    GLog.v(TAG, "Destroyed!!!");
	}

	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		
		// When the activity is finishing, the player is quit right away rather than waiting for
		// onDestroy.
		if(isFinishing()){
			mUnityPlayer.quit();
		}
		
		GLog.v(TAG, "Paused!!!");
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		
		GLog.v(TAG, "Resumed!!!");
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		
		GLog.v(TAG, "ConfigurationChanged!!!");
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		
		GLog.v(TAG, "WindowFocusChanged!!! - " + hasFocus);
	}
	
	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
	  // Key events go only to the player and its result is returned; the Activity's own key
	  // handling is never called.
	  return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  return mUnityPlayer.onKeyDown(keyCode, event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
	  return mUnityPlayer.onKeyUp(keyCode, event);
	}
	
	/**
	 * Catches notification data delivered to an instance that is already running. The new intent
	 * is not stored with setIntent, so getIntent still returns the launch intent.
	 */
	@Override protected void onNewIntent( Intent intent ) {
		GLog.v(TAG, "onNewIntent");
		Bundle extras = intent.getBundleExtra( "gree:notification_data" );
		if(extras != null) {
			GLog.v(TAG, "Launching notification board.");
			RelayActivity.redirectToNotificationBoard(this, extras);
		}
	}
}
