package cn.selvetra.travel.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.selvetra.travel.R;

/**
 * 侧滑抽屉，内容为MineFragment。抽屉的开关由MainActivity的"我的"按钮控制。
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
	}

	/**
	 * 初始化抽屉内容
	 *
	 * @param fragmentId
	 *            抽屉Fragment的id
	 * @param drawerLayout
	 *            抽屉布局
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// MineFragment是support Fragment，需通过Activity的support FragmentManager加入；
		// Activity重建时FragmentManager已恢复它，不再重复加入
		FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
		if (fm.findFragmentById(R.id.drawer_container) == null) {
			fm.beginTransaction().add(R.id.drawer_container, MineFragment.newInstance()).commit();
		}
	}
}
