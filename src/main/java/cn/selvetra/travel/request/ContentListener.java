/*
 * Typed callback base: subclasses must handle error, pre-execute and success, while the
 * network-error and upload-progress hooks do nothing unless overridden.
 */
package cn.selvetra.travel.request;

public abstract class ContentListener<T> {

    public abstract void onError(String code, String msg);

    public abstract void onPreExecute();

    public abstract void onSuccess(T content);

    public void onNetWorkError(){

    }

    public void OnUploadProgress(int progress) {

    }

}
