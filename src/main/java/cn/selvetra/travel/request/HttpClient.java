/*
 * Contract for a transport. Get, post and file upload each take the request parameters and an
 * HttpResponse to report into, and one post overload adds a flag about saving cookies. A listener
 * set separately receives headers, then data chunks with offset and length, then completion or an
 * error.
 */
package cn.selvetra.travel.request;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpClient {

    public void setListener(HttpClientListener listener);

    public HttpClientListener getListener();

    public void get(HttpParam httpParam, HttpResponse response);

    public void post(HttpParam httpParam, HttpResponse response);

    public void post(HttpParam httpParam, HttpResponse response, boolean saveCookie);

    public void save(String fileName, File fileDir) throws IOException;

    public void uploadFile(HttpParam httpParam, HttpResponse response);

    public interface HttpClientListener {

        public void onHeaders(HttpClient httpClient, Map<String, List<String>> headers);

        public void onData(HttpClient httpClient, byte[] data, int offset, int length);

        public void onComplete(HttpClient httpClient);

        public void onError(HttpClient httpClient, Throwable error);
    }
}
