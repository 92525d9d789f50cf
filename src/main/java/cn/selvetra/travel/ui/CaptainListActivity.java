/*
 * Shows a paged, scrollable list of users in one of two modes: a list filtered by the chosen city,
 * or a keyword search whose type and keyword are read at start-up. Start-up values come from the
 * application-wide map SelvetraApplication.mHashMap, and each key is removed once read, so they
 * act as one-shot hand-offs between activities. Both loaders share mCurPage, mTotalPage, mInfoList
 * and the isLoading flag: page 1 replaces the list, later pages append, and each reply advances
 * mCurPage. Scrolling near the end requests the next page, a blank panel reports empty or failed
 * loads with a retry button, and picking a new city restarts paging from page 1.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.CityInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.SearchResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CaptainListActivity extends BaseActivity {

    private ListView vList = null;
    private LinearLayout vFilterLayout = null;
    private CaptainListAdapter mAdapter = null;
    private List<User> mInfoList = null;
    private LinearLayout vFilterBackground = null;
    private LinearLayout vBlankLayout = null;
    /**
     * Total page count from the last reply; the scroll listener asks for more only while mCurPage
     * is at most this value.
     */
    private int mTotalPage = 1;
    /**
     * Next page to request, counted from 1. Each reply, even a null one, adds one; retry and a
     * city change reset it to 1, which also makes the next reply replace the list rather than
     * append to it.
     */
    private int mCurPage = 1;
    /**
     * Set in onPreExecute and cleared by the reply; both loaders return at once while it is true,
     * which keeps the many onScroll calls from sending duplicate requests.
     */
    private boolean isLoading = false;
    /**
     * Non-null only when start-up found a "type" entry, which selects search mode; scrolling and
     * retry test it with StringUtil.isEmpty to choose the loader.
     */
    private String mType = null;
    /**
     * Search keyword taken from the "id" entry; searchByKeywords does nothing while it is empty.
     */
    private String mKeyword = null;
    /**
     * City whose captains are listed, or null for no city filter; it is compared by reference with
     * the city captured when a request starts.
     */
    private CityInfo mCityInfo = null;

    public CaptainListActivity() {
        super(R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * init and setListeners dereference these views, so this lookup must run before either of
     * them.
     */
    @Override
    protected void findViews() {
        vList = (ListView) findViewById(R.id.live_list);
        vFilterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        vFilterBackground = (LinearLayout) findViewById(R.id.filterBackground);
        vBlankLayout = (LinearLayout) findViewById(R.id.layout_blank);
    }

    @Override
    protected void init() {
        // The adapter starts with no data; rows arrive later through setDataSource.
        mAdapter = new CaptainListAdapter(getApplicationContext(), null);
        vList.setAdapter(mAdapter);
        // The presence of "type" decides the mode, and removing the key keeps a later start of
        // this screen from inheriting it.
        if (SelvetraApplication.mHashMap.containsKey("type")) {
            mType = (String) SelvetraApplication.mHashMap.get("type");
            SelvetraApplication.mHashMap.remove("type");
        }
        if (mType == null) {
            // In list mode the map may carry a starting city under "infolist"; without it the
            // first request has no city filter.
            if (SelvetraApplication.mHashMap.containsKey("infolist")) {
                mCityInfo = (CityInfo) SelvetraApplication.mHashMap.get("infolist");
                SelvetraApplication.mHashMap.remove("infolist");
            }
            getCaptainList(false);
            setTitle(R.string.index_captain);
        } else {
            if (SelvetraApplication.mHashMap.containsKey("id")) {
                mKeyword = (String) SelvetraApplication.mHashMap.get("id");
                SelvetraApplication.mHashMap.remove("id");
            }
            // For a keyword such as guide the title reads "guide" in quotes followed by 的人.
            setTitle("\"" + mKeyword + "\"" + "的人");
            searchByKeywords();
        }
        // Hands the adapter whatever mInfoList holds at this point, which stays null unless a
        // reply has already filled it.
        mAdapter.setDataSource(mInfoList);
    }

    /**
     * Requests page mCurPage of the captain list. The current city's name is sent as a one-element
     * list; a null city or an empty name sends null instead, so no city filter applies.
     */
    private void getCaptainList(boolean isHistory) {
        // isLoading is set in onPreExecute and cleared in onSuccess and onError, so calls made
        // while a request is pending are ignored. A reply for a city no longer chosen is dropped.
        if (!isLoading) {
            // Captured so the callbacks can tell whether the city changed while this request was
            // pending.
            final CityInfo requestCity = mCityInfo;
            List<String> cityList = null;
            if (mCityInfo != null) {
                String cityName = mCityInfo.getCityName();
                if (!StringUtil.isEmpty(cityName)) {
                    cityList = new ArrayList<String>();
                    cityList.add(cityName);
                }
            }
            MainManager.instance().getCaptainList(cityList, isHistory, mCurPage,
                    new ContentListener<ResultInfo<User>>() {
                        private ProgressDialog mProgressDialog = null;

                        @Override
                        public void onSuccess(ResultInfo<User> result) {
                            // The dialog is dismissed before the staleness check, so even a
                            // dropped reply still closes it.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            if (requestCity != mCityInfo) {
                                return;
                            }
                            isLoading = false;
                            if (result != null) {
                                mTotalPage = result.getTotalPage();
                                // On page 1 the reply's list becomes mInfoList itself; later pages
                                // are appended, so a first page of 20 rows and a second of 20
                                // leave 40.
                                if (mCurPage == 1) {
                                    mInfoList = result.getInfoList();
                                } else {
                                    if (mInfoList == null) {
                                        mInfoList = new ArrayList<User>();
                                    }
                                    mInfoList.addAll(result.getInfoList());
                                }
                                // Only a list with no rows at all, such as an empty first page,
                                // shows the no-data panel; an empty later page leaves the existing
                                // rows visible.
                                if (mInfoList != null && mInfoList.size() > 0) {
                                    setBlakLayoutStatus(0);
                                    mAdapter.setDataSource(mInfoList);
                                } else {
                                    setBlakLayoutStatus(3);
                                }
                            }
                            // Advanced even when result is null. With mTotalPage 3, loading pages
                            // 1, 2 and 3 leaves mCurPage at 4, and the scroll check then stops
                            // asking.
                            mCurPage++;
                        }

                        @Override
                        public void onError(String code, String msg) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            if (requestCity != mCityInfo) {
                                return;
                            }
                            isLoading = false;
                        }

                        @Override
                        public void onPreExecute() {
                            isLoading = true;
                            // Only the first page shows a blocking dialog; later pages load while
                            // the user keeps scrolling.
                            if (mCurPage == 1) {
                                mProgressDialog = UIUtil.getLoadingDialog(CaptainListActivity.this, getResources()
                                        .getString(R.string.loading));
                                mProgressDialog.show();
                            }
                        }

                        @Override
                        public void onNetWorkError() {
                            // With nothing on screen, the network-error panel with its retry
                            // button is shown; with rows already listed, only a message appears so
                            // the rows stay.
                            if (mInfoList == null || mInfoList.size() == 0) {
                                setBlakLayoutStatus(1);
                            } else {
                                UIUtil.showNetErrorMessage();
                            }
                            super.onNetWorkError();
                        }
                    });
        }
    }

    /**
     * Runs a search of kind mType for mKeyword at page mCurPage and merges the user list into
     * mInfoList in the same way as getCaptainList, but with no city and no staleness check on the
     * reply.
     */
    private void searchByKeywords() {
        if (StringUtil.isEmpty(mKeyword) || isLoading) {
            return;
        }
        MainManager.instance().search(mType, mKeyword, mCurPage, new ContentListener<SearchResultInfo>() {
            private ProgressDialog mProgressDialog = null;

            @Override
            public void onSuccess(SearchResultInfo result) {
                isLoading = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (result != null) {
                    List<User> userList = result.getUserList();
                    // The page count is taken from the search reply, so scrolling in search mode
                    // stops at the search's own last page.
                    mTotalPage = result.getTotalPage();
                    if (mCurPage == 1) {
                        mInfoList = userList;
                    } else {
                        if (mInfoList == null) {
                            mInfoList = new ArrayList<User>();
                        }
                        mInfoList.addAll(userList);
                    }
                    if (mInfoList != null && mInfoList.size() > 0) {
                        setBlakLayoutStatus(0);
                        mAdapter.setDataSource(mInfoList);
                    } else {
                        setBlakLayoutStatus(3);
                    }
                }
                mCurPage++;
            }

            @Override
            public void onError(String code, String msg) {
                isLoading = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // A failure shows the server's message as a short toast; the list and the blank
                // panel stay as they were.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPreExecute() {
                isLoading = true;
                if (mCurPage == 1) {
                    mProgressDialog = UIUtil.getLoadingDialog(CaptainListActivity.this, getResources().getString(
                            R.string.loading));
                    mProgressDialog.show();
                }
            }

            @Override
            public void onNetWorkError() {
                if (mInfoList == null || mInfoList.size() == 0) {
                    setBlakLayoutStatus(1);
                } else {
                    UIUtil.showNetErrorMessage();
                }
                super.onNetWorkError();
            }
        });
    }

    @Override
    protected void setListeners() {
        // Tapping the filter panel itself slides it away again.
        vFilterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrHideFilterLayout();
            }
        });

        // Registering a listener makes the background clickable, so taps on it end here and do
        // nothing.
        vFilterBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check skips taps at positions the current list does not hold; a valid
                // tap opens that user's page with the id passed as the "UserID" extra.
                if (mInfoList != null && mInfoList.size() > position) {
                    MobclickAgent.onEvent(getApplicationContext(), "CaptainListClick");
                    User info = mInfoList.get(position);
                    if (info != null) {
                        Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                        intent.putExtra("UserID", info.getId());
                        startActivity(intent);
                    }
                }
            }
        });

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list reports totalItemCount 0, so the first page is never requested
                // from here; it comes from init, retry or a city change.
                if (totalItemCount > 0) {
                    Logger.d("ss", "onScroll: first:" + firstVisibleItem + " visibleCount:" + visibleItemCount
                            + " totalCount:" + totalItemCount);
                    // Loads when the last visible row is within five rows of the end: with 20
                    // rows, first visible 10 and 6 visible, 16 is at least 15, so the next page is
                    // requested.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) {
                        if (StringUtil.isEmpty(mType)) {
                            getCaptainList(false);
                        } else {
                            searchByKeywords();
                        }
                    }
                }
            }
        });
    }

    /**
     * Toggles the filter panel with a 200 ms vertical slide; a panel in neither the VISIBLE nor
     * the GONE state is left alone.
     */
    private void showOrHideFilterLayout() {
        if (vFilterLayout.getVisibility() == View.GONE) {
            // Showing slides the panel down from one panel-height above its place (y from -1 to 0
            // of its own height).
            TranslateAnimation showaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                    0f);
            showaction.setDuration(200);
            vFilterLayout.startAnimation(showaction);
            vFilterLayout.setVisibility(View.VISIBLE);
        } else if (vFilterLayout.getVisibility() == View.VISIBLE) {
            // Hiding runs the reverse slide, from its place up to one panel-height above.
            TranslateAnimation hideaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            hideaction.setDuration(200);
            vFilterLayout.startAnimation(hideaction);
            vFilterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_caption_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Whatever the item, the call also reaches super at the end.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Opens the search screen and records an analytics event.
            case R.id.menu_search:
                intent = new Intent(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "CaptainlListSearch");
                break;
            // The two map entries ask the city list for a selection; request code 0 is the one
            // onActivityResult reads back.
            case R.id.menu_switch:
                intent = new Intent(getApplicationContext(), CityListActivity.class);
                SelvetraApplication.mHashMap.put("type", 1);
                SelvetraApplication.mHashMap.put("isSelect", true);
                startActivityForResult(intent, 0);
                MobclickAgent.onEvent(getApplicationContext(), "CaptainlListFilter");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel; only a press with the panel hidden leaves the
        // screen.
        if (vFilterLayout.getVisibility() == View.VISIBLE) {
            showOrHideFilterLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the blank panel: 0 hides it, 1 shows the network-error image with retry, 2 shows
     * another image without retry, 3 shows the no-data image with retry.
     */
    private void setBlakLayoutStatus(int status) {
        ImageView blankImage = (ImageView) vBlankLayout.findViewById(R.id.image_blank);
        TextView tryRefresh = (TextView) vBlankLayout.findViewById(R.id.tryrefreshbtn);
        // The retry listener is set again on every call; it restarts at page 1 in the current
        // mode, so its reply replaces the list.
        tryRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurPage = 1;
                if (StringUtil.isEmpty(mType)) {
                    getCaptainList(false);
                } else {
                    searchByKeywords();
                }
            }

        });
        switch (status) {
            case 0:// 隐藏空白
                vBlankLayout.setVisibility(View.GONE);
                break;
            case 1:// 网络错误
                vBlankLayout.setVisibility(View.VISIBLE);
                blankImage.setBackgroundResource(R.drawable.share_unlink);
                tryRefresh.setVisibility(View.VISIBLE);
                break;
            case 2:
                vBlankLayout.setVisibility(View.VISIBLE);
                blankImage.setBackgroundResource(R.drawable.icon_more);
                tryRefresh.setVisibility(View.GONE);
                break;
            case 3:// 数据为空
                vBlankLayout.setVisibility(View.VISIBLE);
                blankImage.setBackgroundResource(R.drawable.data_null);
                tryRefresh.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The chosen city arrives through the shared map rather than the intent, and
                    // its key is removed once read; a null city leaves the current list untouched.
                    if (SelvetraApplication.mHashMap.containsKey("SelectCity")) {
                        CityInfo cityInfo = (CityInfo) SelvetraApplication.mHashMap.get("SelectCity");
                        SelvetraApplication.mHashMap.remove("SelectCity");
                        if (cityInfo != null) {
                            // Replacing mCityInfo makes any pending reply fail the reference check
                            // in getCaptainList.
                            mCityInfo = cityInfo;
                            mCurPage = 1;
                            // A page still loading for the old city is dropped when it answers.
                            isLoading = false;
                            getCaptainList(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds users to fixed-height rows, caching each row's subviews in a ViewHolder stored as the
     * view's tag.
     */
    public class CaptainListAdapter extends EfficientAdapter<User> {

        private int mImgHeight = 0;

        public CaptainListAdapter(Context context, List<User> dataList) {
            super(context, dataList);
            // Row height scales with screen width: a 1080 px screen gives 320 px, a 720 px screen
            // gives 213 px after integer division.
            mImgHeight = SelvetraApplication.SCREEN_W * 320 / 1080;
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_captain_list;
        }

        @Override
        protected void initView(View v) {
            // Recycled rows already carry a holder, so the view lookups run only once per row
            // view.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vImg = (ImageView) v.findViewById(R.id.contact_img);
                holder.vNickname = (TextView) v.findViewById(R.id.contact_name);
                holder.vExplain = (TextView) v.findViewById(R.id.contact_explain);
                holder.vInfo = (TextView) v.findViewById(R.id.contact_info);
                holder.vScore = (RatingBar) v.findViewById(R.id.score);
                holder.vSex = (ImageView) v.findViewById(R.id.sex);
                holder.vAge = (TextView) v.findViewById(R.id.age);
                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View view, User info, int pos) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (info != null) {
                // Every row is forced to mImgHeight regardless of its content.
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
                lp.height = mImgHeight;
                view.setLayoutParams(lp);

                String avatar = ImageUrlUtil.getHeadImageUrl(info.getAvatar());
                // The avatar is loaded from the URL built by ImageUrlUtil and sized to 56 dp
                // converted to pixels.
                SelvetraImageLoader.getInstance().displayImage(avatar, holder.vImg, true,
                        SystemUtil.dip2px(CaptainListActivity.this.getApplicationContext(), 56.0f));

                String desc = info.getDesc();
                // A missing description or the literal text "null" shows a single space.
                if (StringUtil.isEmpty(desc) || "null".equals(desc)) {
                    holder.vExplain.setText(" ");
                } else {
                    holder.vExplain.setVisibility(View.VISIBLE);
                    holder.vExplain.setText(desc);
                }
                String mark = info.getMark();
                String job = info.getJob();
                // The job is added in brackets and the result trimmed: mark "Guide" with job
                // "Driver" shows "Guide (Driver)", an empty mark with job "Driver" shows
                // "(Driver)", and both empty show nothing.
                if (!StringUtil.isEmpty(job)) {
                    mark += " (" + job + ")";
                }
                if (!StringUtil.isEmpty(mark)) {
                    mark = mark.trim();
                    holder.vInfo.setText(mark);
                } else {
                    holder.vInfo.setText("");
                }

                holder.vScore.setRating(info.getScore());

                String nickName = info.getNickname();
                holder.vNickname.setText(info.getNickname());
                // From the first "(" to the end the nickname is recoloured and resized: for
                // "Alex(Shanghai)" the span covers indexes 4 to 14. A "(" at index 0, or none,
                // keeps the plain text, as does a null style.
                int start = nickName.indexOf("(");
                if (start > 0) {
                    SpannableStringBuilder style = SelvetraPublicFunction.getMultiColor(nickName, start,
                            nickName.length(), CaptainListActivity.this.getResources().getColor(R.color.third_default), 14);
                    if (style != null) {
                        holder.vNickname.setText(style);
                    }
                }

                String sex = info.getSex();
                int resId = R.drawable.ic_female;
                // Only "1" picks the male icon; any other value, including null, shows the female
                // icon.
                if ("1".equals(sex)) {
                    resId = R.drawable.ic_male;
                }
                holder.vSex.setImageResource(resId);

                String age = info.getAge();
                // An empty age or the literal text "null" shows "··" instead.
                if (StringUtil.isEmpty(age) || "null".equals(age)) {
                    age = "··";
                }
                holder.vAge.setText(age);
            }
        }

        /**
         * Holds one row's subviews so bindView can reach them without searching the view tree.
         */
        private class ViewHolder {
            private ImageView vImg;
            private TextView vNickname;
            private TextView vExplain;
            private TextView vInfo;
            private RatingBar vScore;
            private ImageView vSex;
            private TextView vAge;
        }
    }
}
