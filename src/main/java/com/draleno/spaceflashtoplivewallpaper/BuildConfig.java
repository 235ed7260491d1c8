package com.draleno.spaceflashtoplivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
