package cn.selvetra.travel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A manager's reply: one object (info) and/or a page of a list; the list is never null and
 * can be added to by the screens.
 */
public class ResultInfo<T> {
    private T mInfo;
    private ArrayList<T> mInfoList = new ArrayList<T>();
    private int mTotalPage;
    private String mMessage;
    private String mStatus;

    public T getInfo() { return mInfo; }
    public void setInfo(T info) { mInfo = info; }
    public List<T> getInfoList() { return mInfoList; }
    public void setInfoList(List<T> infoList) {
        mInfoList = infoList == null ? new ArrayList<T>() : new ArrayList<T>(infoList);
    }
    public int getTotalPage() { return mTotalPage; }
    public void setTotalPage(int totalPage) { mTotalPage = totalPage; }
    public String getMessage() { return mMessage; }
    public void setMessage(String message) { mMessage = message; }
    public String getStatus() { return mStatus; }
    public void setStatus(String status) { mStatus = status; }
}
