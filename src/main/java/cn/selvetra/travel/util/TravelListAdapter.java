/*
 * Fills rows of a travel list on top of EfficientAdapter. initView builds a ViewHolder once for
 * each row view and stores it in the view's tag. bindView reads that holder back and writes one
 * TravelInfo into it, so bindView relies on initView having run on the same view. The cover image
 * is scaled to the 1080:600 ratio of the screen width. The tag row and the cover overlay are reset
 * on every bind because row views get reused.
 */
package cn.selvetra.travel.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.model.GeneralInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.yohoutils.EfficientAdapter;

import java.util.List;

public class TravelListAdapter extends EfficientAdapter<TravelInfo> {

    private int mImgHeight = 0;
    private Context mContext;

    public TravelListAdapter(final Context context, final List<TravelInfo> dataList) {
        super(context, dataList);

        mContext = context;
        // The image height keeps a 1080:600 ratio to the screen width, e.g. a 720 px wide screen
        // gives 720 * 600 / 1080 = 400 px.
        mImgHeight = SelvetraApplication.SCREEN_W * 600 / 1080;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_travel_list;
    }

    @Override
    protected void initView(View v) {
        // The holder is built only for views without a tag, so a reused view keeps its existing
        // holder.
        if (v.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.vImg = (ImageView) v.findViewById(R.id.item_travel_img);
            holder.vTravelName = (TextView) v.findViewById(R.id.travel_name);
            holder.vTravelTime = (TextView) v.findViewById(R.id.travel_time);
            holder.vPrice = (TextView) v.findViewById(R.id.price);
            holder.vStatusLayout = (LinearLayout) v.findViewById(R.id.status_layout);
            holder.vCoverLayout = (RelativeLayout) v.findViewById(R.id.cover_layout);
            holder.vTag = (TextView) v.findViewById(R.id.travel_tag);
            v.setTag(holder);
        }
    }

    @Override
    protected void bindView(View view, TravelInfo info, int pos) {
        // The holder comes from the tag set in initView; a view that never went through initView
        // would give a null holder here.
        ViewHolder holder = (ViewHolder) view.getTag();
        // A null item leaves the row showing whatever the reused view last held.
        if (info != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.vImg.getLayoutParams();
            lp.height = mImgHeight;
            holder.vImg.setLayoutParams(lp);

            String imageUrl = ImageUrlUtil.getUserBgImage_600(info.getTravelImg(), 1);
            SelvetraImageLoader.getInstance().displayImage(imageUrl, holder.vImg);
            holder.vTravelName.setText(info.getTravelName());
            // The displayed price is the yuan sign followed by the fee value.
            String price = "￥" + info.getFee();
            holder.vPrice.setText(price);
            holder.vTravelTime.setText(info.getTimeDesc());

            // The single tag text view is always hidden; the tags are shown as views built into
            // the status layout instead.
            holder.vTag.setVisibility(View.GONE);
            // The status layout is cleared first, so a reused row does not keep the previous
            // item's tag views; null tags and null built views are skipped.
            holder.vStatusLayout.removeAllViews();
            List<GeneralInfo> tagList = info.getTagList();
            if (tagList != null) {
                for (int i = 0; i < tagList.size(); i ++) {
                    GeneralInfo tag = tagList.get(i);
                    if (tag != null) {
                        View v = UIUtil.createDaySingleView(mContext, tag);
                        if (v != null) {
                            holder.vStatusLayout.addView(v);
                        }
                    }
                }
            }

            // Both branches set the cover's visibility, so a recycled row never keeps the overlay
            // from a different item.
            if (info.isCanJoin()) {
                holder.vCoverLayout.setVisibility(View.GONE);
            } else {
                holder.vCoverLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ViewHolder {
        private ImageView vImg;
        private TextView vTravelName;
        private TextView vTravelTime;
        private TextView vPrice;
        private LinearLayout vStatusLayout;
        private RelativeLayout vCoverLayout;
        private TextView vTag;
    }
}
