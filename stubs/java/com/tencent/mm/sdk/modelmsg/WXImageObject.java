// Stand-in for the WeChat SDK: an image file to share (never sent: WeChat is not installed).
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public void setImagePath(String path) {
    }
}
