// Stand-in for the QQ (tauth) SDK: result callback of a QQ operation.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
