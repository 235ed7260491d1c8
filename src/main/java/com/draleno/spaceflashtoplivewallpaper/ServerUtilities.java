/*
 * Reports this device's GCM registration id, with a name and a category, to the app's server and
 * records the outcome in GCMRegistrar's on-server flag. register and unregister differ only in the
 * path added to SERVER_URL and the flag value they set. The flag changes only when post sees a
 * 200, so a failed call leaves it as it was.
 */
package com.draleno.spaceflashtoplivewallpaper;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Registers and unregisters the device on the app's server.
 */
public final class ServerUtilities {

	static void register(final Context context, String name, String category, final String regId) {
		if (post(CommonUtilities.SERVER_URL + "register", name, category, regId))
			GCMRegistrar.setRegisteredOnServer(context, true);
	}

	static void unregister(final Context context, String name, String category, final String regId) {
		if (post(CommonUtilities.SERVER_URL + "unregister", name, category, regId))
			GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * Posts name, category and regId as a form; true when the server answers 200.
	 */
	private static boolean post(String endpoint, String name, String category, String regId) {
		HttpURLConnection conn = null;
		try {
			// Each value is URL-encoded so an '&' or '=' inside it cannot split the form; a null
			// value throws NullPointerException, which the IOException catch does not take.
			byte[] body = ("name=" + URLEncoder.encode(name, "UTF-8") + "&category=" + URLEncoder.encode(category, "UTF-8")
					+ "&regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status == 200)
				return true;
			Log.e(CommonUtilities.TAG, "Post to " + endpoint + " failed with error code " + status);
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Post to " + endpoint + " failed", e);
		} finally {
			// This also runs on the return true, so every path releases the connection.
			if (conn != null)
				conn.disconnect();
		}
		return false;
	}
}
