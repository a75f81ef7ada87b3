// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): how a call reports back.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
