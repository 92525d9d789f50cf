/*
 * A search screen with two modes that swap visibility. The idle mode shows hot keywords in a
 * KeywordsView and recommended banners laid out two per row. The input mode appears when the
 * keyword box gains focus and lists previously used keywords. Submitting from the keyboard, or
 * tapping a history entry, puts the query into SelvetraApplication.mHashMap under "id" and opens
 * SearchResultActivity. Tapping a hot keyword instead opens TravelListActivity with intent extras.
 * The history list is rebuilt in onResume and after each deletion, from MainManager's used-keyword
 * list.
 */
package cn.selvetra.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.BannerInfo;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.selvetra.travel.widget.KeywordsView;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.List;

public class SearchActivity extends BaseActivity {
	private ImageButton vBack;
	private EditText vKeyWordEdit;
	private ImageButton vDel;
	private LinearLayout vKeywordsView;
	private TextView vCancel;
	private LinearLayout vKeyLayout; // 关键词父布局，包括关键字view和推荐游记view
	private LinearLayout vRecommLayout; // 推荐游记
	private LinearLayout vInputLayout; // 输入界面
	private KeywordsView vKeywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public SearchActivity() {
		super(R.layout.activity_search, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageButton) findViewById(R.id.back);
		vKeyWordEdit = (EditText) findViewById(R.id.editKeyword);
		vDel = (ImageButton) findViewById(R.id.del);
		vKeywordsView = (LinearLayout) findViewById(R.id.keyword_view);
		vCancel = (TextView) findViewById(R.id.cancel);
		vKeyLayout = (LinearLayout) findViewById(R.id.key_layout);
		vRecommLayout = (LinearLayout) findViewById(R.id.recomm_layout);
		vInputLayout = (LinearLayout) findViewById(R.id.input_layout);
		vKeywords = (KeywordsView) findViewById(R.id.keywords_view);
	}

	@Override
	protected void init() {
		// Fills the idle-mode content, the hot keywords and the recommendation rows, from
		// MainManager.
		setTitle(R.string.index_search);

		setKeywordsShow();

		setRecommTravel();
	}
	
	private void setKeywordsShow(){
		List<String> keywords = MainManager.instance().getHotKeywords();
		vKeywords.setDataSource(keywords);
	
	}

	private void setRecommTravel() {
		// Sizes images against a 1080-pixel-wide design: the width is 450/1080 of the screen, and
		// the height keeps a 450:240 ratio. For SCREEN_W = 720, width = 720*450/1080 = 300 and
		// height = 300*240/450 = 160. Integer division truncates both values.
		int width = SelvetraApplication.SCREEN_W * 450 / 1080;
		int height = width * 240 / 450;

		List<BannerInfo> bannerList = MainManager.instance().getSearchRecomms();
		// A null list adds no rows; an empty list gives showSize 0, which also adds none.
		if (bannerList == null) {
			return;
		}
		
		// 每行显示两个推荐
		int iSize = bannerList.size();
		int showSize = 0;
		if(iSize > 0){
			// Computes the row count as the list size divided by two, rounded up. For 5 banners,
			// (5-1)/2+1 = 3 rows; the third row gets index 4 and a null second slot, because index
			// 5 is not below 5.
			showSize = (iSize - 1) / 2 + 1;
		}
		for (int i = 0; i < showSize; i++) {
			BannerInfo info01 = null;
			BannerInfo info02 = null;
			int index01 = i * 2;
			int index02 = index01 + 1;

			if (index01 < iSize) {
				info01 = bannerList.get(index01);
			}

			if (index02 < iSize) {
				info02 = bannerList.get(index02);
			}

			View view = getSingleTravelView(info01, info02, width, height);
			if (view != null) {
				vRecommLayout.addView(view);
			}
		}
	}

	private View getSingleTravelView(final BannerInfo info01, final BannerInfo info02,
			int width, int height) {
		// Inflates a fresh row each call; each of its two slots is filled from one banner or
		// hidden with GONE when that banner is null.
		View v = View.inflate(getApplicationContext(), R.layout.item_reomm_line, null);

		RelativeLayout item01 = (RelativeLayout) v.findViewById(R.id.item01);
		if (info01 != null) {
			item01.setVisibility(View.VISIBLE);
			ImageView vImg = (ImageView) item01
					.findViewById(R.id.item_travel_img01);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vImg
					.getLayoutParams();
			lp.height = height;
			lp.width = width;
			vImg.setLayoutParams(lp);
			// The image URL comes from the banner image through ImageUrlUtil's 450-size helper,
			// and the shared loader displays it.
			String bgImgUrl = ImageUrlUtil.getUserBgImage_450(info01
					.getBannerImg());
			SelvetraImageLoader.getInstance().displayImage(bgImgUrl, vImg);

			item01.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds the target from the banner's type and value; when no intent is
					// returned, the tap does nothing.
					Intent intent = SelvetraPublicFunction.getIntentByPushInfo(getApplicationContext(), info01.getBannerType(), info01.getBannerValue());
					if(intent != null){
						startActivity(intent);
					}
				}
			});
		} else {
			item01.setVisibility(View.GONE);
		}

		RelativeLayout item02 = (RelativeLayout) v.findViewById(R.id.item02);
		if (info02 != null) {
			item02.setVisibility(View.VISIBLE);
			ImageView vImg = (ImageView) item02
					.findViewById(R.id.item_travel_img02);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vImg
					.getLayoutParams();
			lp.height = height;
			lp.width = width;
			vImg.setLayoutParams(lp);
			String bgImgUrl = ImageUrlUtil.getUserBgImage_450(info02
					.getBannerImg());
			SelvetraImageLoader.getInstance().displayImage(bgImgUrl, vImg);
			
			item02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = SelvetraPublicFunction.getIntentByPushInfo(getApplicationContext(), info02.getBannerType(), info02.getBannerValue());
					if(intent != null){
						startActivity(intent);
					}
				}
			});
		} else {
			item02.setVisibility(View.GONE);
		}

		return v;
	}
	
	/**
	 * Clears all children before adding, so repeated calls from onResume or after a deletion never
	 * duplicate entries. Empty keywords are skipped.
	 */
	private void setKeywordView(){
		List<String> dataList = MainManager.instance().getUsedKeywordList();
		vKeywordsView.removeAllViews();
		if(dataList!=null){
			for(int i=0;i<dataList.size();i++){
				String keyword = dataList.get(i);
				if(!StringUtil.isEmpty(keyword)){
					LinearLayout singleView = getKeyWordView(keyword);
					if(singleView != null){
						vKeywordsView.addView(singleView);
					}
				}
			}
		}
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vKeyWordEdit.setText("");
			}
		});

		vKeyWordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String text = s.toString();
				// The clear button is shown only while the box holds text.
				if (StringUtil.isEmpty(text)) {
					vDel.setVisibility(View.GONE);
				} else {
					vDel.setVisibility(View.VISIBLE);
				}
			}
		});

		vKeyWordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Handles the same keyboard actions as the reset screen: Done, or IME_NULL
						// from an Enter key.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL
								|| actionId == EditorInfo.IME_NULL) {
							Intent intent = new Intent(
									getApplicationContext(),
									SearchResultActivity.class);
							String query = vKeyWordEdit.getText().toString();
							if (!StringUtil.isEmpty(query)) {
								// The query goes to SearchResultActivity through the shared
								// SelvetraApplication.mHashMap under "id", not as an intent extra.
								SelvetraApplication.mHashMap.put("id", query);
								startActivity(intent);
								// Passing true hides the soft keyboard after the result screen is
								// started.
								showOrHideKeyboard(true);
							} else {
								UIUtil.showShortMessage("请输入关键词");
							}
						}
						return false;
					}
				});

		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to idle mode. Clearing focus matters: without it the box keeps focus,
				// and the next tap would not fire the focus listener that switches back to input
				// mode.
				vKeyWordEdit.setText("");
				vInputLayout.setVisibility(View.GONE);
				vKeyLayout.setVisibility(View.VISIBLE);
				vCancel.setVisibility(View.INVISIBLE);
				vKeyWordEdit.clearFocus();
				SystemUtil.hideKeyboard(vKeyWordEdit);
			}
		});

		vKeyWordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus switches modes; losing focus leaves the input mode showing
				// until cancel is pressed.
				if (hasFocus) {
					vInputLayout.setVisibility(View.VISIBLE);
					vKeyLayout.setVisibility(View.GONE);
					vCancel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		vKeywords.setKeywordsOnClickListener(new KeywordsView.OnKeywordsClick() {
			@Override
			public void onClick(String keyword) {
				// Hot keywords take a different route than typed or history queries:
				// TravelListActivity with extras "type"="activity" and "id"=keyword, instead of
				// the mHashMap entry.
				Intent intent = new Intent(getApplicationContext(), TravelListActivity.class);
				intent.putExtra("type", "activity");
				intent.putExtra("id", keyword);
				
				startActivity(intent);
			}
		});
	}

	/**
	 * Copies the drawing cache into a new bitmap before the cache is disabled, because disabling
	 * it may release the cached bitmap. The copy is then blurred, and a null blur result yields
	 * null.
	 */
	private Drawable getKeyLayoutBitmap() {
		vKeyLayout.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(vKeyLayout.getDrawingCache());
		vKeyLayout.setDrawingCacheEnabled(false);
		bitmap = SelvetraPublicFunction.blurImageAmeliorate(bitmap);

		return bitmap == null ? null : new BitmapDrawable(getResources(),bitmap);
	}

	/**
	 * true hides the keyboard using the box's window token; false forces it to show for the box.
	 */
	private void showOrHideKeyboard(boolean isHide) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isHide){
			imm.hideSoftInputFromWindow(vKeyWordEdit.getWindowToken(), 0);
		} else {
			imm.showSoftInput(vKeyWordEdit, InputMethodManager.SHOW_FORCED);
		}
		
	}

	/**
	 * Returns null for an empty keyword, and callers check for that. Tapping the row searches that
	 * keyword; tapping its delete icon removes the keyword in MainManager and rebuilds the whole
	 * list.
	 */
	private LinearLayout getKeyWordView(final String keyword){

		LinearLayout keywordLayout = null;
		if (!StringUtil.isEmpty(keyword)) {
			keywordLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_keyword, null);
			TextView tvKeyword = (TextView) keywordLayout.findViewById(R.id.keyword);
			ImageView imgDel = (ImageView) keywordLayout.findViewById(R.id.del);
			tvKeyword.setText(keyword);
			keywordLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							getApplicationContext(),
							SearchResultActivity.class);
					SelvetraApplication.mHashMap.put("id", keyword);
					startActivity(intent);
				}
			});
			
			imgDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainManager.instance().removeKeyword(keyword);
					setKeywordView();
				}
			});
		}

		return keywordLayout;
	}
	
	@Override
	protected void onResume() {
		// Rebuilds the history each time the screen returns to the front, so it matches
		// MainManager's current used-keyword list.
		setKeywordView();
		super.onResume();
	}

}
