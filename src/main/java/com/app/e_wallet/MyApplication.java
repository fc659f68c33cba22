package com.app.e_wallet;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.facebook.stetho.Stetho;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers Stetho when a debuggable build starts so the Stetho debugging tools can attach;
        // a release build keeps its preferences and databases closed to them.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Stetho.initializeWithDefaults(this);
        }
    }
}
