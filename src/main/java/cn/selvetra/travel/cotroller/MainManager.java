/*
 * Singleton for general content requests and the local caches behind them. getInitData stores the
 * init reply as JSON text, and the init-backed getters re-read it. getIndexInfo stores the home
 * index, and live lists and recent search keywords are stored as serialized lists. Each network
 * method builds params (null values drop out) and picks one of the BaseManager reply shapes. The
 * init-backed getters return empty lists, null or false until a getInitData call has succeeded.
 */
package cn.selvetra.travel.cotroller;

import cn.selvetra.travel.model.AlbumInfo;
import cn.selvetra.travel.model.BannerInfo;
import cn.selvetra.travel.model.CityInfo;
import cn.selvetra.travel.model.ContactInfo;
import cn.selvetra.travel.model.CouponInfo;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.MsgInfo;
import cn.selvetra.travel.model.OrderInfo;
import cn.selvetra.travel.model.PayDataInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.SearchResultInfo;
import cn.selvetra.travel.model.ServiceInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.request.IRequestConst.RequestMethod;
import cn.yohoutils.StringUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainManager extends BaseManager {

    /**
     * Holds the data object of the last successful SYS_INIT reply as text.
     */
    private static final String INIT_FILE = "init.bin";
    /**
     * Holds the last home index reply as text, which getIndexInfoFromLocal reads back.
     */
    private static final String INDEX_FILE = "index.bin";
    /**
     * A serialized list of used search keywords, newest first.
     */
    private static final String KEYWORD_FILE = "keywords.bin";

    private static MainManager mInstance;

    /**
     * Created lazily; synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized MainManager instance() {
        if (mInstance == null) {
            mInstance = new MainManager();
        }
        return mInstance;
    }

    /**
     * Page numbers are sent to the server as decimal text.
     */
    private static String page(int page) {
        return String.valueOf(page);
    }

    /************************************ 本地缓存 ************************************/

    /** The cached common/init array under key as a fresh list (strings or c objects). */
    private <T> List<T> initList(String key, Class<T> c) {
        // The file is re-read and re-parsed on every call, so each getter gets a fresh list built
        // from the newest saved init data.
        JSONObject init = loadJson(INIT_FILE);
        try {
            return items(init == null ? null : init.optJSONArray(key), c);
        } catch (Exception e) {
            // If any element fails, for example when a model constructor throws, the result is an
            // empty list rather than a partial one.
            return new ArrayList<T>();
        }
    }

    public BannerInfo getStartInfo() {
        JSONObject init = loadJson(INIT_FILE);
        // Returns null when there is no cached init data or it has no start_banner object.
        JSONObject jo = init == null ? null : init.optJSONObject("start_banner");
        return jo == null ? null : new BannerInfo(jo);
    }

    public List<String> getTravelTypeList() {
        return initList("travel_types", String.class);
    }

    public List<String> getHotKeywords() {
        return initList("hot_keywords", String.class);
    }

    public List<BannerInfo> getSearchRecomms() {
        return initList("search_recomms", BannerInfo.class);
    }

    public List<CityInfo> getCityList() {
        return initList("cities", CityInfo.class);
    }

    public boolean isOrderOpen() {
        JSONObject init = loadJson(INIT_FILE);
        // Defaults to false when there is no cached init data or the flag is missing.
        return init != null && init.optBoolean("order_open");
    }

    public ResultInfo<JSONObject> getIndexInfoFromLocal() {
        JSONObject jo = loadJson(INDEX_FILE);
        // Null means no index is cached. Otherwise the cached object is wrapped with a null
        // message.
        return jo == null ? null : result(null, jo);
    }

    @SuppressWarnings("unchecked")
    public List<LivingInfo> getLiveList(String userId) {
        // Each user has their own file named from the id, so user 42 reads live_42.bin. The loaded
        // object is cast without a check.
        return (List<LivingInfo>) load("live_" + userId + ".bin");
    }

    public void savetLiveList(String userId, List<LivingInfo> list) {
        // The list is saved as a copied ArrayList, which is Serializable whatever list type was
        // passed in. Later changes to the caller's list do not affect the saved copy.
        save(list == null ? null : new ArrayList<LivingInfo>(list), "live_" + userId + ".bin");
    }

    @SuppressWarnings("unchecked")
    public List<String> getUsedKeywordList() {
        return (List<String>) load(KEYWORD_FILE);
    }

    public void addUsedKeyword(String keyword) {
        List<String> list = getUsedKeywordList();
        if (list == null) {
            list = new ArrayList<String>();
        }
        // Removing before inserting at the front moves a repeated keyword to the top instead of
        // duplicating it: [b, a] plus a gives [a, b]. The list is never trimmed.
        list.remove(keyword);
        list.add(0, keyword);
        save(list, KEYWORD_FILE);
    }

    public void removeKeyword(String keyword) {
        List<String> list = getUsedKeywordList();
        // The file is written only when the keyword was actually present.
        if (list != null && list.remove(keyword)) {
            save(list, KEYWORD_FILE);
        }
    }

    /************************************ 网络请求 ************************************/

    public void bindGetuiClientID(String clientId, ContentListener<ResultInfo<String>> l) {
        // The reply carries only the envelope message.
        post(RequestMethod.BIND_CLIENT, params("client_id", clientId), message(l));
    }

    public void getInitData(ContentListener<String> l) {
        // The data object is saved before parse returns, so the init getters already reflect this
        // reply when onSuccess fires.
        post(RequestMethod.SYS_INIT, params(), new Req<String>(l) {
            String parse(ServiceInfo info, JSONObject data) {
                String json = data.toString();
                save(json, INIT_FILE);
                return json;
            }
        });
    }

    public void getIndexInfo(ContentListener<ResultInfo<JSONObject>> l) {
        post(RequestMethod.GET_INDEX_INDO, params(), new Req<ResultInfo<JSONObject>>(l) {
            ResultInfo<JSONObject> parse(ServiceInfo info, JSONObject data) {
                // Saved as text first, so a later getIndexInfoFromLocal returns this same object.
                save(data.toString(), INDEX_FILE);
                return result(info.getMsg(), data);
            }
        });
    }

    public void getTravelList(String travelType, List<String> timeList, int page,
                              ContentListener<ResultInfo<TravelInfo>> l) {
        // A null or empty time list drops the time field. Otherwise the times are comma-joined, so
        // [a, b] is sent as time=a,b.
        post(RequestMethod.SEARCH_TRAVEL, params("travel_type", travelType, "time", join(timeList),
                "page", page(page)), list(l, TravelInfo.class));
    }

    /** listType 0 收藏, 1 参加, 2 发布 */
    public void getSimpleTravelList(int listType, String userId, int page,
                                    ContentListener<ResultInfo<TravelInfo>> l) {
        // Any listType other than 0 or 1 gets the published list.
        String method = listType == 0 ? RequestMethod.GET_FAV_TRAVEL
                : listType == 1 ? RequestMethod.GET_JOIN_TRAVEL : RequestMethod.GET_PUBLISH_TRAVEL;
        post(method, params("user_id", userId, "page", page(page)), list(l, TravelInfo.class));
    }

    /** type "user"/"live"/"activity", null = all */
    public void search(String type, String keyword, int page, ContentListener<SearchResultInfo> l) {
        // A null type is left out of the request.
        post(RequestMethod.SEARCH, params("type", type, "keyword", keyword, "page", page(page)),
                one(l, SearchResultInfo.class));
    }

    public void getCaptainList(List<String> cityList, boolean isHistory, int page,
                               ContentListener<ResultInfo<User>> l) {
        // isHistory is sent as "1" or "0".
        post(RequestMethod.SEARCH_CAPTAIN, params("city", join(cityList), "is_history", isHistory ? "1" : "0",
                "page", page(page)), list(l, User.class));
    }

    public void getLiveList(List<String> cityList, String userId, int page,
                            ContentListener<ResultInfo<LivingInfo>> l) {
        // When StringUtil.isEmpty(userId) holds, the all-lives method is used and user_id is
        // dropped through its null value.
        boolean isUser = !StringUtil.isEmpty(userId);
        post(isUser ? RequestMethod.GET_USER_LIVE : RequestMethod.GET_ALL_LIVE, params("user_id",
                isUser ? userId : null, "city", join(cityList), "page", page(page)), list(l, LivingInfo.class));
    }

    public void getAlbumList(String userId, int page, ContentListener<ResultInfo<AlbumInfo>> l) {
        post(RequestMethod.GET_ALBUM_LIST, params("user_id", userId, "page", page(page)), list(l, AlbumInfo.class));
    }

    public void getPhotoList(String albumId, int page, ContentListener<ResultInfo<String>> l) {
        // Photos arrive as plain strings, not model objects.
        post(RequestMethod.GET_PHOTO_LIST, params("album_id", albumId, "page", page(page)), list(l, String.class));
    }

    public void getMsgList(int page, ContentListener<ResultInfo<MsgInfo>> l) {
        post(RequestMethod.GET_MSG_LIST, params("page", page(page)), list(l, MsgInfo.class));
    }

    public void getCouponList(int page, String orderCode, ContentListener<ResultInfo<CouponInfo>> l) {
        // order_id is optional, and a null orderCode leaves it out.
        post(RequestMethod.GET_COUPON_LIST, params("page", page(page), "order_id", orderCode),
                list(l, CouponInfo.class));
    }

    public void addCoupon(String couponCode, ContentListener<ResultInfo<CouponInfo>> l) {
        // The added coupon is parsed from the data object and returned as info.
        post(RequestMethod.ADD_COUPON, params("coupon_code", couponCode), info(l, CouponInfo.class));
    }

    /** couponId "-1" drops the coupon; couponCode and couponId null = best deduction */
    public void useCoupon(String couponCode, String couponId, String amount, String orderCode,
                          ContentListener<JSONObject> l) {
        // The reply's data object is handed over as a raw JSONObject, and null arguments are left
        // out.
        post(RequestMethod.USE_COUPON, params("coupon_code", couponCode, "coupon_id", couponId, "amount", amount,
                "order_id", orderCode), one(l, JSONObject.class));
    }

    public void feedback(String content, ContentListener<String> l) {
        post(RequestMethod.FEEDBACK, params("content", content), msg(l));
    }

    /** type "0" 注册, "1" 绑定手机, "2" 重置密码 */
    public void getAuthCode(String mobile, String type, ContentListener<ResultInfo<String>> l) {
        post(RequestMethod.GET_AUTH_CODE, params("mobile", mobile, "type", type), message(l));
    }

    public void getQRInfo(String text, ContentListener<JSONObject> l) {
        post(RequestMethod.QR_INFO, params("text", text), one(l, JSONObject.class));
    }

    public void getTravelDetail(String travelId, ContentListener<TravelInfo> l) {
        post(RequestMethod.GET_TRAVEL_DETAIL, params("travel_id", travelId), one(l, TravelInfo.class));
    }

    public void favTravel(String travelId, boolean fav, ContentListener<String> l) {
        // The favourite flag is sent as "1" or "0".
        post(RequestMethod.FAV_TRAVEL, params("travel_id", travelId, "fav", fav ? "1" : "0"), msg(l));
    }

    public void publishEvaluation(String orderId, float score, String content, ContentListener<String> l) {
        // The score is sent as float text, so 4.5f becomes "4.5".
        post(RequestMethod.EVALUATIN_PUBLISH, params("order_id", orderId, "score", String.valueOf(score),
                "content", content), msg(l));
    }

    /************************************ 订单 ************************************/

    public void getOrderList(int page, ContentListener<ResultInfo<OrderInfo>> l) {
        post(RequestMethod.GET_ORDER_LIST, params("page", page(page)), list(l, OrderInfo.class));
    }

    public void orderCancel(String orderId, ContentListener<ResultInfo<OrderInfo>> l) {
        post(RequestMethod.CANCEL_ORDER, params("order_id", orderId), info(l, OrderInfo.class));
    }

    public void getOrderDetail(String orderCode, ContentListener<ResultInfo<OrderInfo>> l) {
        // orderCode is sent under the order_id key.
        post(RequestMethod.GET_ORDER_DETAIL, params("order_id", orderCode), info(l, OrderInfo.class));
    }

    public void getWechatPayInfo(String orderCode, ContentListener<ResultInfo<PayDataInfo>> l) {
        // Fetches the order's payment data through ORDER_UNIFIED and parses it into a PayDataInfo.
        post(RequestMethod.ORDER_UNIFIED, params("order_id", orderCode), info(l, PayDataInfo.class));
    }

    public void getOrderShareInfo(String orderCode, ContentListener<JSONObject> l) {
        post(RequestMethod.GET_ORDER_SHARE, params("order_id", orderCode), one(l, JSONObject.class));
    }

    public void confirmOrder(String orderCode, ContentListener<ServiceInfo> l) {
        // service() hands back the whole ServiceInfo, with its data set to the object payload or
        // {}.
        post(RequestMethod.CONFIRM_ORDER, params("order_id", orderCode), service(l));
    }

    public void finishOrder(String orderCode, String couponId, ContentListener<ServiceInfo> l) {
        post(RequestMethod.FINISH_ORDER, params("order_id", orderCode, "coupon_id", couponId), service(l));
    }

    public void captainBooking(String captainUserId, String amount, String mobile, String content,
                               String couponId, ContentListener<ServiceInfo> l) {
        post(RequestMethod.BOOKING, params("captain_id", captainUserId, "amount", amount, "mobile", mobile,
                "content", content, "coupon_id", couponId), service(l));
    }

    public void takeOrder(String travelId, String skuId, String contactName, String contactMobile, int personNum,
                          List<ContactInfo> signUpList, String remark, String couponId,
                          ContentListener<ServiceInfo> l) {
        // Only the contact ids are sent, comma-joined as sign_up. A null or empty sign-up list
        // leaves sign_up out.
        List<String> ids = new ArrayList<String>();
        if (signUpList != null) {
            for (ContactInfo info : signUpList) {
                ids.add(info.getId());
            }
        }
        post(RequestMethod.TAKE_ORDER, params("travel_id", travelId, "sku_id", skuId, "contact_name", contactName,
                "contact_mobile", contactMobile, "person_num", String.valueOf(personNum), "sign_up", join(ids),
                "remark", remark, "coupon_id", couponId), service(l));
    }
}
