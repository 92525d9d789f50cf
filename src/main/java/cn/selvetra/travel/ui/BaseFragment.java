package cn.selvetra.travel.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
}
