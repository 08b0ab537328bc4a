/*
 * Binds the navigation layout's counter text view to a BindFields object. Setting the variable, or
 * a change to its cnt_logger, sets bit 1 of mDirtyFlags and asks for a rebind. executeBindings
 * then clears the flag and copies cnt_logger into the view. Every access to the flag synchronizes
 * on the binding itself.
 */
package com.zallenor.rt2014.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.zallenor.rt2014.BR;
import com.zallenor.rt2014.Model.BindFields;
import com.zallenor.rt2014.R;

/**
 * Written by hand in place of the class the data-binding compiler generates for
 * navi_activity_main: the variable cnt (BindFields) shows its cnt_logger in the circle.
 */
public class NaviActivityMainBinding extends ViewDataBinding {
    private final TextView cntLogger;
    private BindFields mCnt;
    /**
     * Starts dirty, so the first rebind fills the view.
     */
    private long mDirtyFlags = 1;

    public NaviActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        cntLogger = (TextView) root.findViewById(R.id.tv_cnt_logger);
        setRootTag(root);
        invalidateAll();
    }

    public void setCnt(BindFields cnt) {
        // Observes the new object in slot 0, the only slot onFieldChange accepts.
        updateRegistration(0, cnt);
        mCnt = cnt;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.cnt);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != BR.cnt)
            return false;
        setCnt((BindFields) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 counts, and only a whole-object (_all) or cnt_logger notification. Other
        // property changes leave the view as it is.
        if (localFieldId != 0 || (fieldId != BR._all && fieldId != BR.cnt_logger))
            return false;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before mCnt is read, so a change arriving during the bind sets the flag
            // again.
            mDirtyFlags = 0;
        }
        // With no BindFields set, the view keeps its current text.
        if (mCnt != null)
            cntLogger.setText(mCnt.getCnt_logger());
    }
}
