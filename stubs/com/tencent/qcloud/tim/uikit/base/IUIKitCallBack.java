// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.base.IUIKitCallBack: the answer of an IM call,
// delivered on the main thread.
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
