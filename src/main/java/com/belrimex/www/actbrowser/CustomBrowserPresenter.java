/*
 * Sits between the browser activity and its model. The constructor has the view wire its widgets,
 * then builds the model from the intent, and subscribe loads the model's URL. The system-browser
 * and copy actions both reuse that launch URL.
 */
package com.belrimex.www.actbrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.ToastUtils;

public class CustomBrowserPresenter implements CustomBrowserContract.Presenter {

    private CustomBrowserContract.View xzView;
    private CustomBrowserContract.Model xzModel;
    private Context xzAppContext;

    public CustomBrowserPresenter(CustomBrowserContract.View view, Intent intent){
        xzView = view;
        // initView runs before the model exists, so the widgets are ready before subscribe asks
        // for a page load.
        xzView.initView();
        xzModel = new CustomBrowserModel(intent);
        xzAppContext = CommonUtils.getContext();
    }

    @Override
    public void subscribe() {
        xzView.loadWebView(xzModel.backPathUrl());
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void intentToSystemBrowser() {
        xzView.gotoSystemBrowser(xzModel.backPathUrl());
    }

    @Override
    public void copyPathUrlToClipboard() {
        // Closes the menu first, then places the launch URL on the clipboard as a plain-text clip
        // with no label, using the application context, and shows a long toast.
        xzView.dismissDialog();
        ClipboardManager cm = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null,xzModel.backPathUrl());
        cm.setPrimaryClip(mClipData);
        ToastUtils.showLong(xzAppContext, "复制成功");
    }

    @Override
    public Boolean onFromAdvertPage() {
        return xzModel.backFromAdvert();
    }
}
