/*
 * Keeps the app's shared static state: the logged-in user cached in mUser and mirrored to a
 * serialized file in the app's private files directory, the current city and last known location
 * in their own files, and a login timestamp in shared preferences. Reads go through getUser, which
 * loads the file on first use and drops a user lacking an id or session code; most edits load the
 * user, change one field and re-save it through setUser. setUser with isLogin also stamps the
 * login time and binds the push client id held in mGetuiClientID. Every file path depends on
 * SelvetraApplication.getContext() having been set already.
 */
package cn.selvetra.travel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.CityInfo;
import cn.selvetra.travel.model.LocalInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.Model.VersionBaseInfo;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import java.io.File;

public class ConfigManager {
    public static VersionBaseInfo versionInfo;
    /**
     * Last known location; written by the location listener and by getLocationInfo, used by
     * getCurCity as a fallback, and may be null.
     */
    public static LocalInfo mCurLocalInfo;
    public static ConnectionChangeReceiver.NETWORK_STATE NetState;
    public static String CUR_PROVINCE;
    public static final String OTHER_EMAIL = "otherEmail";
    public static final String OTHER_ID = "otherID";
    public static final String OTHER_MOBILE = "otherMobile";
    public static final String OTHER_NAME = "otherName";
    public static final String MOBILE = "mobile";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String REAL_NAME = "realName";
    public static final String SOURCE_TYPE = "source_type";
    /**
     * File names inside the private files directory, turned into full paths by getAppFilePath.
     */
    private static final String USER_INFO = "0930.bin";
    private static final String CITY_FILE = "city.bin";
    private static final String LOCAL_FILE = "local.bin";
    /**
     * Shared preferences file that holds LAST_LOGIN_TIME.
     */
    public static final String PREFS_CAT = "caTravel";
    private static final String LAST_LOGIN_TIME = "login_time";
    public static final String PREF_EMAIL = "umail";
    /**
     * Cached user; null means not loaded yet or no valid session, so accessors reload it through
     * getUser before use.
     */
    private static User mUser = null;
    /**
     * Evaluated once at class load, and ROOT and the folders below are built from it; with '/' as
     * separator ROOT is SDCARD_PATH + "/UTravel/".
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
    public static final String ROOT = SDCARD_PATH + File.separator + "UTravel" + File.separator;
    public static final String DATA_PATH = ROOT + "Data" + File.separator;
    public static final String IMG_PATH = ROOT + "Img" + File.separator;
    public static final String DOWNLOAD_PATH = ROOT + "Download" + File.separator;
    public static final String VIDEO_PATH = ROOT + "Video" + File.separator;
    /**
     * Holds whatever getCurCity or saveCurCity last read or wrote.
     */
    public static String CUR_CITY = null;
    public static boolean mIsDest = false;
    /**
     * Push client id set by the push receiver; setUser sends it to the server on login, and it
     * stays null until the receiver has run.
     */
    public static String mGetuiClientID = null;

    /**
     * Returns null when no valid user is stored.
     */
    public static String getUserID() {
        if (mUser == null) {
            mUser = getUser();
        }
        String uid = null;
        if (mUser != null) {
            uid = mUser.getId();
        }
        return uid;
    }

    /**
     * Once a user is cached the file is not read again, so file changes are only picked up after
     * mUser is cleared, as logout does.
     */
    public static User getUser() {
        if (mUser != null) {
            return mUser;
        }
        String file_userinfo = getAppFilePath(SelvetraApplication.getContext(), USER_INFO);
        // If FileToObject yields null, null is returned.
        mUser = (User) StorageUtil.FileToObject(file_userinfo);
        if (mUser != null) {
            String uid = mUser.getId();
            String sessioncode = mUser.getSessionCode();
            // A user needs both an id and a session code to count as logged in; this is how the
            // account-only record written by logout is rejected.
            if (StringUtil.isEmpty(uid) || StringUtil.isEmpty(sessioncode)) {
                mUser = null;
            }
        }
        return mUser;
    }

    /**
     * Always rereads the file, replacing any cached user. The account is read before the session
     * check, so after logout it still returns the kept account while mUser is cleared to null.
     */
    public static String getAccount(Context context) {
        String file_userinfo = getAppFilePath(SelvetraApplication.getContext(), USER_INFO);
        mUser = (User) StorageUtil.FileToObject(file_userinfo);
        String account = null;
        if (mUser != null) {
            String uid = mUser.getId();
            account = mUser.getAccount();
            String sessioncode = mUser.getSessionCode();
            if (StringUtil.isEmpty(uid) || StringUtil.isEmpty(sessioncode)) {
                mUser = null;
            }
        }
        return account;
    }

    public static void saveNewEmail(String email) {
        if (!StringUtil.isEmpty(email)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setMail(email);
                setUser(mUser, null, false);
            }
        }
    }

    /**
     * Changes only the cached user; the file keeps the old value until some later setUser call
     * writes it.
     */
    public static void setIsCaption(boolean isCaption) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setCaptain(isCaption);
        }
    }

    /**
     * Like setIsCaption, updates memory only; the count reaches the file only with the next
     * setUser.
     */
    public static void setCouponCount(int count) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setCouponCount(count);
        }
    }

    /**
     * Returns 0 when no valid user is stored.
     */
    public static int getCouponCount() {
        if (mUser == null) {
            mUser = getUser();
        }
        int count = 0;
        if (mUser != null) {
            count = mUser.getCouponCount();
        }
        return count;
    }

    /**
     * Memory-only, as with setCouponCount.
     */
    public static void setLiveCount(int count) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setLiveCount(count);
        }
    }

    public static int getLiveCount() {
        if (mUser == null) {
            mUser = getUser();
        }
        int count = 0;
        if (mUser != null) {
            count = mUser.getLiveCount();
        }
        return count;
    }

    public static void saveNewUserCity(String city) {
        if (!StringUtil.isEmpty(city)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setLocation(city);
                setUser(mUser, null, false);
            }
        }
    }

    public static void saveNewUserSex(String sex) {
        if (!StringUtil.isEmpty(sex)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setSex(sex);
                setUser(mUser, null, false);
            }
        }
    }

    public static void saveNewBirthday(String birth) {
        if (!StringUtil.isEmpty(birth)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                // Parses a date such as "2001-3-9" with pattern "yyyy-M-d" and stores it in
                // seconds rather than the milliseconds the parser returns.
                long mills = SelvetraPublicFunction.getMillisByStringTime("yyyy-M-d", birth) / 1000;
                mUser.setBirthDay(mills);
                setUser(mUser, null, false);
            }
        }
    }

    public static void saveNewNickname(Context context, String nickname) {
        if (!StringUtil.isEmpty(nickname)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setNickname(nickname);
                setUser(mUser, null, false);
            }
        }
    }

    public static void saveNewMobile(Context context, String mobile) {
        if (!StringUtil.isEmpty(mobile)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setMobile(mobile);
                setUser(mUser, null, false);
            }
        }
    }

    /**
     * Unlike the other setters there is no empty check, so an empty or null desc overwrites the
     * stored one.
     */
    public static void saveNewUserDesc(Context context, String desc) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            mUser.setDesc(desc);
            setUser(mUser, null, false);
        }
    }

    /**
     * The password is kept on the user object and serialized with it into the user file.
     */
    public static void saveNewPassword(Context context, String password) {
        if (!StringUtil.isEmpty(password)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setPassword(password);
                setUser(mUser, null, false);
            }
        }
    }

    /**
     * Rereads the city file on every call; if it holds no city, falls back to the city of the last
     * location, and returns null when neither exists.
     */
    public static String getCurCity() {
        String file_city = getAppFilePath(SelvetraApplication.getContext(), CITY_FILE);
        CUR_CITY = (String) StorageUtil.FileToObject(file_city);
        if (StringUtil.isEmpty(CUR_CITY) && mCurLocalInfo != null) {
            CityInfo info = mCurLocalInfo.getCityInfo();
            if (info != null) {
                CUR_CITY = info.getCityName();
            }
        }
        return CUR_CITY;
    }

    public static void saveCurCity(String cityname) {
        String file_city = getAppFilePath(SelvetraApplication.getContext(), CITY_FILE);
        CUR_CITY = cityname;
        StorageUtil.SerializeToFile(cityname, file_city);
    }

    public static void getCheckLastLogin(Context context) {
        // 604800000 ms is seven days: once at least that long has passed since the last login
        // stamp, the user is logged out.
        long INTERVAL_TIME = 604800000;
        SharedPreferences s = context.getSharedPreferences(PREFS_CAT, Context.MODE_PRIVATE);
        // With no stored stamp the default is the current time, so the difference is about zero
        // and no logout happens.
        long last_logintime = s.getLong(LAST_LOGIN_TIME, System.currentTimeMillis());
        long curTime = System.currentTimeMillis();
        if (curTime - last_logintime >= INTERVAL_TIME) {
            logout(context);
        }
    }

    /**
     * Replaces the stored user with a new one that keeps only the account, so getAccount can still
     * return it while getUser rejects it for lacking id and session code.
     */
    public static void logout(Context context) {
        if (mUser == null) {
            mUser = getUser();
        }
        if (mUser != null) {
            String account = mUser.getAccount();
            mUser = new User();
            mUser.setAccount(account);
            // Passing isLogin true here also refreshes the login stamp and rebinds the push client
            // id.
            setUser(mUser, null, true);
        }
        // Clearing the cache forces the next getUser to read the account-only file, which yields
        // null.
        mUser = null;
    }

    /**
     * A non-empty password overwrites the user's; a null or empty one keeps the stored password. A
     * null user is still passed to SerializeToFile and cached.
     */
    public static void setUser(User user, String password, boolean isLogin) {
        if (!(user == null || StringUtil.isEmpty(password))) {
            user.setPassword(password);
        }
        mUser = user;
        String file_userinfo = getAppFilePath(SelvetraApplication.getContext(), USER_INFO);
        StorageUtil.SerializeToFile(mUser, file_userinfo);
        if (isLogin) {
            // commit writes synchronously, so the stamp is stored before the bind request starts.
            SelvetraApplication.getContext().getSharedPreferences(PREFS_CAT, Context.MODE_PRIVATE).edit()
                    .putLong(LAST_LOGIN_TIME, System.currentTimeMillis()).commit();
            // The server's reply is ignored; success or error leaves local state unchanged.
            MainManager.instance().bindGetuiClientID(mGetuiClientID, new ContentListener<ResultInfo<String>>() {
                @Override
                public void onSuccess(ResultInfo<String> result) {
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                }
            });
        }
    }

    public static void saveUserAvatar(String avatar) {
        if (!StringUtil.isEmpty(avatar)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setAvatar(avatar);
                setUser(mUser, null, false);
            }
        }
    }

    public static void saveUserBgImg(String bgImgUrl) {
        if (!StringUtil.isEmpty(bgImgUrl)) {
            if (mUser == null) {
                mUser = getUser();
            }
            if (mUser != null) {
                mUser.setBgImgUrl(bgImgUrl);
                setUser(mUser, null, false);
            }
        }
    }

    /**
     * Builds a path under the external-storage Data folder; an empty name becomes "temp.bin", so
     * getFilePath("") gives DATA_PATH + "temp.bin".
     */
    public static String getFilePath(String name) {
        if (StringUtil.isEmpty(name)) {
            name = "temp.bin";
        }
        return DATA_PATH + name;
    }

    /**
     * Same fallback as getFilePath, but the path is inside the app's private files directory,
     * joined with '/'.
     */
    public static String getAppFilePath(Context mContext, String name) {
        if (StringUtil.isEmpty(name)) {
            name = "temp.bin";
        }
        String path = mContext.getFilesDir().getPath();
        return path + "/" + name;
    }

    /**
     * Does nothing when no location is known, so the file keeps its previous contents.
     */
    public static void saveLocationInfo() {
        if (mCurLocalInfo != null) {
            String file_loc = getAppFilePath(SelvetraApplication.getContext(), LOCAL_FILE);
            StorageUtil.SerializeToFile(mCurLocalInfo, file_loc);
        }
    }

    /**
     * Replaces mCurLocalInfo with the file contents, which may be null if nothing was saved.
     */
    public static void getLocationInfo() {
        String file_loc = getAppFilePath(SelvetraApplication.getContext(), LOCAL_FILE);
        mCurLocalInfo = (LocalInfo) StorageUtil.FileToObject(file_loc);
    }
}
