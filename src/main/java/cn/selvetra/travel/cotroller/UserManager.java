/*
 * Singleton for account and profile requests. Login, register, password reset and profile fetch
 * each parse the data object into a User. Profile and mobile updates return only the server
 * message, and contacts come back as a list or as the single saved ContactInfo. Any of these calls
 * adds uid and session_code when a user is already stored.
 */
package cn.selvetra.travel.cotroller;

import cn.selvetra.travel.model.ContactInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.request.IRequestConst.RequestMethod;

public class UserManager extends BaseManager {

    private static UserManager mInstance;

    public static synchronized UserManager instance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /** The reply is the full User; the screen saves it with ConfigManager.setUser. */
    public void login(String account, String password, ContentListener<User> l) {
        post(RequestMethod.LOGIN, params("account", account, "password", password), one(l, User.class));
    }

    public void register(String mobile, String authCode, String password, ContentListener<User> l) {
        post(RequestMethod.REGISTER, params("mobile", mobile, "auth_code", authCode, "password", password),
                one(l, User.class));
    }

    public void resetPwd(String mobile, String password, String authCode, ContentListener<User> l) {
        // The parameter order differs from register: password comes before authCode here.
        post(RequestMethod.RESET_PWD, params("mobile", mobile, "password", password, "auth_code", authCode),
                one(l, User.class));
    }

    public void getUserInfo(String userId, ContentListener<User> l) {
        post(RequestMethod.GET_USER_INFO, params("user_id", userId), one(l, User.class));
    }

    /** Only the non-null fields are sent. */
    public void updateUserInfo(String nickname, String sex, String birthday, String city, String desc,
                               ContentListener<String> l) {
        post(RequestMethod.UPDATE_USERINFO, params("nickname", nickname, "sex", sex, "birthday", birthday,
                "city", city, "desc", desc), msg(l));
    }

    public void updateUserMobile(String mobile, String authCode, ContentListener<String> l) {
        post(RequestMethod.UPDATE_USERMOBILE, params("mobile", mobile, "auth_code", authCode), msg(l));
    }

    public void getContactList(ContentListener<ResultInfo<ContactInfo>> l) {
        // Sends no params apart from the session fields.
        post(RequestMethod.GET_CONTACT_LIST, params(), list(l, ContactInfo.class));
    }

    public void setContact(String name, String mobile, ContentListener<ContactInfo> l) {
        // The reply's data object is parsed into the saved contact.
        post(RequestMethod.SET_CONTACT, params("name", name, "mobile", mobile), one(l, ContactInfo.class));
    }
}
