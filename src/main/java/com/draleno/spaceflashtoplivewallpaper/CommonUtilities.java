package com.draleno.spaceflashtoplivewallpaper;

/** Constants used in the GCMServer application.
 */
public final class CommonUtilities {
	
	static final String SERVER_URL = "http://gcm.example/gcmserver/";
	
    /**
     * The same ID is given to GCMIntentService and to GCMRegistrar.register.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Tag used on log messages.
     */
    static final String TAG = "App GCM";
}
