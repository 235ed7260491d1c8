/*
 * Handles Google Cloud Messaging callbacks. Registration and unregistration ids are passed to
 * ServerUtilities together with the app name and category strings. An incoming message's "price"
 * extra is turned into a status-bar notification. The base service is constructed with the sender
 * id from CommonUtilities.
 */
package com.draleno.spaceflashtoplivewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/** GCMIntentService is responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/ 
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		Log.d("NAME", getResources().getString(R.string.app_name));
		ServerUtilities.register(context, getResources().getString(R.string.app_name), getResources().getString(R.string.category), registrationId);
	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		ServerUtilities.unregister(context, getResources().getString(R.string.app_name), getResources().getString(R.string.category), registrationId);              
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The "price" extra is used as a link: generateNotification tries to make the notification
		// open it as a URI when tapped.
		String price = intent.getExtras().getString("price");
		generateNotification(context, price);      
	}

	/**
	 * Method called on receiving an error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	/**
	 * Method called on receiving a recoverable error
	 * */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		// A null or whitespace-only payload produces no notification.
		if(message != null && !message.trim().isEmpty()){
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent;
			// If building a view intent from the text throws, tapping falls back to an intent for
			// LiveWallpaperService.
			try {
				notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
			}
			catch (Exception exception) {
				notificationIntent = new Intent(context, LiveWallpaperService.class);
			}
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);       
			Notification notification = new Notification(R.drawable.notification_icon, context.getResources().getString(R.string.message_title), System.currentTimeMillis());
			// With request code 0 and FLAG_UPDATE_CURRENT, a later message updates the existing
			// pending intent's extras instead of creating a new one.
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, context.getResources().getString(R.string.message_title), context.getResources().getString(R.string.message_description), pendingNotificationIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Notification id 0 is reused, so each new message replaces the previous notification
			// instead of stacking; FLAG_AUTO_CANCEL removes it once tapped.
			notificationManager.notify(0, notification);
		}
	}
}
