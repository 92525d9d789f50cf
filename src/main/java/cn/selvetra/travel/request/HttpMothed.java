package cn.selvetra.travel.request;

public enum HttpMothed {
    GET, POST, DOWNLOAD, UPLOAD
}
