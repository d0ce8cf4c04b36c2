/*
 * Sets up the process-wide services once at start: the ActiveAndroid database, the image loader
 * with its default configuration, and the proxy server.
 */
package com.lanravik.phoenix;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.lanravik.phoenix.activities.setting.SettingActivity;
import com.lanravik.phoenix.proxy.ProxyServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app process start: the database, the image loader and the local proxy with its updater,
 * rule engine and rules.
 */
public class PhoenixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The proxy starts with the saved update server address, or the built-in default when none
        // was saved.
        ProxyServer.INSTANCE.init(this, SettingActivity.getUpdateServer(this));
    }
}
