/*
 * Holds the shared names, codes, service settings and storage paths used across the app, with no
 * behaviour of its own. The nested Key and MapKey interfaces hold string names for passing values
 * between components and maps. The nested classes group payment codes and upload file types. The
 * storage paths are built once, when the class is first loaded, from the external storage
 * directory, so they do not follow later storage changes.
 */
package cn.selvetra.travel.core;

import android.os.Environment;

import java.io.File;

public final class Constants {

    /**
     * The private constructor, together with the final class, keeps the class from being
     * instantiated, so it only serves as a holder of static values.
     */
    private Constants() {
    }

    /**
     * Fields in an interface are implicitly public static final. Key and MapKey both define
     * USER_ID, with the values "user_id" and "UserID", so the writer and the reader of a value
     * must use the same namespace or the lookup will miss.
     */
    public interface Key {

        String USER_ID = "user_id";

        String FOLLOWER_ID = "followerId";
        String FOLLOWING_ID = "followingId";

        String MSG_CONTENT = "msg_content";

        String USER_NICK_NAME = "name";

        String ORDER_TYPE = "order_tyle";

        String ORDER_AMOUNT = "order_amount";

        String ORDER_CODE = "order_code";

        String AREA_ID = "area_id";

        String AREA_NAME = "area_name";

        String FRAGMENT_ID = "fragmentId";

        String VIEW_COMMENT = "viewComment";

        String ADDRESS_INFO = "addressInfo";

        String IS_NEW_GUIDE = "isNewGuide";

        String COMMENT_ID = "commentId";

        String YOHOBUYACCOUNT = "yohobuyAccount";

        String MFRAGMENTTYPE = "mFragmentType";

        String MFRAGMENTCONTENT = "mFragmentContent";

        String USER_INFO = "USERINFO";

        String FIRST_ADD_SHOW = "firstaddshow";

        String FIRST_ZINE_SHOW = "firstzineshow";

        String MINE_ID = "mineId";
    }

    /**
     * Holds names for entries in maps and parameter sets, kept apart from Key because several of
     * the same names map to different strings.
     */
    public interface MapKey {

        String INFO_LIST = "infolist";

        String INDEX = "index";

        String CONTACT_NAME = "ContactName";

        String NAME = "name";

        String MOBILE = "mobile";

        String IS_CAPTAIN = "isCaptain";

        String IS_SELECT = "isSelect";

        String END_TIME = "endTime";

        String LIST = "list";

        String SKU = "sku";

        String DISCOUNT = "Discount";

        String ORIGINAL = "Original";

        String AMOUNT = "amount";

        String ORDER_CODE = "orderCode";

        String START_TIME = "startTime";

        String JSON = "json";

        String FROM = "from";

        String USER_ID = "UserID";

        String USER_INFO = "UserInfo";

        String TRAVEL_ID = "travelID";

        String LIVE_INFO = "liveInfo";

        String PHOTO_MODE = "photoMode";

        String VIDEO_PATH = "videoPath";

        String IMAGE_PATH = "imagePath";

        String SHORTCUT_IMAGE_PATH = "scImagePath";

        String IS_SHORTCUT_PUBLISH = "isScPublish";

        String TRAVEL_INFO = "travelInfo";

        String LIVE_ITEM_INFO = "liveItemInfo";

        String FIRST_SHOW = "firstShow";

        String USER_NICKNAME = "nickname";

        String CONTENT = "content";

        String TYPE = "type";

        String LOGIN_TYPE = "loginType";

        String FLAG_FILE = "showFlag";

        String ORDER_INFO = "orderInfo";

        String LIVE_ID = "liveid";

        String ID = "id";
    }

    /**
     * Payment channel codes, with NONE as 0.
     */
    public static final class PAY_TYPE {

        public static final int NONE      = 0;
        public static final int WECHAT    = 1;
        public static final int ALIPAY    = 2;
    }

    /**
     * Codes 0 to 3 that record which screen started a payment.
     */
    public static final class PAY_FROM {

        public static final int FROM_CAPTAIN = 0;
        public static final int FROM_ORDER_COMMIT = 1;
        public static final int FROM_ORDER_LIST = 2;
        public static final int FROM_ORDER_DETAIL = 3;

    }

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * Scope names are joined with commas and no spaces into one string. The compiler folds the
     * concatenation into a single constant.
     */
    public static final String SCOPE
            = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * The three RESOLUTION constants pair by name with the RESOLUTION_*_VALUE indices 0 to 2
     * below. No code here links a size to its index.
     */
    public static final int RESOLUTION_LOW          = 180;
    public static final int RESOLUTION_MEDIUM       = 500;
    public static final int RESOLUTION_HIGH         = 1300;

    public static final int RESOLUTION_LOW_VALUE    = 0;
    public static final int RESOLUTION_MEDIUM_VALUE = 1;
    public static final int RESOLUTION_HIGH_VALUE   = 2;

    public static final String QQ_APPID = "YOUR_QQ_APPID";

    public static final String QQ_APPKEY = "YOUR_QQ_APPKEY";

    public static final String SERCET_KEY = "YOUR_SECRET_KEY";


    /** 百度开发者appkey */
    public static final String BAIDU_APK_KEY = "YOUR_BAIDU_API_KEY";

    /** 百度开发者SecretKey */
    public static final String BAIDU_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";

    /** 微信App ID */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";

    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /** 起始视频文件名 */
    public static final String FILE_START_NAME = "VMS_";

    public static final String DCIM_FOLDER = "/DCIM";

    /** 相机文件名 */
    public static final String CAMERA_FOLDER = "/video";
    /**
     * The path is evaluated once, during class initialization. For a storage root of
     * /storage/emulated/0, it becomes /storage/emulated/0/DCIM/video.
     */
    public static final String CAMERA_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + DCIM_FOLDER + CAMERA_FOLDER;

    public static final String TEMP_FOLDER = "/Temp";
    /**
     * Appends /Temp to the same parts as CAMERA_FOLDER_PATH, so it always lies inside that folder,
     * for example /storage/emulated/0/DCIM/video/Temp.
     */
    public static final String TEMP_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + DCIM_FOLDER + CAMERA_FOLDER + TEMP_FOLDER;

    /** 视频文件扩展名 */
    public static final String VIDEO_EXTENSION = ".mp4";

    /** 图片文件扩展名 */
    public static final String IMAGE_EXTENSION = ".jpg";

    /** 视频内容URI */
    public static final String VIDEO_CONTENT_URI = "content://media/external/video/media";

    public static final String FRAMEINFO = "FrameInfo";

    public static final String TAG_SAVE_FRAME = "saveFrame";

    public static final String KEY_DELETE_FOLDER_FROM_SDCARD = "deleteFolderFromSDCard";

    /**
     * The category and action below are used together to match the frame-saving broadcast intent.
     */
    public static final String RECEIVER_CATEGORY_SAVE_FRAME = "com.javacv.recorder";

    public static final String RECEIVER_ACTION_SAVE_FRAME = "com.javacv.recorder.intent.action.SAVE_FRAME";

    public static final String METADATA_REQUEST_BUNDLE_TAG = "requestMetaData";

    public static final int REQUEST_CODE = 1;

    /**
     * These are the request and result code pair for the frame history screen.
     */
    public static final int REQUESTCODE_FRAME_HISTORY = 100;

    public static final int RESULTCODE_FRAME_HISTORY = 200;

    /**
     * These names are static but not final, so they are not compile-time constants. Any assignment
     * to them changes the value seen by every reader.
     */
    public static String PRODUCT_ID = "ProductID";

    public static String PRODUCT_ERP_ID = "ProductErpID";

    public static String PRODUCT_INFO = "ProductInfo";

    public static String HELP_TITLE = "helpTitle";

    public static String HELP_URL = "helpUrl";

    public static String CATEGORY_ID = "categoryId";

    public static String CATEGORY_NAME = "categoryName";

    public static String BRAND_ID = "brandId";

    public static String BRAND_NAME = "brandName";

    public static String ISBRAND = "isbrand";

    public static String FAVORITE_ID = "favoriteId";

    public static String TYPE = "type";

    public static String PROMTION_ID = "PromotionID";

    public static String PROMTION_TYPE = "PromotionType";

    public static String FROMFLAG = "fromFlag";

    public static String COLORNAME = "colorName";

    public static String SIZENAME = "sizeName";

    public static String GOODSNUM = "goodsNum";

    public static String FIRST_SHOW_FILE = "firstShow";

    /**
     * Static fields are initialized in textual order. This root is set before the two data file
     * paths below that are built from it.
     */
    public static final String SDCARD_ROOT=Environment.getExternalStorageDirectory() + File.separator + "YOHO" + File.separator + "YohoE!";

    public static String GUIDE = "guide";

    /**
     * Resolves to a file named stick_topic.data directly under SDCARD_ROOT.
     */
    public static final String STICKTOPICDATA=SDCARD_ROOT + File.separator + "stick_topic.data";

    public static final String CUSTOMTOPICDATA=SDCARD_ROOT + File.separator + "custom_topic.data";

    /**
     * Type names for uploaded or stored files.
     */
    public static final class FILE_TYPE {

        /** 头像 */
        public static final String FILE_TYPE_AVATAR_IMAGE = "avatar";

        /** 头像图片 */
        public static final String FILE_TYPE_HEAD_IMAGE = "headimg";

        /** 视频 */
        public static final String FILE_TYPE_VIDEO = "video";

        /** 默认图片 */
        public static final String FILE_TYPE_DEFAULT_IMG = "image";

        /** 图文直播 */
        public static final String FILE_TYPE_LIVE_IMAGE = "liveimg";

        public static final String FILE_TYPE_VOICE = "voice";
    }

}
