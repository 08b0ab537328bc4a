/*
 * Maps layout IDs and layout tags to binding objects, and BR field IDs back to their names. Only
 * navi_activity_main and the fields _all, cnt and cnt_logger are known; every other input gets
 * null or 0.
 */
package android.databinding;

import android.view.View;

import com.zallenor.rt2014.BR;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.databinding.NaviActivityMainBinding;

/**
 * Written by hand in place of the class the data-binding compiler generates: maps the one bound
 * layout, navi_activity_main, to its binding class.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.navi_activity_main)
            return new NaviActivityMainBinding(bindingComponent, view);
        // Any other layout ID gets null, and so does every view array below.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // Calling equals on the literal means a null tag also gives 0 rather than throwing.
        return "layout/navi_activity_main_0".equals(tag) ? R.layout.navi_activity_main : 0;
    }

    String convertBrIdToString(int id) {
        switch (id) {
            case BR._all: return "_all";
            case BR.cnt: return "cnt";
            case BR.cnt_logger: return "cnt_logger";
        }
        return null;
    }
}
