/*
 * Forwards push-notification events to Unity. Each callback lets the superclass handle the event
 * first, then passes a string to sendMessage, which calls the method of the same event name on the
 * Unity game object named by RECEIVER.
 */
package com.nortavia.arkoftheages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import net.talveren.asdk.api.notifications.c2dm.GreeC2DMReceiver;
import net.talveren.vendor.com.google.gson.Gson;

import org.json.JSONObject;

public class C2DMReceiver extends GreeC2DMReceiver {
	
	private static final String TAG = "C2DMReceiver";
	private static final String RECEIVER = "GreeReceiver";
	 
	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.v(TAG, "onRegistered registrationId = " + registrationId + ", sendMessage!");
		super.onRegistered(context, registrationId);
		sendMessage("OnRegistered", registrationId);
	}
	
	@Override
	public void onMessage(Context context, Intent intent) {
		Log.v(TAG, "onMessage, sendMessage!");
		super.onMessage(context, intent);
    	Bundle extras = intent.getExtras();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Copies every extra into a map so JSONObject can serialise them as one object, e.g.
		// extras a="1" become {"a":"1"}.
		for ( String key : extras.keySet() ) {  
			Object value = extras.get(key);
			map.put(key, value);
		}
		JSONObject json = new JSONObject(map);
		sendMessage("OnMessage", json.toString());
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.v(TAG, "onError errorId = " + errorId + " , sendMessage!");
		super.onError(context, errorId);
		sendMessage("OnError", errorId);
	}
	
	private static void sendMessage(String method, String message) {
		Gson g = new Gson();
		// toJson on a String yields a quoted JSON literal, so abc becomes "abc" and the JSON built
		// in onMessage is escaped once more.
		String s = g.toJson(message);
		try {
			UnityPlayer.UnitySendMessage(RECEIVER, method, s);
		} catch (UnsatisfiedLinkError error) {
			Log.w(TAG, "Unsatisfied link error occurs. Application process may not exit.");
		}
	}

}
