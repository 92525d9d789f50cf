/*
 * Singleton for invite settings, join-user lists and audits, publishing travels, and posting to a
 * live. Most methods are a single POST with a stock reply shape. publishTravel also raises the
 * stored live count for type 0. publishLive can chain an image upload into a second PUBLISH
 * request, and the listener receives only one start callback and the final publish result.
 */
package cn.selvetra.travel.cotroller;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.ServiceInfo;
import cn.selvetra.travel.model.UploadFile;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.request.IRequestConst.RequestMethod;
import cn.yohoutils.StringUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PublishManager extends BaseManager {

    private static PublishManager mInstance;

    /**
     * Created lazily under the class lock.
     */
    public static synchronized PublishManager instance() {
        if (mInstance == null) {
            mInstance = new PublishManager();
        }
        return mInstance;
    }

    /** info = 二维码图片地址, message = 分享链接, status = 邀请状态 ("1" 开启) */
    public void getInviteInfo(String travelId, String sku, ContentListener<ResultInfo<String>> l) {
        post(RequestMethod.GET_INVITE_INFO, params("travel_id", travelId, "sku", sku), new Req<ResultInfo<String>>(l) {
            ResultInfo<String> parse(ServiceInfo info, JSONObject data) {
                // The fields are reused: share_url goes into message and qr_image into info.
                // Missing keys become empty strings.
                ResultInfo<String> r = result(data.optString("share_url"), data.optString("qr_image"));
                r.setStatus(data.optString("status"));
                return r;
            }
        });
    }

    public void setInviteStatus(String travelId, String sku, String status, ContentListener<String> l) {
        post(RequestMethod.SET_INVITE_STATUS, params("travel_id", travelId, "sku", sku, "status", status), msg(l));
    }

    public void getJoinUserList(String travelId, String sku, int page, ContentListener<ResultInfo<User>> l) {
        // The page is sent as decimal text.
        post(RequestMethod.GET_LIVE_USERLIST, params("travel_id", travelId, "sku", sku, "page",
                String.valueOf(page)), list(l, User.class));
    }

    /** status 1 同意, 0 拒绝 */
    public void auditApply(String travelId, String sku, String uid, int status,
                           ContentListener<ResultInfo<String>> l) {
        post(RequestMethod.APPLY_AUDIT, params("travel_id", travelId, "sku", sku, "user_id", uid, "status",
                String.valueOf(status)), message(l));
    }

    /** type 0 直播行程 (发布成功后直播数加一), 1 活动 */
    public void publishTravel(final int type, String name, String startTime, String endTime, String fee,
                              String desc, ContentListener<String> l) {
        post(RequestMethod.TRAVEL_PUBLISH, params("type", String.valueOf(type), "travel_name", name, "start_time",
                startTime, "end_time", endTime, "fee", fee, "desc", desc), new Req<String>(l) {
            String parse(ServiceInfo info, JSONObject data) {
                User user = ConfigManager.getUser();
                // This runs inside parse, so it happens on success before the listener's
                // onSuccess. Only type 0 with a stored user raises the count by one and re-saves
                // the user.
                if (type == 0 && user != null) {
                    ConfigManager.setLiveCount(ConfigManager.getLiveCount() + 1);
                    ConfigManager.setUser(user, null, false);
                }
                return info.getMsg();
            }
        });
    }

    /** info = 直播 (LivingInfo JSON), infoList = 直播内容 {"image","content","time"} */
    public void getLiveDetail(String travelId, String sku, ContentListener<ResultInfo<JSONObject>> l) {
        post(RequestMethod.GET_LIVE_DETAIL, params("travel_id", travelId, "sku", sku),
                new Req<ResultInfo<JSONObject>>(l) {
                    ResultInfo<JSONObject> parse(ServiceInfo info, JSONObject data) throws Exception {
                        // Builds the page from data.list as raw objects, then puts data.live into
                        // info, which is null if absent.
                        ResultInfo<JSONObject> r = toList(info, data, JSONObject.class);
                        r.setInfo(data.optJSONObject("live"));
                        return r;
                    }
                });
    }

    /** Uploads the image first (when given), then publishes it with the text to the live. */
    public void publishLive(final String travelId, final String sku, String imagePath, final String content,
                            ContentListener<String> l) {
        // With no image, the post is sent directly with the start callback enabled.
        if (StringUtil.isEmpty(imagePath)) {
            publish(travelId, sku, null, content, l, true);
            return;
        }
        List<UploadFile> files = new ArrayList<UploadFile>();
        files.add(new UploadFile("file", imagePath));
        // The file list makes send use UPLOAD. This request fires the listener's onPreExecute for
        // the whole chain.
        send(RequestMethod.UPLOAD_IMAGE, params(), files, new Req<String>(l) {
            String parse(ServiceInfo info, JSONObject data) {
                // A missing url becomes an empty string.
                return data.optString("url");
            }

            // Instead of reporting the URL, success starts the publish request with the same
            // listener and pre=false. An upload failure reaches the listener as an error, and no
            // publish is attempted.
            void done(String url) {
                publish(travelId, sku, url, content, mListener, false);
            }
        });
    }

    private void publish(String travelId, String sku, String image, String content, ContentListener<String> l,
                         boolean pre) {
        Req<String> req = msg(l);
        // The flag is set before post, so it is already in place when the request calls
        // onPreExecute.
        req.mPre = pre;
        // A null image is left out of the publish params.
        post(RequestMethod.PUBLISH, params("travel_id", travelId, "sku", sku, "image", image, "content", content),
                req);
    }
}
