/*
 * Holds one logger count as a string for data binding, shared through a single static instance.
 * Every change notifies the same bound property so views refresh, and the int helpers parse that
 * string and write it back.
 */
package com.zallenor.rt2014.Model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.zallenor.rt2014.BR;

public class BindFields extends BaseObservable {

    public static BindFields getInstance() {
        return bindFields;
    }

    /**
     * Created when the class loads, so getInstance never returns null, though the public
     * constructor still allows other instances.
     */
    private static final BindFields bindFields = new BindFields();
    private String cnt_logger="0";

    public BindFields()
    {

    }

    public void initializeInstance() {
        cnt_logger = "0";
    }

    @Bindable
    public String getCnt_logger() {
        return cnt_logger;
    }

    /**
     * Throws NumberFormatException if setCnt_logger stored text that is not a whole number, and
     * the increment and decrement helpers inherit that.
     */
    public int getCnt_loggerInt(){
        return Integer.parseInt(cnt_logger);
    }

    public void setCnt_loggerInt(int value){
        this.cnt_logger = String.valueOf(value);
        // Every setter notifies the same property, so bound views refresh.
        notifyPropertyChanged(BR.cnt_logger);
    }

    public void IncCnt_loggerInt() {
        cnt_logger = String.valueOf(getCnt_loggerInt()+1);
        notifyPropertyChanged(BR.cnt_logger);
    }

    public void DecCnt_loggerInt() {
        cnt_logger = String.valueOf(getCnt_loggerInt()-1);
        notifyPropertyChanged(BR.cnt_logger);
    }

    public void setCnt_logger(String cnt_logger) {
        this.cnt_logger = cnt_logger;
        notifyPropertyChanged(BR.cnt_logger);
    }

}
