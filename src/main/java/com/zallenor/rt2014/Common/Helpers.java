/*
 * Static helpers used across the app. They parse fields and digit pairs out of raw byte arrays,
 * format numbers and the current time, and look up values in DataLogger item lists. They also
 * build UI pieces such as icons, scaled bitmaps and a pulsing color animation. The methods keep no
 * state of their own. GetPositionListLogger reads the shared logger list from DataHolder, and
 * Comp_time builds on getStringData and byteArrayDecToByteArrayInt.
 */
package com.zallenor.rt2014.Common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.zallenor.rt2014.Model.DataLogger;
import com.zallenor.rt2014.Model.DataLogger_item;
import com.zallenor.rt2014.Model.Enum.Status;
import com.zallenor.rt2014.Model.Enum.StatusSentAlarm;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Helpers {
    /**
     * Starts at index 3 and skips two length-prefixed fields, each by its length byte plus one;
     * then it reads a length byte and decodes that many bytes as UTF-8. Example: a 2 at index 3
     * moves to 6, a 1 at index 6 moves to 8, and the length at 8 starts the text at 9. Length
     * bytes are signed, so values above 127 come out negative.
     */
    public static String Getname(byte[]  daneTabByte) {
        String res="";
        int index=3;
        index+=daneTabByte[index]+1;
        index+=daneTabByte[index]+1;
        final int len=daneTabByte[index++];

        try {res=new String(daneTabByte,index,len, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        return res;
    }

    /**
     * Returns true when the current local time matches the given two-digit year, month, day, hour
     * and minute; seconds are not compared.
     */
    @SuppressLint("SimpleDateFormat")
    public static Boolean Comp_time(int year,int month, int dayOfMonth, int hour, int minutes, int s)
    {   String date_time=Helpers.getStringData("yyMMddHHmmss");
        byte bDate[]=date_time.getBytes();
        // dt holds yy, MM, dd, HH, mm and ss as numbers, in that order.
        byte dt[]=byteArrayDecToByteArrayInt(bDate);
        int cnt=0;
        if(year!=dt[0])cnt++;
        if(month!=dt[1])cnt++;
        if(dayOfMonth!=dt[2])cnt++;
        if(hour!=dt[3])cnt++;
        if(minutes!=dt[4])cnt++;
        return cnt==0;
    }
    /**
     * Turns each of the first six pairs of ASCII digits into one number,
     * (first-48)*10+(second-48); for example, bytes 52 and 55 ("47") give 47. Needs at least 12
     * bytes.
     */
    public static byte[] byteArrayDecToByteArrayInt(byte [] str)
    {    byte b_out[]=new byte[]{(byte)((str[0]-48)*10+str[1]-48),(byte)((str[2]-48)*10+str[3]-48),(byte)((str[4]-48)*10+str[5]-48),(byte)((str[6]-48)*10+str[7]-48)
                ,(byte)((str[8]-48)*10+str[9]-48),(byte)((str[10]-48)*10+str[11]-48)
        } ;
        return b_out;
    }
    public static String convert(byte[] data){
        StringBuilder sb = new StringBuilder(data.length);
        for (int i=0 ; i<data.length ; i++){
            // Bytes of 0x80 and above are negative in Java, so only 7-bit values are accepted.
            if(data[i]<0){throw new IllegalArgumentException();}
            sb.append((char)data[i]);
        }
        return sb.toString();
    }
    public static String getStringData(String FormatDate)
    {    Date localRecvTime = new Date();
        // A new SimpleDateFormat is built on every call, so each call gets its own formatter.
        DateFormat converter = new SimpleDateFormat(FormatDate);
        converter.setTimeZone(TimeZone.getDefault());
        return converter.format(localRecvTime);
    }
    public static String ConvertByteFloattoString(byte bytes[],short precyzja)
    {
        // Reads the first four bytes as a little-endian float; fewer than four bytes throws
        // BufferUnderflowException.
        float f = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        return ConvertFloattoString(f,precyzja);
    }
    public static String ConvertFloattoString(float value,short precyzja)
    {
        // The French locale uses a comma as the decimal separator and groups thousands, so 3.14159
        // with precyzja 2 gives "3,14".
        NumberFormat format=NumberFormat.getInstance(Locale.FRANCE);
        // At least one fractional digit is shown, so 5 becomes "5,0"; NumberFormat also lowers
        // this minimum when precyzja is below 1.
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(precyzja);
        String res=format.format(value);

        Log.d("helper", " "+value+" prec: "+precyzja+" po form: "+res);
        return res;
    }
    /**
     * Finds the first occurrence of Id_log_alarm_check in id_alarm and reads the character just
     * before it as a flag: true for '2' or '3', false when there is no match. A match at position
     * 0 makes charAt(-1) throw StringIndexOutOfBoundsException.
     */
    public static boolean GetAlarmCheck(String id_alarm,String Id_log_alarm_check)
    {
        boolean res=false;
        int index= id_alarm.indexOf(Id_log_alarm_check);
        if(index!=-1){
            char check_alarm = id_alarm.charAt(index-1);
            res=(check_alarm=='2' || check_alarm=='3');}
        return res;
    }
    public static PackageInfo getAppVersion(Context context){
        PackageInfo pInfo=null;
        // A missing package is rethrown as an unchecked exception, so a normal return is never
        // null.
        try {pInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {throw new RuntimeException("Could not get package name: " + e);}
        return pInfo;
    }
    public static String GetUniqueId (Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null", so the hashCode calls below never
        // hit null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The same three inputs always give the same UUID: the ANDROID_ID hash fills the high 64
        // bits, and the device id and SIM serial hashes are combined for the low 64.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }
    /**
     * Reads the digits at positions 0, 2, 3 and 4 (position 1 is skipped) as millivolts, subtracts
     * 3500 and divides by 6.24. Example: "3.812" gives 3812, then 312, then 50. Results above 100
     * are capped at 100, and inputs below 3500 give negative values.
     */
    public static int ConvertBattery(String value)
    {   int proc_out=0;
        final double proc_const=6.24;
        int volt=(value.charAt(0)-48)*1000;
        volt+=(value.charAt(2)-48)*100;
        volt+=(value.charAt(3)-48)*10;
        volt+=(value.charAt(4)-48);
        volt-=3500;
        proc_out=(int) (volt/proc_const);
        if(proc_out > 100)proc_out=100;
        return proc_out;
    }
    /**
     * Returns the converted level of the last item whose name equals name, or 0 when no item
     * matches.
     */
    public static int GetBat(List<DataLogger_item> l_dt_item,String name)
    {    int bat=0;
        for (DataLogger_item nameValue : l_dt_item) {
            if (nameValue.getName().equals(name)) {
                bat = ConvertBattery(nameValue.getValue());}}
    return bat;}
    /**
     * Returns true at the first item whose status is not Status.ok; returns false for an empty
     * list.
     */
    public static boolean isAnyAlarmRt(List<DataLogger_item> l_dt_item)
    {boolean flag=false;
    for (DataLogger_item nameValue : l_dt_item) {
        if(nameValue.getStatus_degress()!= Status.ok){flag=true;break;}
    }
    return flag;
    }
    /**
     * Returns the index of the last logger whose serial equals serial, or -1 if none does;
     * DataHolder must exist and its list must be initialized.
     */
    public static int GetPositionListLogger(String serial)
    { int pos=-1;
    for(int i=0;i<DataHolder.getInstance().getRT_array().size();i++)
        if( DataHolder.getInstance().getRT_array().get(i).GetSerial().equals(serial)){
            pos=i;}
    return pos;}
    /**
     * Concatenates the alarm text of each alarm whose index maps to ToSendAlarm or SentEnd in
     * hm_pos_sent_alarm. Indices with no entry are skipped, and an empty string means none
     * qualified.
     */
    public static String ArrayAlarm(DataLogger logger)
    {
        String arr="";
        for(int i=0;i<logger.l_dt_alarm.size();i++){
            if(logger.hm_pos_sent_alarm.containsKey(i) &&
                    (logger.hm_pos_sent_alarm.get(i).equals(StatusSentAlarm.ToSendAlarm) || logger.hm_pos_sent_alarm.get(i).equals(StatusSentAlarm.SentEnd)))
                arr+=logger.l_dt_alarm.get(i).GetAlarm();}
        return arr;}
    /**
     * Unlike GetBat, the first match wins here; returns an empty string when no item has that
     * name.
     */
    public static String GetValue(List<DataLogger_item> l_dt_item,String name)
    {
        String value="";
        for (DataLogger_item nameValue : l_dt_item) {
            if(nameValue.getName().equals(name)){
            value=nameValue.getValue();break;}
        }
        return value;
    }
    /**
     * Picks one of five glyphs by level: below 5, up to 25, up to 50, below 90, and 90 or more.
     * For example, 50 gets the third glyph and 89 the fourth.
     */
    public static String getIconBat(int bat)
    {  String text="\uF244";
        if(bat<5)text="\uf244";
        else if(bat<=25)text="\uf243";
        else   if(bat<=50)text="\uf242";
        else   if(bat<90)text="\uf241";
        else   if(bat>=90)text="\uf240";
        return text;
    }
    /**
     * Loads the font asset on every call and renders the text resource icon centered at txtSize
     * dip.
     */
    public static TextDrawable getIcon(int icon, float txtSize, Context context)
    {Typeface fontFamily = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        TextDrawable faIcon = new TextDrawable(context);
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        faIcon.setTypeface(fontFamily);
        faIcon.setText(context.getResources().getText(icon));
        return faIcon;
}
    /**
     * Tests a single bit: for value 5 (binary 101), bits 0 and 2 give true and bit 1 gives false.
     */
    public static boolean checkState(int value, int bitPosition)
    {
        return ((value >> bitPosition) & 1) ==1;
    }
    public static boolean canWriteOnExternalStorage() {
        // get the state of your external storage
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    /**
     * Scales each axis separately, so the aspect ratio is not kept: 100x50 into 200x200 scales by
     * 2 and 4. Draws into a new ARGB_8888 bitmap and leaves the source bitmap unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        canvas.drawBitmap(bitmap, m, new Paint());
        return output;
    }
    /**
     * Starts an endless animation that moves every target's color from colorChange to colorDef and
     * back every 1000 ms, and returns it so the caller can stop it. tv must be non-empty and must
     * be an actual TextView[] or Drawable[] array, because tv[0] picks the branch and the whole
     * array is cast. Passing separate arguments creates an Object[], and the cast then throws
     * ClassCastException.
     */
    public static ValueAnimator saturationColor(final int colorDef, int colorChange, final Object ...tv)
    {
            ArgbEvaluator evaluator = new ArgbEvaluator();
            ValueAnimator animator = new ValueAnimator();
            animator.setIntValues(colorChange,colorDef);// set both start and end values
            animator.setEvaluator(evaluator);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int color = (int)animation.getAnimatedValue();
                    if(tv[0] instanceof TextView)
                        for(TextView item: (TextView[])tv) {
                            item.setTextColor(color);
                        }
                    else
                        for(Drawable item: (Drawable[])tv) {
                            item.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        }
                }
            });
            // Because the animation repeats forever, this runs only when it is stopped with
            // cancel() or end(); it sets every target back to colorDef.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(tv[0] instanceof TextView)
                        for(TextView item: (TextView[])tv) {
                            item.setTextColor(colorDef);}
                    else
                        for(Drawable item: (Drawable[])tv) {
                            item.setColorFilter(colorDef, PorterDuff.Mode.SRC_IN);}
                }
            });
            animator.start();
            return animator;
    }
}
