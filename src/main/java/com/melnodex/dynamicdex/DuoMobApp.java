package com.melnodex.dynamicdex;

import android.app.Application;

/** Holds the application for the ad plugin module. */
public enum DuoMobApp {
    Ins;

    private Application app;

    public void init(Application app) {
        this.app = app;
    }

    public Application getApp() {
        return app;
    }
}
