/*
 * Registers the application with TrackingManager once it is created, and unregisters it on
 * termination before the superclass teardown runs.
 */
package com.telsanex.android.tools.base;

import android.app.Application;

import com.telsanex.android.tools.analytics2.TrackingManager;

public class BaseApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    TrackingManager.register(this);
  }

  @Override
  public void onTerminate() {
    TrackingManager.unregister(this);
    super.onTerminate();
  }
}
