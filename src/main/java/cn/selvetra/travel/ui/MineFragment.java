/*
 * Builds the "mine" panel, made of four tappable rows and a coupon count label. The coupon and
 * people rows check ConfigManager.getUser first and send logged-out users to the login screen with
 * a push-up animation, while the live and published-travel rows open their lists directly. Rows
 * that open lists put their arguments, such as the user ID and list type, into
 * SelvetraApplication.mHashMap just before starting the activity. The coupon count is read once,
 * when the view is created.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;

import com.umeng.analytics.MobclickAgent;

public class MineFragment extends Fragment {

    private LinearLayout vCouponLayout;
    private LinearLayout vPeopleLayout;
    private TextView vCouponCount;
    private LinearLayout vLiveLayout;
    private LinearLayout vMyPublishTravelLayout;

    /**
     * Returns a fresh fragment with no arguments bundle; everything it shows comes from
     * ConfigManager when the view is built.
     */
    public static MineFragment newInstance() {
        MineFragment newFragment = new MineFragment();
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.mine_fragment, container, false);
        vCouponLayout = (LinearLayout) parentView.findViewById(R.id.coupon_layout);
        vPeopleLayout = (LinearLayout) parentView.findViewById(R.id.people_layout);
        vCouponCount = (TextView) parentView.findViewById(R.id.couponCount);
        vLiveLayout = (LinearLayout) parentView.findViewById(R.id.live_layout);
        vMyPublishTravelLayout = (LinearLayout) parentView.findViewById(R.id.publish_travel_layout);
        vCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user means logged out; only the else branch reaches the coupon list.
                if (ConfigManager.getUser() == null) {
                    Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                } else {
                    Intent intent = new Intent(getActivity(), CouponListActivity.class);
                    // Arguments travel through the shared SelvetraApplication.mHashMap, not intent
                    // extras. They must be put in before startActivity so the target can read
                    // them.
                    SelvetraApplication.mHashMap.put("type", CouponListActivity.TYPE_SHOW);
                    startActivity(intent);
                }
            }
        });

        vPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigManager.getUser() == null) {
                    Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                    // Only the logged-out path of this row is reported to analytics.
                    MobclickAgent.onEvent(getActivity(), "MyLoginClick");
                } else {
                    Intent intent = new Intent(getActivity(), PeopleListActivity.class);
                    startActivity(intent);
                }
            }
        });

        vLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no login check here: UserID is stored from ConfigManager.getUserID
                // whatever the login state.
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                SelvetraApplication.mHashMap.put("UserID", ConfigManager.getUserID());
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "MyLiveClick");
            }
        });

        vMyPublishTravelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimpleTravelListActivity.class);
                // listType is set to the publish constant of SimpleTravelListActivity alongside
                // the user ID.
                SelvetraApplication.mHashMap.put("listType", SimpleTravelListActivity.TRAVEL_LISTTYPE_PUBLISH);
                SelvetraApplication.mHashMap.put("UserID", ConfigManager.getUserID());
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "MyPubClick");
            }
        });
        // The count is shown with the suffix 张, so a count of 3 reads 3张. It is set only here,
        // when the view is created.
        vCouponCount.setText(ConfigManager.getCouponCount() + "张");

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
