/*
 * Builds one request from a method, URL, optional params, listener, certificate flag and upload
 * files, then sends it through a client from HttpClientFactory. request() checks connectivity,
 * fires the pre-execute hook, and runs execute() either on the shared pool or on the caller's
 * thread. execute() maps the method to get, post or upload, and each of these ends in a client
 * call that receives the shared HttpParam and HttpResponse. The HttpResponse wraps the listener,
 * and the client reports results into it.
 */
package cn.selvetra.travel.request;

import android.os.Build;

import cn.selvetra.travel.core.SelvetraPoolExecutor;
import cn.selvetra.travel.model.UploadFile;
import cn.selvetra.travel.util.NetworkManager;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * description: Http统一请求管理类
 */
public class HttpManager extends BaseHttpManager{

    private final static String TAG = "HttpManager";

    /**
     * Holds the method, URL, params, files and the thread and network-error flags; request() and
     * execute() both read it.
     */
    private HttpParam mHttpParam;

    /**
     * setRequestListener replaces this whole object; the instance that is current when
     * switchHttpChannel runs is the one the client reports into.
     */
    private HttpResponse mHttpResponse;

    /**
     * 通信的信道，默认是Apache
     */
    private HttpChannel mDefHttpFramework = HttpChannel.APACHE_CLIENT;

    private HttpClient mClient;

    /**
     * The shorter constructors chain down, defaulting to no params, no listener, no certificate
     * and no files.
     */
    public HttpManager(String url) {
        this(HttpMothed.GET, url);
    }

    public HttpManager(HttpMothed mothed, String url) {
        this(mothed, url, null);
    }

    public HttpManager(HttpMothed mothed, String url, Map<String, String> params) {
        this(mothed, url, params, null);
    }


    public HttpManager(HttpMothed mothed, String url, Map<String, String> params,
                       IRequestListener listener) {
        this(mothed, url, params, listener, false);
    }

    public HttpManager(HttpMothed mothed, String url, Map<String, String> params,
                       IRequestListener listener, boolean hasSecurityCertificate) {

        this(mothed, url, params, listener, hasSecurityCertificate, null);
    }

    public HttpManager(HttpMothed mothed, String url, Map<String, String> params,
                       IRequestListener listener, List<UploadFile> fileList) {

        this(mothed, url, params, listener, false, fileList);
    }

    public HttpManager(HttpMothed mothed, String url, Map<String, String> params,
                       IRequestListener listener, boolean hasSecurityCertificate,
                       List<UploadFile> fileList) {

        // Any exception here, including a JSONException from HttpParam, is only logged: fields
        // assigned before the failure keep their values and the rest stay null.
        try {
            mClient = HttpClientFactory.instance();
            mHttpParam = new HttpParam(mothed, url, params, hasSecurityCertificate, fileList, false);
            // Created last, so it exists only if the client and param were built without throwing;
            // a null listener is accepted, and HttpResponse then skips every callback.
            initHttpResponse(listener);
        } catch (JSONException e) {
            Logger.d(TAG, "construct http param json error");
        } catch (Exception e) {
            Logger.d(TAG, "construct http param error");
        }

    }

    /**
     * Always a POST with no params, files or certificate, and it passes true as the last
     * HttpParam flag where the other constructors pass false.
     */
    public HttpManager(String url, IRequestListener listener) {
        try {
            mClient = HttpClientFactory.instance();
            mHttpParam = new HttpParam(HttpMothed.POST, url, null, false, null, true);
            initHttpResponse(listener);
        } catch (JSONException e) {
            Logger.d(TAG, "construct http param json error");
        } catch (Exception e) {
            Logger.d(TAG, "construct http param error");
        }
    }

    /**
     * 是否开启线程执行http请求
     */
    public void setAutoExecuteThread(boolean isAutoExecuteThread) {
        // Read by request(): true sends execute() to the shared pool, and false runs it on the
        // calling thread.
        mHttpParam.setmIsAutoExecuteThread(isAutoExecuteThread);
    }

    public void setRequestListener(IRequestListener requestListener) {
        // Builds a new HttpResponse instead of swapping the listener, so status, code, message and
        // data parsed by the old instance are not carried over.
        initHttpResponse(requestListener);
    }

    public void isShowNetError(boolean isShowNetError) {
        // request() stops early when offline only if this is true; with it false, an offline
        // request still goes to the client.
        mHttpParam.setIsShowNetError(isShowNetError);
    }

    private void initHttpResponse(IRequestListener requestListener) {
        mHttpResponse = new HttpResponse(requestListener);
    }

    private void setmDefHttpFramework(HttpChannel httpFramework) {
        mDefHttpFramework = httpFramework;
    }

    /**
     * 根据版本号指定通信框架
     */
    private void autoChangeOriFramework() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            mDefHttpFramework = HttpChannel.APACHE_CLIENT;
        } else {
            mDefHttpFramework = HttpChannel.HTTP_URL_CONNECTION;
        }
    }

    public void request() {
        // With no data connection and isShowNetError true, a message is shown and the method
        // returns before preExecute, so the listener gets neither onPreExecute nor onError.
        if (!NetworkManager.instance().isDataUp() && mHttpParam.isShowNetError()) {
            UIUtil.showNetErrorMessage();
            return;
        }

        // Runs on the caller's thread before any dispatch, so onPreExecute comes before the client
        // is called.
        mHttpResponse.preExecute();

        if (mHttpParam.ismIsAutoExecuteThread()) {
            SelvetraPoolExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            });
        } else {
            execute();
        }
    }

    private void execute() {
        HttpMothed mothed = HttpMothed.POST;
        if (mHttpParam != null) {
            mothed = mHttpParam.getmMothed();
        }

        // Example: a manager built with only a URL carries GET, so execution reaches get() and
        // then mClient.get.
        switch (mothed) {
            case GET:
                get();
                break;
            case POST:
                post();
                break;
            case DOWNLOAD:
                break;
            case UPLOAD:
                upload();
                break;
        }
    }

    @Override
    protected void get() {
        switchHttpChannel(mDefHttpFramework, HttpMothed.GET);
    }

    @Override
    protected void post() {
        switchHttpChannel(mDefHttpFramework, HttpMothed.POST);
    }

    @Override
    protected void upload() {
        switchHttpChannel(mDefHttpFramework, HttpMothed.UPLOAD);
    }

    /**
     * Dispatch depends only on the method, and each branch hands the same HttpParam and
     * HttpResponse to the client, which reports its outcome into the response object.
     */
    private void switchHttpChannel(HttpChannel framework, HttpMothed mothed) {

        switch (mothed) {
            case GET:
                mClient.get(mHttpParam, mHttpResponse);
                break;
            case POST:
                mClient.post(mHttpParam, mHttpResponse);
                break;
            case UPLOAD:
                mClient.uploadFile(mHttpParam, mHttpResponse);
                break;
        }
    }


}
