package com.draleno.spaceflashtoplivewallpaper;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int launcher = 2130837505;
        public static final int notification_icon = 2130837506;
    }

    public static final class string {
        public static final int app_desc = 2131034113;
        public static final int app_name = 2131034112;
        public static final int category = 2131034114;
        public static final int message_description = 2131034117;
        public static final int message_title = 2131034116;
        public static final int wallpaper_settings = 2131034115;
    }

    public static final class xml {
        public static final int scene = 2130903040;
    }

    public static final class array {
        public static final int StaticBackgrounds = 2130968576;
        public static final int RepeatingBackgrounds = 2130968577;
        public static final int PendulumBackgrounds = 2130968578;
        public static final int BackGravityDirections = 2130968579;
        public static final int BackGravityPowers = 2130968580;
        public static final int BackWindDirections = 2130968581;
        public static final int BackWindPowers = 2130968582;
        public static final int FramesInSprites = 2130968583;
        public static final int SizeOfSprites = 2130968584;
        public static final int PositionOfSprite = 2130968585;
        public static final int RandomTrajectory = 2130968586;
        public static final int FrameDelay = 2130968587;
        public static final int GravityDirections = 2130968588;
        public static final int GravityPowers = 2130968589;
        public static final int WindDirections = 2130968590;
        public static final int WindPowers = 2130968591;
        public static final int NumbersOfObjects = 2130968592;
    }
}
