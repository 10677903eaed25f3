/*
 * Gives the online meeting code one log tag, a set of string constants used as message labels, and
 * two logging helpers that write only in debug builds. Each label is written as Unicode escapes. w
 * and d both check Constants.IS_DEBUG before passing the message to android.util.Log under TAG. In
 * a non-debug build nothing is logged and the calls have no effect.
 */
package com.welranex.onlinemeeting.live.core;

import android.util.Log;

import com.welranex.core.Constants;

/**
 * 在线会议日志及消息常量
 */
public class VLog {
    // ╔═════════════════════════════════online meeting↓══════════════════════════════════╗
    public static final String TAG = "online_meeting";
    // 登入房间成功
    public static final String MSG_ENTER_IN_CHANNEL_SUCCESS = "\u767b\u5165\u623f\u95f4\u6210\u529f";
    // 切换横竖屏
    public static final String MSG_ROTATE_SCREEN = "\u53bb\u65cb\u8f6c\u5c4f\u5e55";
    // 主播收到申请连麦
    public static final String MSG_RECEIVE_RAISE_HAND_MESSAGE = "\u4e3b\u64ad\u6536\u5230\u7533\u8bf7\u8fde\u9ea6\u6d88\u606f";
    // 呼叫观众
    public static final String MSG_RECEIVE_PICKUP_HAND_MESSAGE = "\u89c2\u4f17\u6536\u5230\u8fde\u9ea6\u6d88\u606f";
    // 取消呼叫观众
    public static final String MSG_RECEIVE_CANCEL_PICKUP_HAND_MESSAGE = "\u89c2\u4f17\u6536\u5230\u53d6\u6d88\u8fde\u9ea6\u6d88\u606f";
    // 结束观众连麦
    public static final String MSG_RECEIVE_END_RAISE_HAND_MESSAGE = "\u4e0a\u9ea6\u7ed3\u675f\u6d88\u606f";
    // 接收会议消息
    public static final String MSG_RECEIVE_MESSAGE = "\u63a5\u6536\u6d88\u606f";
    // 接收入/离场消息
    public static final String MSG_RECEIVE_ENTRY_LEAVE_MESSAGE = "\u63a5\u6536\u5165/\u79bb\u573a\u6d88\u606f";
    // 屏幕方向改变
    public static final String MSG_ORIENTATION_CHANGED = "\u5c4f\u5e55\u53d1\u751f\u65cb\u8f6c";
    // 音频、视频回调
    public static final String MSG_AUDIO_VOLUME_CHANGED = "\u97f3\u9891\u4fe1\u606f\u6539\u53d8";
    /**
     * Audio and video state labels sit alongside the volume label in the same group of callback
     * messages.
     */
    public static final String MSG_AUDIO_STATE_CHANGED = "\u97f3\u9891\u72b6\u6001\u6539\u53d8";
    public static final String MSG_VIDEO_STATE_CHANGED = "\u89c6\u9891\u72b6\u6001\u6539\u53d8";
    // 更新频道属性
    public static final String MSG_CHANNEL_ATTRIBUTES_CHANGED = "\u9891\u9053\u5c5e\u6027\u53d8\u5316";
    // 拉流状态改变
    public static final String MSG_RECEIVE_PULL_STREAM_STATUS_CHANGED_MESSAGE = "\u62c9\u6d41\u72b6\u6001\u53d8\u5316\u6d88\u606f";
    // 更新在线数量
    public static final String MSG_RECEIVE_ONLINE_COUNT_MESSAGE = "\u63a5\u6536\u5728\u7ebf\u6570\u91cf\u6d88\u606f";
    // 焦点锁定改变
    public static final String MSG_ACTIVE_SPEAKER = "\u7126\u70b9\u9501\u5b9a";
    // RTM人数变化
    public static final String MSG_RTM_MEMBER_COUNT_CHANGED = "RTM\u4eba\u6570\u53d8\u5316";
    // 更新房间人数
    public static final String MSG_POOLS_COUNT_CHANGED = "\u623f\u95f4\u5185\u4eba\u6570\u53d1\u751f\u53d8\u5316";
    // 更新用户账号ID
    public static final String MSG_UPDATE_USER_ACCOUNT = "\u66f4\u65b0\u7528\u6237\u8d26\u53f7ID";
    /**
     * These labels have no comment of their own. Their roles follow from the constant names, and
     * like the others they are plain strings with no behaviour in this class.
     */
    public static final String MSG_PLAY_VIDEO = "\u64ad\u653e\u89c6\u9891";
    public static final String MSG_STOP_VIDEO = "\u5173\u95ed\u89c6\u9891";
    public static final String MSG_PLAY_MIC = "\u64ad\u653e\u89c6\u9891";
    public static final String MSG_STOP_MIC = "\u5173\u95ed\u89c6\u9891";
    public static final String MSG_ZOOM_IN_VIDEO = "\u7f29\u5c0f\u89c6\u9891";
    public static final String MSG_ZOOM_OUT_VIDEO = "\u653e\u5927\u89c6\u9891";
    public static final String MSG_SCREEN_SWITCH = "\u5c4f\u5e55\u5207\u6362\u4f4d\u7f6e";
    public static final String MSG_SAVE_DATA = "\u4fdd\u5b58\u6570\u636e";
    // 开启虚拟背景
    public static final String MSG_OPEN_VIRTUAL_BACKGROUND = "\u63a7\u5236\u865a\u62df\u80cc\u666f";
    // 弹出用户列表
    public static final String MSG_SHOW_USER_LIST = "\u6253\u5f00\u53c2\u4f1a\u8005\u540d\u5355";
    // 开始会议
    public static final String MSG_START_MEETING = "\u5f00\u59cb\u4f1a\u8bae";
    // 结束会议
    public static final String MSG_END_MEETING = "\u7ed3\u675f\u4f1a\u8bae";
    // 开启摄像头预览
    public static final String MSG_OPEN_CAMERA_PREVIEW = "\u5f00\u542f\u6444\u50cf\u5934\u9884\u89c8";

    /**
     * Writes at warning level only when Constants.IS_DEBUG is true. Otherwise the message is
     * dropped, and the caller gets no sign either way.
     */
    public static void w(String msg) {
        if(Constants.IS_DEBUG) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Same debug check as w, but writes at debug level under the same TAG.
     */
    public static void d(String msg) {
        if(Constants.IS_DEBUG) {
            Log.d(TAG, msg);
        }
    }

}
