package com.nortaza.sanxiang;

import com.daldara.game.sdk.DaldaRaApplication;

/**
 * Application entry class; all setup comes from the DaldaRaApplication parent chain.
 */
public class MyApplication extends DaldaRaApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
