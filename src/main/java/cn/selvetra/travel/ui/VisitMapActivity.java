/*
 * Shows one user's visited places as markers on a Baidu map. init takes the User handed over under
 * "UserInfo" in the application-wide map, then setMapViewData centres the map, installs click
 * listeners and adds one titled marker per non-null visit. A marker click shows its title in a
 * floating button, and a map click hides it. The lifecycle methods forward to the MapView.
 */
package cn.selvetra.travel.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.model.LocalInfo;
import cn.selvetra.travel.model.User;
import cn.yohoutils.StringUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 足迹地图展示
 * 
 */
public class VisitMapActivity extends BaseActivity {

	// 基础地图相关对象
	private BaiduMap mBaiduMap;
	private MapView vMapView;
	private InfoWindow vInfoWindow;

	private User mUser;

    public VisitMapActivity() {
        super(R.layout.activity_visitmap);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	protected void findViews() {
		vMapView = (MapView) findViewById(R.id.full_mapview);
	}

	@Override
	protected void init() {
		mCanFinsh = false;
		// The entry is removed once read, so it serves only this one launch. A later launch
		// without a new entry leaves mUser null and shows no markers.
		if (SelvetraApplication.mHashMap.containsKey("UserInfo")) {
			mUser = (User) SelvetraApplication.mHashMap.get("UserInfo");
			SelvetraApplication.mHashMap.remove("UserInfo");
		}
		this.setTitle("TA的足迹");
		// This must come after the lookup above, because setMapViewData reads mUser to decide
		// which markers to draw.
		this.setMapViewData(vMapView);
	}

	@Override
	protected void setListeners() {
	}
	
	/** 地图基本相关的设置 */
	private void setMapViewData(MapView mapView) {
		
		// 隐藏缩放控件
		mapView.showZoomControls(false);
		
		// 获取百度地图对象
		mBaiduMap = mapView.getMap();
		// 定位到默认中心点
		LatLng point = new LatLng(34.277799897831, 108.9530982792);
		MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.animateMapStatus(status);
		
		// 地图事件监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                Button btn = new Button(getApplicationContext());
                btn.setBackgroundColor(getResources().getColor(R.color.main_blue));
                btn.setTextColor(getResources().getColor(R.color.white));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                btn.setText(marker.getTitle());
                btn.setPadding(4, 0, 4, 0);
                LatLng ll = marker.getPosition();
                // The -100 y offset lifts the label above the marker's anchor point instead of
                // covering the icon.
                vInfoWindow = new InfoWindow(btn, ll, -100);
                mBaiduMap.showInfoWindow(vInfoWindow);
                // Returning false leaves the click unconsumed, so the SDK's own marker handling
                // still runs after the label is shown.
                return false;
            }
        });
		
		// Tapping empty map closes any open label.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng latLng) {
				// 地图被点击时，隐藏infowindow
				mBaiduMap.hideInfoWindow();
			}
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});			
		
		// 加载地图数据
		List<LocalInfo> localList = null;
		if (mUser != null) {		
			localList = mUser.getVisitList();
		}
		// With no user, a null list or an empty list, the map keeps the default centre and zoom
		// and shows no markers.
		if (localList == null || localList.size() <= 0) {
			return;
		}
		// 缩放地图级别
		MapStatusUpdate msuZero = MapStatusUpdateFactory.zoomTo(5.0f);
		// Zoom level 5.0 gives a wide view, so markers spread over distant places can appear
		// together.
		mBaiduMap.animateMapStatus(msuZero);

		// 标识图标
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
        for (int i = 0; i < localList.size(); i++) {
	        LocalInfo info = localList.get(i);
        	if(null != info){
	        	// Each coordinate string is parsed with 0.0F passed as its default value.
	        	LatLng llD = new LatLng(
	        			StringUtil.valueOfFloat(info.getLatitude(), 0.0F),
	        			StringUtil.valueOfFloat(info.getLongitude(), 0.0F));
	        	OverlayOptions oD = new MarkerOptions().position(llD).icon(bd);
	        	// 添加标识到地图上
	        	Marker m = (Marker) mBaiduMap.addOverlay(oD);
	        	// The title stored here is the text onMarkerClick later puts on the label button.
	        	m.setTitle(info.getLocalName());
        	}
        }
	}

	// 菜单栏点击事件
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			this.finish();
			break;
		}
		}
		// Home closes the screen, and the item is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void finish() {
		super.finish();
		// No enter animation is applied, and the closing screen slides out with push_down_out.
		overridePendingTransition(0, R.anim.push_down_out);
	}

	/** 系统方法 */
	@Override
	protected void onResume() {
		super.onResume();
		vMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		vMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mBaiduMap stays null if setMapViewData never ran.
		if (mBaiduMap != null){
			mBaiduMap.setMyLocationEnabled(false);
		}		
		vMapView.onDestroy();
		// The reference is cleared after the MapView is destroyed.
		vMapView = null;
	}

}
