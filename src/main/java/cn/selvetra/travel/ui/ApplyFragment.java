/*
 * Lists the users who asked to join a live session and lets the host accept or refuse each one.
 * onCreateView takes the session from the shared map, or closes the activity if it is missing, and
 * loads the join requests. Tapping accept or refuse records the decision in mAuditMap, sends it
 * through auditApply and updates the row at once. bindView reads mAuditMap, so a recycled row
 * shows its own user's state. A failed audit removes the entry and rebinds, which brings the
 * buttons back.
 */
package cn.selvetra.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.PublishManager;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.SystemUtil;

import java.util.HashMap;
import java.util.List;

public class ApplyFragment extends BaseFragment {
	
	private ListView vList = null;
	private List<User> mInfoList = null;
	private ApplyListAdapter mAdapter = null;
	/**
	 * The session whose travel id and sku identify the requests. It must be set before getUserList
	 * or auditApply runs.
	 */
	private LivingInfo mLiveInfo = null;
	// Decision per user id (1 accepted, 0 refused) while its row is shown, so a recycled row
	// shows its own user's state.
	private HashMap<String, Integer> mAuditMap = new HashMap<String, Integer>();
	
	public static ApplyFragment newInstance() {
        ApplyFragment newFragment = new ApplyFragment();
        return newFragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View parentView = inflater.inflate(R.layout.activity_list, container, false);
		vList = (ListView) parentView.findViewById(R.id.live_list);
		mAdapter = new ApplyListAdapter(getActivity(), null);
		vList.setAdapter(mAdapter);
		
		// The entry is removed after it is read, so it is handed over only once.
		if (SelvetraApplication.mHashMap.containsKey("liveInfo")) {
			mLiveInfo = (LivingInfo) SelvetraApplication.mHashMap.get("liveInfo");
			SelvetraApplication.mHashMap.remove("liveInfo");
		}
		// Without a session nothing can be requested, so the activity closes. The inflated view is
		// still returned because onCreateView must return one.
		if (mLiveInfo == null) {
			Toast.makeText(getActivity(), "缺少直播信息", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return parentView;
		}
		getUserList();
		return parentView;
	}
	
	
	private void getUserList(){
		// Called once from onCreateView. A non-null result replaces the adapter's data in full,
		// and a null one leaves the list as it was.
		PublishManager.instance().getJoinUserList(mLiveInfo.getTravelID(), mLiveInfo.getSku(), 1, new ContentListener<ResultInfo<User>>() {
			@Override
			public void onSuccess(ResultInfo<User> result) {
				if (result != null) {
					mInfoList = result.getInfoList();
					mAdapter.setDataSource(mInfoList);
				}
			}

			@Override
			public void onError(String code, String msg) {
				UIUtil.showShortMessage(msg);
			}
			
			@Override
			public void onPreExecute() {
			}
		});
	}
	
	/**
	 * The call sites pass status 1 to accept and 0 to refuse. Success only shows the server
	 * message; the list is not reloaded. A failure gives the row its buttons back.
	 */
	private void auditApply(final String uid,int status){
		PublishManager.instance().auditApply(mLiveInfo.getTravelID(), mLiveInfo.getSku(), uid,status, new ContentListener<ResultInfo<String>>() {
			@Override
			public void onSuccess(ResultInfo<String> result) {
				if (result != null) {
					UIUtil.showShortMessage(result.getMessage());
				}
			}

			@Override
			public void onError(String code, String msg) {
				UIUtil.showShortMessage(msg);
				// onError reuses the network-error path, so both kinds of failure undo the early
				// decision in the same way.
				onNetWorkError();
			}
			
			@Override
			public void onNetWorkError() {
				// With the entry gone, bindView shows this user's buttons again once
				// notifyDataSetChanged rebinds the rows.
				mAuditMap.remove(uid);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPreExecute() {
			}
		});
	}
	
	public class ApplyListAdapter extends EfficientAdapter<User> {
		
		public ApplyListAdapter(Context context, List<User> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_apply_info;
		}

		@Override
		protected void initView(View v) {
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vImg = (ImageView) v.findViewById(R.id.contact_img);
				holder.vNickname = (TextView) v.findViewById(R.id.contact_name);
				holder.vOpLayout = (LinearLayout) v.findViewById(R.id.opLayout);
				holder.vApply = (TextView) v.findViewById(R.id.apply);
				holder.vRefuse = (TextView) v.findViewById(R.id.refuse);
				holder.vStatus = (TextView) v.findViewById(R.id.status);
				v.setTag(holder);
			}
		}

		@Override
		protected void bindView(View view, final User user, int pos) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			if (user != null) {
				SelvetraImageLoader.getInstance().displayImage(
						ImageUrlUtil.getHeadImageUrl(user.getAvatar()),
						holder.vImg,true, SystemUtil.dip2px(getActivity(), 40.0F));
				holder.vNickname.setText(user.getNickname());
				// A null status means no decision yet, so the buttons show and the status text is
				// hidden. 1 shows "已加入" in main_red, and any other value shows "已拒绝" in
				// third_default.
				Integer status = mAuditMap.get(user.getId());
				holder.vStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);
				holder.vOpLayout.setVisibility(status == null ? View.VISIBLE : View.GONE);
				if (status != null) {
					holder.vStatus.setText(status == 1 ? "已加入" : "已拒绝");
					holder.vStatus.setTextColor(getResources().getColor(status == 1 ? R.color.main_red : R.color.third_default));
				}
				// The listeners are set on every bind, so a recycled row acts on the user it shows
				// now.
				holder.vImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								UserPageActivity.class);
						intent.putExtra("UserID",
								user.getId());
						startActivity(intent);
					}
				});
				holder.vApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map is updated before the request is sent, so a rebind during the
						// request already shows the decision.
						mAuditMap.put(user.getId(), 1);
						auditApply(user.getId(),1);
						// The row switches to its final state before the server replies.
						// A failure takes the decision back and the row is bound again.
						holder.vStatus.setVisibility(View.VISIBLE);
						holder.vOpLayout.setVisibility(View.GONE);
						holder.vStatus.setText("已加入");
						holder.vStatus.setTextColor(getResources().getColor(R.color.main_red));
					}
				});
				holder.vRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same as accept, with status 0 and the refused text and colour.
						mAuditMap.put(user.getId(), 0);
						auditApply(user.getId(),0);
						holder.vStatus.setVisibility(View.VISIBLE);
						holder.vOpLayout.setVisibility(View.GONE);
						holder.vStatus.setText("已拒绝");
						holder.vStatus.setTextColor(getResources().getColor(R.color.third_default));
					}
				});
			}
		}

		private class ViewHolder {
			private ImageView vImg;
			private TextView vNickname,vApply,vRefuse,vStatus;
			private LinearLayout vOpLayout;
		}
	}
	
}
