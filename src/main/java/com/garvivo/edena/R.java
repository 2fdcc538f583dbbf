package com.garvivo.edena;

public final class R {

    public static final class attr {
    }
    public static final class array {
        public static final int auroraOptions=0x7f040004;
        public static final int auroraValues=0x7f040005;
        public static final int bgOptions=0x7f040000;
        public static final int bgValues=0x7f040001;
        
        public static final int durationOptions=0x7f040008;
        public static final int durationValues=0x7f040009;
        public static final int nightOptions=0x7f040002;
        public static final int nightValues=0x7f040003;
        public static final int particleOptions=0x7f04000a;
        public static final int particleValues=0x7f04000b;
        public static final int speedOptions=0x7f04000c;
        public static final int speedValues=0x7f04000d;
        public static final int sundownOptions=0x7f040006;
        public static final int sundownValues=0x7f040007;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int preview=0x7f020001;
        public static final int res_large1=0x7f020002;
        public static final int res_large2=0x7f020003;
        public static final int res_normal1=0x7f020004;
        public static final int res_normal2=0x7f020005;
        public static final int res_small1=0x7f020006;
        public static final int res_xlarge1=0x7f020007;
        public static final int res_xlarge2=0x7f020008;
    }
    public static final class string {
        public static final int pick_wallpaper_suggestion=0x7f050002;
        public static final int wallpaper_description=0x7f050001;
        public static final int wallpaper_name=0x7f050000;
    }
    public static final class xml {
        public static final int preferences=0x7f030000;
        public static final int res_large1=0x7f030001;
        public static final int res_large2=0x7f030002;
        public static final int res_normal1=0x7f030003;
        public static final int res_normal2=0x7f030004;
        public static final int res_small1=0x7f030005;
        public static final int res_xlarge1=0x7f030006;
        public static final int res_xlarge2=0x7f030007;
        public static final int wallpaper=0x7f030008;
    }
}
