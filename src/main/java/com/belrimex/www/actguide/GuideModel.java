/*
 * Reads the guide images and two ad strings from the launching intent's bundle once, in the
 * constructor, and returns them on request. backAdBundle repacks the two ad strings into a fresh
 * bundle for the next screen.
 */
package com.belrimex.www.actguide;

import android.content.Intent;
import android.os.Bundle;

import com.belrimex.www.data.Constant;

public class GuideModel implements GuideContract.Model{
    private final String TAG="GuideModelLog";
    private String adPage="";
    private String adLink;
    private int[] imgArrayGuide;

    public GuideModel(Intent intent){
        parsingIntentData(intent);
    }

    @Override
    public void parsingIntentData(Intent intent) {
        // Expects the intent to carry a bundle under Constant.XZ_BUNDLE. Any of the three values
        // may be absent and then comes back null.
        Bundle bundle = intent.getBundleExtra(Constant.XZ_BUNDLE);

        adPage= bundle.getString("adPage");
        adLink= bundle.getString("adLink");
        imgArrayGuide=bundle.getIntArray("imgArray");
    }

    @Override
    public int[] backImageData() {
        return imgArrayGuide;
    }

    @Override
    public String backAdImageUrl() {
        return adPage;
    }

    @Override
    public Bundle backAdBundle() {
        Bundle bundle=new Bundle();
        bundle.putString("adPage",adPage);
        bundle.putString("adLink",adLink);
        return bundle;
    }
}
