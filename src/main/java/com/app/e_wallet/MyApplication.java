package com.app.e_wallet;

import android.app.Application;

import com.facebook.stetho.Stetho;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers Stetho when the process starts so the Stetho debugging tools can attach.
        Stetho.initializeWithDefaults(this);
    }
}
