/*
 * Registers the route table classes by name with LogisticsCenter, then runs ARouter.init, so init
 * finds the routes without searching for them. init has to run before any ARouter navigation.
 */
package com.elnoren.router;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

/**
 * Starts ARouter with the app's route table. arouter-compiler generates the table's classes for
 * module "app" (and arouter-api ships its own); on a device ARouter finds them by scanning the
 * dex files, or its Gradle plugin lists them in LogisticsCenter. This build has neither (no dex,
 * no Gradle), so the classes are handed to the same LogisticsCenter hook the plugin fills.
 */
public final class RouteTable {
    private static final String[] TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi"};

    private RouteTable() {
    }

    public static void init(Application application) {
        try {
            // register is private in LogisticsCenter, so it is reached by reflection. An exception
            // thrown inside register arrives wrapped in InvocationTargetException, which this
            // catch also turns into the IllegalStateException.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : TABLES) {
                register.invoke(null, table);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ARouter's route table", e);
        }
        // Runs only after every table is registered, because ARouter builds its routes from what
        // is registered when it initializes.
        ARouter.init(application);
    }
}
