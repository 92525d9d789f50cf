package cn.selvetra.travel.request;

import cn.selvetra.travel.model.UploadFile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * One request: method, url, params (sent as {"request": {params}} for POST, as the query for GET,
 * as form fields for UPLOAD) and the files of an upload.
 */
public class HttpParam {

    private HttpMothed mMothed;
    private String mUrl;
    private Map<String, String> mParams;
    private List<UploadFile> mFileList;
    private boolean mIsExternalLink;
    private boolean mIsAutoExecuteThread = true;
    private boolean mIsShowNetError = true;
    private String mBody;

    public HttpParam(HttpMothed mothed, String url, Map<String, String> params, boolean hasSecurityCertificate,
                     List<UploadFile> fileList, boolean isExternalLink) throws JSONException {
        mMothed = mothed;
        mUrl = url;
        mParams = params;
        mFileList = fileList;
        mIsExternalLink = isExternalLink;
        JSONObject request = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.put(entry.getKey(), entry.getValue());
            }
        }
        mBody = new JSONObject().put(IRequestConst.ObjectName.REQUEST, request).toString();
    }

    public HttpMothed getmMothed() { return mMothed; }
    public String getUrl() { return mUrl; }
    public Map<String, String> getParams() { return mParams; }
    public List<UploadFile> getFileList() { return mFileList; }
    public String getBody() { return mBody; }
    public boolean ismIsExternalLink() { return mIsExternalLink; }
    public boolean ismIsAutoExecuteThread() { return mIsAutoExecuteThread; }
    public void setmIsAutoExecuteThread(boolean isAutoExecuteThread) { mIsAutoExecuteThread = isAutoExecuteThread; }
    public boolean isShowNetError() { return mIsShowNetError; }
    public void setIsShowNetError(boolean isShowNetError) { mIsShowNetError = isShowNetError; }
}
