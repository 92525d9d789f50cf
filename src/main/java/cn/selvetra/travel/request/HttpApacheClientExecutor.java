/*
 * Sends GET, JSON POST and multipart upload requests with HttpURLConnection. get appends
 * URL-encoded params to the URL, post wraps the body bytes, and uploadFile builds multipart parts.
 * All three hand execute a list of byte arrays and Files (or null for GET). execute sends the
 * list, streams the reply, reports headers, data chunks, completion or failure to an optional
 * listener, and then calls handleResponse. The last body read successfully is kept on the instance
 * so save can write it to disk, which makes results depend on the order of calls.
 */
package cn.selvetra.travel.request;

import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.model.UploadFile;
import cn.yohoutils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HttpClient over java.net.HttpURLConnection (the name is kept from the Apache client it
 * replaced). Every outcome, failures included, ends in one HttpResponse.handleResponse call.
 */
public class HttpApacheClientExecutor implements HttpClient {

    private final static String TAG = "HttpApacheClientExecutor";
    /**
     * Milliseconds, used for both the connect and the read timeout, so a request can wait up to 20
     * s to connect and then up to 20 s for each read.
     */
    private static final int TIMEOUT = 20000;
    /**
     * Opens each multipart part and, with two trailing dashes, ends the body; it must not appear
     * inside any field value or file content.
     */
    private static final String BOUNDARY = "----SelvetraFormBoundary7MA4YWxk";
    /**
     * Multipart headers and separators require CR LF line endings, not a bare LF.
     */
    private static final String CRLF = "\r\n";

    private HttpClientListener mListener;
    /**
     * Body of the most recent request that finished without an exception; a failed request leaves
     * the previous value in place. save writes this out.
     */
    private String mLastBody;

    @Override
    public void setListener(HttpClientListener listener) {
        mListener = listener;
    }

    @Override
    public HttpClientListener getListener() {
        return mListener;
    }

    @Override
    public void get(HttpParam httpParam, HttpResponse response) {
        StringBuilder url = new StringBuilder(httpParam.getUrl());
        Map<String, String> params = httpParam.getParams();
        if (params != null && !params.isEmpty()) {
            // Uses & when the URL already has a query string, so a base ending in "list?type=1"
            // with params {page: 2} becomes "list?type=1&page=2".
            char sep = url.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are URL-encoded as UTF-8, and a null value is sent empty, as in
                // "key=".
                url.append(sep).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                sep = '&';
            }
        }
        // Passing null parts makes execute send a GET with no body.
        execute(httpParam, response, url.toString(), null, null, false);
    }

    @Override
    public void post(HttpParam httpParam, HttpResponse response) {
        post(httpParam, response, false);
    }

    @Override
    public void post(HttpParam httpParam, HttpResponse response, boolean saveCookie) {
        List<Object> parts = new ArrayList<Object>();
        // The whole body goes out as a single UTF-8 part under a JSON content type.
        parts.add(bytes(httpParam.getBody()));
        execute(httpParam, response, httpParam.getUrl(), "application/json; charset=utf-8", parts, false);
    }

    /**
     * multipart/form-data: each param as a field, then each file under its field name.
     */
    @Override
    public void uploadFile(HttpParam httpParam, HttpResponse response) {
        List<Object> parts = new ArrayList<Object>();
        if (httpParam.getParams() != null) {
            for (Map.Entry<String, String> entry : httpParam.getParams().entrySet()) {
                // Each text field is a boundary line, a Content-Disposition header naming the
                // field, a blank line, then the value followed by CRLF.
                parts.add(bytes("--" + BOUNDARY + CRLF + "Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + CRLF + CRLF + entry.getValue() + CRLF));
            }
        }
        if (httpParam.getFileList() != null) {
            for (UploadFile upload : httpParam.getFileList()) {
                // Only the file's own name, not its directory, goes into the filename attribute.
                File file = new File(upload.getPath());
                parts.add(bytes("--" + BOUNDARY + CRLF + "Content-Disposition: form-data; name=\""
                        + upload.getName() + "\"; filename=\"" + file.getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF));
                // The File itself is queued instead of its bytes, so writeParts streams it from
                // disk; execute reads its length when totalling the body size.
                parts.add(file);
                parts.add(bytes(CRLF));
            }
        }
        // The boundary followed by two dashes closes the multipart body.
        parts.add(bytes("--" + BOUNDARY + "--" + CRLF));
        // Only uploads ask for progress reports.
        execute(httpParam, response, httpParam.getUrl(), "multipart/form-data; boundary=" + BOUNDARY, parts, true);
    }

    @Override
    public void save(String fileName, File fileDir) throws IOException {
        // Creates any missing directories; if that fails, the FileOutputStream below throws the
        // IOException.
        fileDir.mkdirs();
        OutputStream out = new FileOutputStream(new File(fileDir, fileName));
        try {
            // Writes the last body as UTF-8, or an empty file if no request has yet finished
            // successfully.
            out.write(bytes(mLastBody == null ? "" : mLastBody));
        } finally {
            out.close();
        }
    }

    /**
     * parts == null sends a GET; otherwise a POST whose body is the parts in order (byte[] or File).
     */
    private void execute(HttpParam httpParam, HttpResponse response, String url, String contentType,
                         List<Object> parts, boolean reportProgress) {
        String body = null;
        int code;
        String msg;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // The User-Agent header is set only when the application provides one.
            if (SelvetraApplication.USER_AGENT != null) {
                conn.setRequestProperty("User-Agent", SelvetraApplication.USER_AGENT);
            }
            if (parts != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Adds up byte-array and file lengths so the exact Content-Length is known before
                // writing; for example, a 100-byte header part, a 5000-byte file and a 2-byte CRLF
                // give 5102.
                long total = 0;
                for (Object part : parts) {
                    total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
                }
                // Fixed-length streaming sends the body without buffering it all, so the declared
                // total must equal exactly what writeParts writes; the cast to int requires bodies
                // within int range.
                conn.setFixedLengthStreamingMode((int) total);
                // Progress goes to the response only when reportProgress is set; otherwise
                // writeParts receives null and reports nothing.
                writeParts(conn.getOutputStream(), parts, total, reportProgress ? response : null);
            }
            // Getting the response code waits for the server's reply; for a POST the body stream
            // has already been written and closed by writeParts.
            code = conn.getResponseCode();
            msg = conn.getResponseMessage();
            if (mListener != null) {
                mListener.onHeaders(this, conn.getHeaderFields());
            }
            // For status 400 and above the error stream is read, so the server's error body still
            // reaches handleResponse with the real code. getErrorStream can return null, which the
            // next check handles.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] data = new byte[4096];
                int n;
                // Each chunk goes to the listener in the reused 4096-byte array, so a listener has
                // to copy whatever it keeps before returning.
                while ((n = in.read(data)) != -1) {
                    buffer.write(data, 0, n);
                    if (mListener != null) {
                        mListener.onData(this, data, 0, n);
                    }
                }
                in.close();
            }
            // Decodes the whole reply as UTF-8 whatever charset the response declares.
            body = buffer.toString("UTF-8");
            mLastBody = body;
            if (mListener != null) {
                mListener.onComplete(this);
            }
        } catch (Exception e) {
            // Any failure, including timeouts, bad URLs and write errors, becomes code 0 with the
            // exception message and a null body, which separates it from HTTP error codes in
            // handleResponse.
            Logger.d(TAG, "request failed: " + e);
            code = 0;
            msg = e.getMessage();
            body = null;
            if (mListener != null) {
                mListener.onError(this, e);
            }
        } finally {
            // The connection is released on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // handleResponse runs once per request, after the connection is released; its exceptions
        // are logged and swallowed so they never escape get, post or uploadFile.
        try {
            response.handleResponse(httpParam, body, code, msg);
        } catch (Exception e) {
            Logger.d(TAG, "handle response error");
        }
    }

    /**
     * Writes the parts in order to the request stream, then closes it. Byte arrays go out in one
     * write, and files are copied in 8192-byte reads. Progress is written*100/total and is
     * reported only when it changes: a 5102-byte body written as 100, 5000 and 2 bytes reports 1,
     * 99 and 100.
     */
    private void writeParts(OutputStream out, List<Object> parts, long total, HttpResponse progress)
            throws Exception {
        long written = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try {
            for (Object part : parts) {
                InputStream in = part instanceof File ? new FileInputStream((File) part) : null;
                // For a byte array the shared buffer is not used: n starts at the array length and
                // is set to 0 after one write, which ends the loop.
                byte[] data = in == null ? (byte[]) part : buffer;
                int n = in == null ? data.length : in.read(buffer);
                while (n > 0) {
                    out.write(data, 0, n);
                    written += n;
                    // A total of 0 counts as 100 percent, which avoids dividing by zero.
                    int percent = total > 0 ? (int) (written * 100 / total) : 100;
                    if (progress != null && percent != lastPercent) {
                        lastPercent = percent;
                        progress.handleProgressResponse(percent);
                    }
                    n = in == null ? 0 : in.read(buffer);
                }
                if (in != null) {
                    in.close();
                }
            }
        } finally {
            // The request stream is closed even when a write throws.
            out.close();
        }
    }

    /**
     * URL-encodes as UTF-8 and turns null into an empty string; "a b&c" becomes "a+b%26c".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * Encodes text as UTF-8, falling back to the platform charset only if UTF-8 is reported
     * unsupported.
     */
    private static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            return text.getBytes();
        }
    }
}
