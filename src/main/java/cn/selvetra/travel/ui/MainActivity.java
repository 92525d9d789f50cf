/*
 * Runs the home screen: a drawer layout whose side panel is a NavigationDrawerFragment, with an
 * IndexFragment in the main container and three header buttons for scanning, the drawer and
 * search. Other code reaches the index fragment through setLivingStatus and refreshIndexData,
 * which forward only when it exists, and through setNewMsgCount, which swaps the drawer button
 * icon. A "login" flag left in SelvetraApplication.mHashMap is consumed once in init to open the
 * login screen. Back first lets the index fragment close its menu, then needs a second press
 * within two seconds to stop the shared location client and finish.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * ---------------------------   UI控件   --------------------------
     **/
    private ImageButton vQRCode = null;
    private ImageButton vMine = null;
    private ImageButton vSearch = null;

    /**
     * ---------------------------   Fragment控件   --------------------------
     **/
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private IndexFragment mIndexFragment = null;
    private DrawerLayout vDrawerLayout;

    /**
     * ---------------------------   成员变量   --------------------------
     **/
    private long mFirstTime;

    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengUpdateAgent.silentUpdate(this);
        // The drawer fragment is looked up with the platform fragment manager while the index
        // fragment uses the support manager, so each must be found through its own manager.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        vDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // setUp receives the drawer layout found just above, so that lookup has to come first.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                vDrawerLayout);
        // The index fragment is added only on first creation. After a recreate, the manager
        // restores it and mIndexFragment is looked up from the container.
        if (savedInstanceState == null) {
            mIndexFragment = new IndexFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mIndexFragment).commit();
        } else {
            mIndexFragment = (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void findViews() {
        vQRCode = (ImageButton) findViewById(R.id.main_scan);
        vMine = (ImageButton) findViewById(R.id.main_mine);
        vSearch = (ImageButton) findViewById(R.id.main_search);
    }

    @Override
    protected void setListeners() {
        vQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "IndexQRCode");
            }
        });

        vMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both opens and closes the START drawer depending on its current
                // state, and the click is logged either way.
                if (vDrawerLayout != null) {
                    if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
                        vDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        vDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                MobclickAgent.onEvent(getApplicationContext(), "IndexMine");
            }
        });

        vSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "IndexSearchClick");
            }
        });

    }

    @Override
    protected void init() {
        mCanFinsh = false;
        // The value under "login" is unboxed after a cast. A null value or a non-Boolean value
        // would throw here. The flag is taken out of the map, so only this start opens login.
        if (SelvetraApplication.mHashMap.containsKey("login")) {
            boolean isToLogin = (Boolean) SelvetraApplication.mHashMap.remove("login");
            if (isToLogin) {
                Intent intent = new Intent(getApplicationContext(), LoginAndRegisterActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Any positive count shows the new-message icon; zero or a negative count restores the normal
     * icon. vMine is null until findViews has run, so this must not be called earlier.
     */
    public void setNewMsgCount(int count) {
        if (count > 0) {
            vMine.setImageResource(R.drawable.selector_main_newmsg);
        } else {
            vMine.setImageResource(R.drawable.selector_main_mine);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    /**
     * Calls made while mIndexFragment is null are dropped, not queued.
     */
    public void setLivingStatus(JSONObject jo) {
        if (mIndexFragment != null) {
            mIndexFragment.setLivingStatus(jo);
        }
    }

    public void refreshIndexData() {
        if (mIndexFragment != null) {
            mIndexFragment.refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // When hideMoreMenu returns true the press only closed that menu and nothing else happens.
        if (mIndexFragment == null || !mIndexFragment.hideMoreMenu()) {
            long secondTime = System.currentTimeMillis();
            // mFirstTime starts at 0, so the first press always shows the exit hint. A press at
            // 10000 ms sets mFirstTime to 10000; a next press at 11500 ms (1500 apart) exits,
            // while one at 12500 ms (2500 apart) shows the hint again and restarts the window.
            if (secondTime - mFirstTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();
                mFirstTime = secondTime;
            } else {
                // The shared location client is stopped and its options cleared before finishing,
                // so location updates are halted when the home screen closes.
                if (SelvetraApplication.mLocationClient != null) {
                    SelvetraApplication.mLocationClient.stop();
                    SelvetraApplication.mLocationClient.setLocOption(null);
                }
                finish();
            }
        }

    }
}
