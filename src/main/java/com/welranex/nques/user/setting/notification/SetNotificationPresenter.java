/*
 * Keeps the four notification switches in step between a private preference file and the server.
 * Reads come only from the preference file, where a missing key counts as enabled. Writes go to
 * the server first and reach the file only when the server call succeeds; a failed call makes the
 * view redraw every switch from the file. Loading the server copy stores all four flags and then
 * pushes them to the view.
 */
package com.welranex.nques.user.setting.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.welranex.core.ProxyApplication;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.http.HttpModel;

import java.util.Map;

public class SetNotificationPresenter implements SetNotificationContact.Presenter{

    /**
     * Each key is both the preference name and the selector used in enableMsgNotify.
     */
    public static final String SP_KEY_SYSTEM_MSG_ENABLE = "SP_KEY_SYSTEM_MSG_ENABLE";
    public static final String SP_KEY_USER_MSG_ENABLE = "SP_KEY_USER_MSG_ENABLE";
    public static final String SP_KEY_QA_MSG_ENABLE = "SP_KEY_QA_MSG_ENABLE";
    public static final String SP_KEY_EVENT_MSG_ENABLE = "SP_KEY_EVENT_MSG_ENABLE";

    public HttpModel mModel;
    public SetNotificationContact.View mView;
    private SharedPreferences mSharedPreferences;

    public SetNotificationPresenter(SetNotificationContact.View view){
        mView = view;
        mModel = new HttpModel();
        // One private preference file holds all four flags and keeps them after this presenter is
        // gone.
        mSharedPreferences = ProxyApplication.get().getSharedPreferences("Notify-Setting", Context.MODE_PRIVATE);
    }

    @Override
    public void enableMsgNotify(final String key, final boolean enableMsg) {
        // One callback serves whichever server call is chosen below; key and enableMsg are
        // captured, so success stores exactly what was sent.
        ModelProxy.Response<Object> response = new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object o) {
                mSharedPreferences.edit().putBoolean(key, enableMsg).apply();
            }

            @Override
            public void onError(Throwable e) {
                // Rolls the switches back to the last stored values. For example, if turning the
                // Q&A switch off fails, the stored Q&A flag is still true (or absent, which also
                // reads true), so the switch is shown on again.
                mView.setAllNotifyCheckBoxState(isMsgEnable(SP_KEY_SYSTEM_MSG_ENABLE), isMsgEnable(SP_KEY_USER_MSG_ENABLE),
                        isMsgEnable(SP_KEY_QA_MSG_ENABLE), isMsgEnable(SP_KEY_EVENT_MSG_ENABLE));
            }
        };
        switch (key){
            case SP_KEY_SYSTEM_MSG_ENABLE:
                mModel.put_system_msg_notification(enableMsg, response);
                break;
            case SP_KEY_USER_MSG_ENABLE:
                mModel.put_user_msg_notification(enableMsg, response);
                break;
            case SP_KEY_QA_MSG_ENABLE:
                mModel.put_qa_msg_notification(enableMsg, response);
                break;
            case SP_KEY_EVENT_MSG_ENABLE:
                mModel.put_events_msg_notification(enableMsg, response);
                break;
            // An unknown key makes no server call, so neither callback runs and nothing is stored.
            default:
                break;
        }
    }

    @Override
    public boolean isMsgEnable(String key) {
        // Defaults to true, so a setting never loaded or saved shows as enabled.
        return mSharedPreferences.getBoolean(key, true);
    }

    @Override
    public void loadNotifySetting() {
        mModel.get_notify_setting(new ModelProxy.Response<Map<String,Object>>() {
            @Override
            public void onSuccessful(Map<String, Object> data) {
                boolean globalFlag = (Boolean) data.get("globalEnabled");
                boolean systemFlag = (Boolean) data.get("systemMessageEnabled");
                boolean userFlag = (Boolean) data.get("userMessageEnabled");
                boolean qaFlag = (Boolean) data.get("qAndAMessageEnabled");
                boolean eventsFlag = (Boolean) data.get("eventsMessageEnabled");
                // All four flags are stored before the view is updated, so a later failed update
                // rolls back to these server values.
                mSharedPreferences.edit().putBoolean(SP_KEY_SYSTEM_MSG_ENABLE, systemFlag).apply();
                mSharedPreferences.edit().putBoolean(SP_KEY_USER_MSG_ENABLE, userFlag).apply();
                mSharedPreferences.edit().putBoolean(SP_KEY_QA_MSG_ENABLE, qaFlag).apply();
                mSharedPreferences.edit().putBoolean(SP_KEY_EVENT_MSG_ENABLE, eventsFlag).apply();
                mView.setAllNotifyCheckBoxState(systemFlag, userFlag, qaFlag, eventsFlag);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    @Override
    public void unbind() {
        // Releases the HTTP model created in the constructor.
        mModel.destroy();
    }
}
