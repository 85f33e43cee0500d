/*
 * Holds two values read once from the launching intent: the page URL and whether the screen was
 * opened from the advert page.
 */
package com.belrimex.www.actbrowser;

import android.content.Intent;

import com.belrimex.www.data.Constant;

public class CustomBrowserModel implements CustomBrowserContract.Model {

    private String pathUrl;
    private boolean fromAdAct;

    public CustomBrowserModel(Intent intent){
        // With a null intent both fields keep their defaults, a null URL and false. A missing URL
        // extra becomes an empty string.
        if(intent != null){
            fromAdAct = intent.getBooleanExtra(Constant.XZ_FROM_ADVERT,false);
            if(intent.hasExtra(Constant.PAGE_URL)){
                pathUrl = intent.getStringExtra(Constant.PAGE_URL);
            }else {
                pathUrl = "";
            }
        }
    }

    @Override
    public String backPathUrl() {
        return pathUrl;
    }

    @Override
    public Boolean backFromAdvert() {
        return fromAdAct;
    }
}
