package com.tencent.tauth;

/**
 * Part of the stand-in for the QQ share SDK: how a share ended.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
