/*
 * Persists login and profile fields and a push-setting value in two private SharedPreferences
 * files, and reads them back as maps. Each save method commits synchronously and returns whether
 * the write succeeded. The getters fall back to empty strings for keys never saved, so they can be
 * called before any save without returning null.
 */
package com.selmetix.selmetixMsg.sdcardfile;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MySharedPreference {
    private Context context;
    public MySharedPreference(Context context){
        this.context=context;
    }
    public boolean SaveMessage(String user,String pass,String phone,String id,String name,String vipid){
        SharedPreferences spref = context.getSharedPreferences("smsuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=spref.edit();
        editor.putString("user", user);
        editor.putString("pass", pass);
        editor.putString("phone", phone);
        editor.putString("name", name);
        editor.putString("id", id);
        editor.putString("vipid", vipid);
        // Stamps each save with the current local time in yyyy-MM-dd HH:mm:ss form. No getter in
        // this class reads the time back.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String loadTime = formatdate.format(now.getTime());
        editor.putString("time",loadTime);
        // commit writes to disk before returning, so the result reflects whether all seven values
        // were stored together.
        return editor.commit();
    }

    /**
     * This overload writes only to the separate push-setting file and leaves the stored user info
     * untouched.
     */
    public boolean SaveMessage(String setstate){
        SharedPreferences spref = context.getSharedPreferences("sxcoalpushset", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=spref.edit();
        editor.putString("setstate",setstate);
        return editor.commit();
    }

    /**
     * Returns only the user and pass keys. The other fields saved alongside them are read by
     * getMessagePhone.
     */
    public Map<String,Object> getMessage(){
        Map<String,Object> map=new HashMap<String,Object>();
        SharedPreferences sharedPreference = context.getSharedPreferences("smsuserinfo", Context.MODE_PRIVATE);
        String user=sharedPreference.getString("user", "");
        String pass=sharedPreference.getString("pass", "");
        map.put("user",user);
        map.put("pass",pass);
        return map;
    }
    public Map<String,Object> getMessagePhone(){
        Map<String,Object> map=new HashMap<String,Object>();
        SharedPreferences sPreference = context.getSharedPreferences("smsuserinfo", Context.MODE_PRIVATE);
        String phone = sPreference.getString("phone", "");
        String id=sPreference.getString("id","");
        String name=sPreference.getString("name","");
        String vipid=sPreference.getString("vipid","");
        map.put("phone", phone);
        map.put("id", id);
        map.put("name", name);
        map.put("vipid",vipid);
        return map;
    }

    public Map<String,Object> getPushSet(){
        Map<String,Object> map=new HashMap<String,Object>();
        SharedPreferences sharedPreference = context.getSharedPreferences("sxcoalpushset", Context.MODE_PRIVATE);
        // Returns an empty string until SaveMessage(String) has been called at least once.
        String setstate=sharedPreference.getString("setstate", "");
        map.put("setstate",setstate);
        return map;
    }
}
