/*
 * Application subclass whose onCreate only delegates to BaseApplication.
 */
package com.ixlato.camera.app;

import com.green.mainlibrary.app.BaseApplication;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
