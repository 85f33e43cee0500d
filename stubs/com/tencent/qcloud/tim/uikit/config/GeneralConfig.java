// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.config.GeneralConfig: general kit settings
// (here only the folder the kit keeps its files in).
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {

    private String appCacheDir;

    public String getAppCacheDir() {
        return appCacheDir;
    }

    public void setAppCacheDir(String appCacheDir) {
        this.appCacheDir = appCacheDir;
    }
}
