/*
 * Declares the listener contracts a request reports through, each adding a hook to the one before
 * (pre-execute, then upload progress), and the get, post and upload steps a concrete manager
 * implements.
 */
package cn.selvetra.travel.request;

import cn.selvetra.travel.model.ServiceInfo;

public abstract class BaseHttpManager {
    public interface IRequestListener {
        void onSuccess(ServiceInfo serviceInfo);

        void onError(String code, String msg);
    }

    public interface IPreRequestListener extends IRequestListener {
        void onPreExecute();
    }

    public interface IUploadFileListener extends IPreRequestListener {

        void OnUploadProgress(int progress);
    }


    protected abstract void get();

    protected abstract void post();

    protected abstract void upload();
}
