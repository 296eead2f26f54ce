/*
 * Application class whose only role is inheriting multidex support from MultiDexApplication.
 */
package com.raldazo.app.alb32.M3U;

import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
}
