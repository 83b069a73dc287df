// Stand-in for the host messenger's Application: the app's SmartApplication plus the host's static context.
package org.telegram.messenger;

import android.content.Context;

import app.core.SmartApplication;

public class ApplicationLoader extends SmartApplication {
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        applicationContext = getApplicationContext() != null ? getApplicationContext() : this;
        super.onCreate();
    }
}
