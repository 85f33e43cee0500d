package com.belrimex.www.tim.tecent.helper;

import com.belrimex.www.myapp.BaseApplication;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.io.File;

/**
 * The IM kit's settings for TUIKit.init: its files go under the app's own files folder.
 */
public class ConfigHelper {

    public TUIKitConfigs getConfigs() {
        GeneralConfig config = new GeneralConfig();
        BaseApplication app = BaseApplication.getInstance();
        // Before the application instance exists no cache folder is set, and the kit keeps its own
        // default.
        if (app != null) {
            config.setAppCacheDir(new File(app.getFilesDir(), "tuikit").getPath());
        }
        return TUIKitConfigs.getConfigs().setGeneralConfig(config);
    }
}
