/*
 * Application entry point that initialises routing once per process, before any activity or
 * service starts.
 */
package com.elnoren.mobile;

import android.app.Application;

import com.elnoren.router.RouteTable;

/** The app's Application: starts the router (ARouter with the app's route table) at launch. */
public class StudyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RouteTable.init(this);
    }
}
