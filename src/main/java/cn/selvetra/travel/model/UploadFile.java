package cn.selvetra.travel.model;

/**
 * One file of a multipart upload: the form field name and the local file path.
 */
public class UploadFile {
    private String mName;
    private String mPath;

    public UploadFile(String name, String path) {
        mName = name;
        mPath = path;
    }

    public String getName() { return mName; }
    public String getPath() { return mPath; }
}
