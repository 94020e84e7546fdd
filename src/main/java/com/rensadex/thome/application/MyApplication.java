/*
 * Runs once at process start, keeping the application context in a static field and initialising
 * xUtils before any activity uses it.
 */
package com.rensadex.thome.application;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * 应用入口：保存全局Context，初始化xUtils3。
 */
public class MyApplication extends Application {
    public static Context ApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext = getApplicationContext();
        x.Ext.init(this);
    }
}
