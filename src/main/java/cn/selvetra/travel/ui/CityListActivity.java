package cn.selvetra.travel.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表。带"isSelect"时把选中的城市放入"SelectCity"返回，否则保存当前城市并打开该城市的领队列表。
 */
public class CityListActivity extends BaseActivity {

	private ListView vList = null;
	private List<CityInfo> mCityList = null;
	private boolean mIsSelect = false;

	public CityListActivity() {
		super(R.layout.activity_city_list);
	}

	@Override
	protected void findViews() {
		vList = (ListView) findViewById(R.id.city_list);
	}

	@Override
	protected void init() {
		// "type"必须移除：CaptainListActivity和LiveListActivity会把它当作String读取
		SelvetraApplication.mHashMap.remove("type");
		if (SelvetraApplication.mHashMap.containsKey("isSelect")) {
			mIsSelect = (Boolean) SelvetraApplication.mHashMap.get("isSelect");
			SelvetraApplication.mHashMap.remove("isSelect");
		}
		setTitle("选择城市");

		mCityList = MainManager.instance().getCityList();
		if (mCityList == null) {
			mCityList = new ArrayList<CityInfo>();
		}
		List<String> names = new ArrayList<String>();
		for (CityInfo info : mCityList) {
			names.add(info.getCityName());
		}
		vList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void setListeners() {
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityInfo info = mCityList.get(position);
				if (mIsSelect) {
					SelvetraApplication.mHashMap.put("SelectCity", info);
					setResult(RESULT_OK);
					finish();
				} else {
					ConfigManager.saveCurCity(info.getCityName());
					Intent intent = new Intent(getApplicationContext(), CaptainListActivity.class);
					SelvetraApplication.mHashMap.put("infolist", info);
					startActivity(intent);
					// 保留打开领队列表的动画
					noAnimFinish();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
