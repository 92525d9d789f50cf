package cn.selvetra.travel.model;

/**
 * The parsed server envelope handed to IRequestListener.onSuccess; data is a JSONObject,
 * a JSONArray or (for external links) the raw text.
 */
public class ServiceInfo {
    private String mCode;
    private String mMsg;
    private String mStatus;
    private Object mDataResponse;

    public void setCode(String code) { mCode = code; }
    public String getMsg() { return mMsg; }
    public void setMsg(String msg) { mMsg = msg; }
    public void setStatus(String status) { mStatus = status; }
    public Object getDataResponse() { return mDataResponse; }
    public void setDataResponse(Object dataResponse) { mDataResponse = dataResponse; }
}
