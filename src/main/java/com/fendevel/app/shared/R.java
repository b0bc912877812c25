package com.fendevel.app.shared;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int icon_kapal = 0x7f04001f;
    }
}
