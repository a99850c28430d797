// Plain stand-in for the QQ SDK's IUiListener (sign-in and share, not rebuilt).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
