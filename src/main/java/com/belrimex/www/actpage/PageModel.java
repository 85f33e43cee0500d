/*
 * Holds the bundle the page screen was launched with and answers the presenter's questions about
 * it.
 */
package com.belrimex.www.actpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrimex.www.data.Constant;

public class PageModel implements PageContract.Model {

    private Context mContext;

    private Bundle xzBundle;

    private String TAG = "PageModelLog";

    PagePresenter xzPagePresenter;

    public PageModel(Context mContext, PagePresenter presenter, Intent intent) {
        this.mContext = mContext;
        this.xzPagePresenter = presenter;
        // Read once; if the intent has no bundle under XZ_PAGE_BUNDLE, both methods below throw
        // NullPointerException.
        xzBundle = intent.getBundleExtra(Constant.XZ_PAGE_BUNDLE);
    }

    @Override
    public Bundle backXzBundle() {
        // This changes the stored bundle itself, so any later reader also sees showBackTopBar set
        // to true.
        xzBundle.putBoolean("showBackTopBar", true);
        return xzBundle;
    }

    @Override
    public Boolean onFromAdvertAct() {
        return xzBundle.getBoolean("fromAdAct", false);
    }
}
