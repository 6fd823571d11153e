package com.torlavik.apk_framework.example;

import android.app.Application;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseNormalH5Activity;
import com.torlavik.apk_framework.data.Config;
import com.torlavik.apk_framework.data.G;

/**
 * The example app: it starts the framework with G.init, naming its page activities and its home
 * page, assets/index.html.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Config config = new Config("Example", BaseInnerH5Activity.class, BaseNormalH5Activity.class);
        config.setHomeActivityClass(BaseInnerH5Activity.class, "index.html");
        config.setBaseApiUrl("http://localhost:8080/");
        config.setWxAppId("wx0000000000000000");
        G.init(this, config);
    }
}
