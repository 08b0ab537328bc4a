/*
 * Thin static wrappers that store, read and remove string, int and boolean values in one private
 * SharedPreferences file named "ustawienia". Every method opens that file through the application
 * context, so each Activity overload behaves the same as its Context counterpart. Writes use
 * commit, which saves synchronously on the calling thread before returning.
 */
package com.zallenor.rt2014.Common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    /**
     * The boolean returned by commit is ignored; the new value replaces any earlier value stored
     * under key.
     */
    public static void savePreferences(Context context,String key, String value){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void savePreferencesInt(Context context,String key, int value){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * A null Boolean throws NullPointerException when it is unboxed for putBoolean.
     */
    public static void savePreferences(Context context,String key, Boolean value){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * Returns defaultValue when key is missing; a key stored as another type throws
     * ClassCastException.
     */
    public static String readPreferences(Activity activity,String key, String defaultValue){
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }
    public static String readPreferences(Context context,String key, String defaultValue){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }
    /**
     * A null defaultValue throws NullPointerException on unboxing, even when key exists.
     */
    public static Boolean readPreferences(Context context,String key, Boolean defaultValue){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }
    public static int readPreferencesInt(Activity activity,String key, int defaultValue){
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }
    public static int readPreferencesInt(Context context,String key, int defaultValue){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);

    }
    /**
     * Removing a key that is not present still commits and changes nothing.
     */
    public static void clearPreferences(Context context,String key){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).commit();
    }
    public static void clearPreferences(Activity activity,String key){
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).commit();

    }

    /**
     * Returns true for a value of any type stored under ID_rt.
     */
    public static boolean ContainsKey(Context context, String ID_rt) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE);
        return sharedPreferences.contains(ID_rt);
    }
    /**
     * Compares the stored string with DefaultValue. A missing key reads as "", so passing ""
     * returns true when the key is absent. A non-string value under ID_rt throws
     * ClassCastException.
     */
    public static boolean ContainsValue(Context context, String ID_rt, String DefaultValue) {
        boolean res=false;
        String read = context.getApplicationContext().getSharedPreferences("ustawienia",
                Context.MODE_PRIVATE).getString(ID_rt,"");
        res=read.equals(DefaultValue);
    return  res;}

}
