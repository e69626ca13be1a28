/*
 * Stores the application Context in a static field when the process starts, for provider access.
 */
package com.fc.mis;

import android.content.Context;

import com.baidu.mapapi.base.BmfMapApplication;

public class MyApplication extends BmfMapApplication {

    static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

    }
}
