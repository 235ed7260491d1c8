/*
 * Holds the package-scoped permission name used for receiving cloud-to-device push messages.
 */
package com.draleno.spaceflashtoplivewallpaper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.draleno.spaceflashtoplivewallpaper.permission.C2D_MESSAGE";
    }
}
