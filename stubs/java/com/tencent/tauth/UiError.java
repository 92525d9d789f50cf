// Stand-in for the QQ (tauth) SDK: an error reported to an IUiListener.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
