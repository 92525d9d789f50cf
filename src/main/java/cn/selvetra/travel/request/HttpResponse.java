/*
 * Turns one raw HTTP reply into a status, code, message and data, then informs the listener on the
 * main thread. handleResponse parses the body as JSON. It takes the four fields from a 2xx reply,
 * or it records an error from the HTTP code and message, and then it always runs callback.
 * External-link replies skip the JSON fields and pass the raw body as data. callback copies the
 * values and calls dealWithCallback, which sends onSuccess with a ServiceInfo when the status is
 * "1" and onError otherwise.
 */
package cn.selvetra.travel.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.selvetra.travel.model.ServiceInfo;
import cn.yohoutils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    /**
     * Written by setError and returned by getStatus when no status was set; any status other than
     * SUC_STATUS leads to onError.
     */
    public static final String FAIL_STATUS = "-1";
    /**
     * 返回内容的json格式key
     */
    private static final String STATUS = "status";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    /**
     * 成功状态码
     */
    private static final String SUC_STATUS = "1";

    private final static String TAG = "HttpResponse";

    /**
     * May be null; every callback path checks it first, so a manager with no listener still runs
     * its request.
     */
    private BaseHttpManager.IRequestListener mListener;

    public HttpResponse(BaseHttpManager.IRequestListener listener) {
        mListener = listener;
    }

    private Object mDataResponse;

    private String mStatus;
    private String mCode;
    private String mMsg;

    private JSONObject mResponseJson;

    /**
     * Only listeners that also implement IPreRequestListener hear about the start; a plain
     * IRequestListener gets nothing here.
     */
    public void preExecute() {
        if (mListener != null && mListener instanceof BaseHttpManager.IPreRequestListener) {
            ((BaseHttpManager.IPreRequestListener) mListener).onPreExecute();
        }
    }

    /**
     * Synchronized because parsing writes shared fields; the callback takes their values before it
     * is posted to the main thread.
     */
    public synchronized void handleResponse(HttpParam httpParam, String responseContent, int httpCode, String httpMsg) throws JSONException {
        // Fields are not cleared between calls, so a value that a path does not write is kept from
        // the previous response on this object; the external-link path, for one, writes only
        // status and data.
        try {
            if (!TextUtils.isEmpty(responseContent)) {
                try {
                    // A non-JSON body records an error here but does not return. With external
                    // link on, a 2xx reply then overwrites status and data with success and the
                    // raw body, leaving code and message as the HTTP ones. Otherwise, the null
                    // mResponseJson is dereferenced below and the outer catch records the same
                    // error.
                    mResponseJson = new JSONObject(responseContent);
                } catch (Throwable e) {
                    mResponseJson = null;
                    Logger.d(TAG, "response content is not json");
                    setError(httpCode, httpMsg);
                }

                // Only 200 to 299 counts as a reply. A 204 with a body goes on to parsing, while a
                // 304 or 500 records status -1 and the HTTP code, for example code "500".
                if (200 <= httpCode && httpCode < 300) {
                    if (httpParam.ismIsExternalLink()) {
                        setStatus(SUC_STATUS);
                        setDataResponse(responseContent);
                    } else {
                        // optString yields "" for a missing key, and getStatus turns an empty
                        // status into -1, so a body with no status key ends in onError.
                        setStatus(mResponseJson.optString(STATUS));
                        setCode(mResponseJson.optString(CODE));
                        setMsg(mResponseJson.optString(MESSAGE));
                        setDataResponse(parseDataResponse(mResponseJson));
                    }
                } else {
                    setError(httpCode, httpMsg);
                }
            } else {
                setError(httpCode, httpMsg);
            }

        } catch (Throwable e) {
            Logger.d(TAG, "handle response error ");
            setError(httpCode, httpMsg);
        }

        // Runs once per call whichever path was taken above, including the empty-body and
        // exception paths.
        callback(responseContent);

    }

    public void handleProgressResponse(int progress) throws Exception {

        callbackProgress(progress);


    }

    /**
     * Example: httpCode 404 with message "Not Found" gives status -1, code "404" and message "Not
     * Found".
     */
    private void setError(int httpCode, String httpMsg) {
        setStatus(HttpResponse.FAIL_STATUS);
        setCode(String.valueOf(httpCode));
        setMsg(httpMsg);
    }

    private void callback(final String responseContent) {
        if (null != mListener) {
            // What this response parsed is taken now, before a later response on this manager
            // can overwrite the fields.
            final String status = getStatus(), code = getCode(), msg = getMsg();
            final Object data = getDataResponse();
            // Off the main thread the values are posted to the main looper; on it the listener
            // runs at once, so either way the listener is called on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dealWithCallback(status, code, msg, data);
                    }
                });
            } else {
                dealWithCallback(status, code, msg, data);
            }

        }

    }

    private void dealWithCallback(String status, String code, String msg, Object data) {
        // Only the exact string "1" counts as success, so a status of "01" or "true" goes to
        // onError.
        if (TextUtils.equals(status, SUC_STATUS)) {
            ServiceInfo info = new ServiceInfo();
            info.setCode(code);
            info.setMsg(msg);
            info.setStatus(status);
            info.setDataResponse(data);
            mListener.onSuccess(info);
        } else {
            mListener.onError(code, msg);
        }
    }

    /**
     * Progress reaches the listener only when it is reported off the main thread and only for an
     * IUploadFileListener; a call made on the main thread delivers nothing.
     */
    private void callbackProgress(final int progress) throws Exception {
        if (null != mListener && mListener instanceof BaseHttpManager.IUploadFileListener) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseHttpManager.IUploadFileListener) mListener).OnUploadProgress(progress);
                    }
                });
            }

        }
    }

    public String getStatus() {
        // An empty or null status reads as -1, so a response that was never filled in looks like a
        // failure.
        return TextUtils.isEmpty(mStatus) ? FAIL_STATUS : mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getCode() {
        // An empty code reads as "0", and an empty message reads as an empty string, so listeners
        // never receive null from these getters.
        return TextUtils.isEmpty(mCode) ? "0" : mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getMsg() {
        return TextUtils.isEmpty(mMsg) ? "" : mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public Object getDataResponse() {
        return mDataResponse;
    }

    public void setDataResponse(Object dataResponse) {
        this.mDataResponse = dataResponse;
    }


    /**
     * 获取返回数据中的实体返回值
     */
    private Object parseDataResponse(JSONObject responseJsonObj) {
        if (responseJsonObj != null) {
            // 先尝试取data中为jsonArray的数据
            mDataResponse = responseJsonObj.optJSONArray(DATA);

            // 如果获取不到，则取data中为jsonObj的数据
            if (mDataResponse == null) {
                mDataResponse = responseJsonObj.optJSONObject(DATA);
            }
        }
        return mDataResponse;
    }





}
