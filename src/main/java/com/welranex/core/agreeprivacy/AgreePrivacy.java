/*
 * Keeps the user's privacy agreement as a boolean in the app's private SharedPreferences, and runs
 * a one-shot listener once agreement exists. The singleton holds at most one pending listener:
 * setOnAgreePrivacyListener runs it at once if agreement is already stored, otherwise keeps it
 * until agreePrivacy(context, true) calls it and clears it.
 */
package com.welranex.core.agreeprivacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.welranex.core.Constants;

public class AgreePrivacy {
    private static final AgreePrivacy INSTANCE = new AgreePrivacy();
    private AgreePrivacy() {

    }

    public static AgreePrivacy getInstance(){
        return  INSTANCE;
    }

    public static boolean isAgreePrivacy(Context context) {
        SharedPreferences sf = context.getSharedPreferences(Constants.APP_SHARE_PREFERENCES,Context.MODE_PRIVATE);
        if(sf.contains(Constants.APP_SP_AGREE_PRIVACY)){
           return  sf.getBoolean(Constants.APP_SP_AGREE_PRIVACY,false);
        }
        return false;
    }

    public static void agreePrivacy(Context context,boolean agree){
        SharedPreferences sf = context.getSharedPreferences(Constants.APP_SHARE_PREFERENCES,Context.MODE_PRIVATE);
        // commit writes synchronously, so the stored flag is already true when the listener runs
        // below; storing false leaves any pending listener in place.
        sf.edit().putBoolean(Constants.APP_SP_AGREE_PRIVACY,agree).commit();
        if (agree && getInstance().onAgreePrivacyListener != null){
            getInstance().onAgreePrivacyListener.onAgree();
            getInstance().clearListener();
        }
    }

    private OnAgreePrivacyListener onAgreePrivacyListener;
    public void setOnAgreePrivacyListener(Context context, OnAgreePrivacyListener listener){
        if (isAgreePrivacy(context)){
            listener.onAgree();
            clearListener();
        }else{
            // Replaces any listener set earlier, so only the latest one is ever called.
            onAgreePrivacyListener = listener;
        }
    }

    public void clearListener(){
        onAgreePrivacyListener = null;
    }

    public interface OnAgreePrivacyListener{
        void onAgree();
    }
}
