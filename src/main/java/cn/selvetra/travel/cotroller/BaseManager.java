/*
 * Shared request and cache helpers for the manager subclasses. A call builds its params, then
 * post() or send() checks connectivity, adds the stored user's uid and session_code, and hands a
 * Req to HttpManager as a POST or an UPLOAD. Req.onSuccess runs parse on the reply's data object
 * and delivers the result, or reports an error. The msg, message, service, one, info and list
 * factories cover the common reply shapes. load, save and loadJson read and write serialized cache
 * files under the app file path.
 */
package cn.selvetra.travel.cotroller;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.ServiceInfo;
import cn.selvetra.travel.model.UploadFile;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.BaseHttpManager;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.request.HttpManager;
import cn.selvetra.travel.request.HttpMothed;
import cn.selvetra.travel.request.HttpResponse;
import cn.selvetra.travel.request.IRequestConst;
import cn.selvetra.travel.util.NetworkManager;
import cn.yohoutils.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request and cache plumbing shared by MainManager, UserManager and PublishManager.
 */
abstract class BaseManager {

    /**
     * Forwards the request callbacks to a ContentListener; parse() turns the reply (data as an object,
     * empty when the server sent none) into the listener's type.
     */
    static abstract class Req<T> implements BaseHttpManager.IPreRequestListener {
        /**
         * Every outcome reaches this listener, including the network error that send reports
         * without ever starting a request.
         */
        final ContentListener<T> mListener;
        /**
         * When false, onPreExecute is not forwarded, so the second request in a chain does not
         * signal its start again.
         */
        boolean mPre = true;

        Req(ContentListener<T> listener) {
            mListener = listener;
        }

        /**
         * data is never null here. Anything thrown becomes an error callback, not a success.
         */
        abstract T parse(ServiceInfo info, JSONObject data) throws Exception;

        /**
         * This is the hook PublishManager overrides to start a follow-up request instead of
         * reporting success.
         */
        void done(T result) {
            mListener.onSuccess(result);
        }

        @Override
        public void onPreExecute() {
            if (mPre) {
                mListener.onPreExecute();
            }
        }

        @Override
        public void onError(String code, String msg) {
            mListener.onError(code, msg);
        }

        @Override
        public void onSuccess(ServiceInfo info) {
            Object o = info.getDataResponse();
            T result;
            try {
                // Array, string or missing payloads are replaced by an empty object, so parse may
                // see {} but never null.
                result = parse(info, o instanceof JSONObject ? (JSONObject) o : new JSONObject());
            } catch (Exception e) {
                // Any parse failure, including a reflection failure in make, is reported as
                // FAIL_STATUS and returns early, so done is never reached.
                mListener.onError(HttpResponse.FAIL_STATUS, "数据解析错误");
                return;
            }
            // done is called outside the try, so an exception thrown by the listener's own code is
            // not turned into a parse error.
            done(result);
        }
    }

    /** Request params from key/value pairs; null values are left out. */
    static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments are read in pairs and a trailing unpaired key is ignored; for example,
        // params("a","1","b",null,"c") yields {a=1}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put(kv[i], kv[i + 1]);
            }
        }
        return map;
    }

    /** Comma-joined list, null when the list is null or empty. */
    static String join(List<String> list) {
        // Returning null instead of "" lets params() drop the field completely; for example, [x,
        // y] becomes "x,y".
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(sb.length() > 0 ? "," : "").append(s);
        }
        return sb.toString();
    }

    static void post(String method, Map<String, String> params, Req<?> req) {
        send(method, params, null, req);
    }

    static void send(String method, Map<String, String> params, List<UploadFile> files, Req<?> req) {
        // Without a data connection nothing is sent and only onNetWorkError fires; onPreExecute is
        // not called.
        if (!NetworkManager.instance().isDataUp()) {
            req.mListener.onNetWorkError();
            return;
        }
        // Session fields are written into the caller's map, so that map must be mutable, and they
        // replace any uid or session_code the caller already put there.
        User user = ConfigManager.getUser();
        if (user != null) {
            params.put("uid", user.getId());
            params.put("session_code", user.getSessionCode());
        }
        String url = IRequestConst.BASE_URL + method;
        // files chooses the transport: null sends a plain POST, and any list, even an empty one,
        // sends an UPLOAD.
        if (files == null) {
            new HttpManager(HttpMothed.POST, url, params, req).request();
        } else {
            new HttpManager(HttpMothed.UPLOAD, url, params, req, files).request();
        }
    }

    static <T> ResultInfo<T> result(String message, T info) {
        ResultInfo<T> r = new ResultInfo<T>();
        r.setMessage(message);
        r.setInfo(info);
        return r;
    }

    /**
     * A JSONObject is passed through unchanged. Any other class needs a public constructor that
     * takes a JSONObject, and that constructor may receive null when called from items.
     */
    static <T> T make(Class<T> c, JSONObject jo) throws Exception {
        return c == JSONObject.class ? c.cast(jo) : c.getConstructor(JSONObject.class).newInstance(jo);
    }

    /** The array's strings, or its objects as c (JSONObject or a model); empty for a null array. */
    static <T> List<T> items(JSONArray array, Class<T> c) throws Exception {
        List<T> list = new ArrayList<T>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // For String, optString is used, so non-string elements arrive as their text. For any
            // other class, optJSONObject is used, which gives null for elements that are not
            // objects.
            list.add(c == String.class ? c.cast(array.optString(i)) : make(c, array.optJSONObject(i)));
        }
        return list;
    }

    /** {"list":[...],"total_page":N} → ResultInfo with a mutable infoList. */
    static <T> ResultInfo<T> toList(ServiceInfo info, JSONObject data, Class<T> c) throws Exception {
        // The message comes from the envelope. A missing list yields an empty list, and a missing
        // total_page becomes 0.
        ResultInfo<T> r = result(info.getMsg(), null);
        r.setInfoList(items(data.optJSONArray(IRequestConst.Key.LIST), c));
        r.setTotalPage(data.optInt("total_page"));
        return r;
    }

    /** onSuccess gets the envelope message. */
    static Req<String> msg(ContentListener<String> l) {
        return new Req<String>(l) {
            String parse(ServiceInfo info, JSONObject data) {
                return info.getMsg();
            }
        };
    }

    /** onSuccess gets a ResultInfo carrying only the envelope message. */
    static Req<ResultInfo<String>> message(ContentListener<ResultInfo<String>> l) {
        return new Req<ResultInfo<String>>(l) {
            ResultInfo<String> parse(ServiceInfo info, JSONObject data) {
                return result(info.getMsg(), null);
            }
        };
    }

    /** onSuccess gets the ServiceInfo with an object payload. */
    static Req<ServiceInfo> service(ContentListener<ServiceInfo> l) {
        return new Req<ServiceInfo>(l) {
            ServiceInfo parse(ServiceInfo info, JSONObject data) {
                info.setDataResponse(data);
                return info;
            }
        };
    }

    /** onSuccess gets the data object as c (JSONObject or a model). */
    static <T> Req<T> one(ContentListener<T> l, final Class<T> c) {
        return new Req<T>(l) {
            T parse(ServiceInfo info, JSONObject data) throws Exception {
                return make(c, data);
            }
        };
    }

    /** onSuccess gets a ResultInfo with the data object as info. */
    static <T> Req<ResultInfo<T>> info(ContentListener<ResultInfo<T>> l, final Class<T> c) {
        return new Req<ResultInfo<T>>(l) {
            ResultInfo<T> parse(ServiceInfo info, JSONObject data) throws Exception {
                return result(info.getMsg(), make(c, data));
            }
        };
    }

    /**
     * onSuccess receives one page: the items of data.list as c, plus the total page count.
     */
    static <T> Req<ResultInfo<T>> list(ContentListener<ResultInfo<T>> l, final Class<T> c) {
        return new Req<ResultInfo<T>>(l) {
            ResultInfo<T> parse(ServiceInfo info, JSONObject data) throws Exception {
                return toList(info, data, c);
            }
        };
    }

    /**
     * Reads a serialized object from the named file in the app directory; callers treat null as
     * meaning nothing is cached.
     */
    static Object load(String name) {
        return StorageUtil.FileToObject(ConfigManager.getAppFilePath(SelvetraApplication.getContext(), name));
    }

    /**
     * Serializes o to the same path that load reads from.
     */
    static void save(Object o, String name) {
        StorageUtil.SerializeToFile(o, ConfigManager.getAppFilePath(SelvetraApplication.getContext(), name));
    }

    /** A JSON object cached as its text, null when absent. */
    static JSONObject loadJson(String name) {
        Object o = load(name);
        try {
            // The file holds the JSON as text. A non-string object or text that fails to parse is
            // caught and returned as null.
            return o == null ? null : new JSONObject((String) o);
        } catch (Exception e) {
            return null;
        }
    }
}
