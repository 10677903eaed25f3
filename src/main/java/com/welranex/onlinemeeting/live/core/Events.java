/*
 * Delivers Event objects from any thread to a single listener on the Android main thread. A
 * subclass calls sendEvent, which wraps the event in a Message tagged OK. The message is queued on
 * an InnerHandler bound to the main looper, whose handleMessage unwraps it and calls the listener.
 * The handler exists only between registerOnEventListener and unregisterOnEventListener; while it
 * is null, sendEvent and runTaskDelay drop their input without error.
 */
package com.welranex.onlinemeeting.live.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class Events {
    /**
     * Null until a listener is registered and again after unregistering; it is the only path from
     * senders to the listener.
     */
    protected InnerHandler handler;

    protected synchronized void sendEvent(Event event) {
        // Events sent while no listener is registered are discarded, not buffered, so anything
        // sent before registration is lost.
        if (handler == null || event == null) return;

        Message msg = new Message();
        // handleMessage acts only on this tag, so a message carrying any other what value would
        // reach no listener.
        msg.what = InnerHandler.OK;
        msg.obj = event;
        // Queuing instead of calling the listener directly moves delivery onto the main thread and
        // keeps events in the order they were sent.
        handler.sendMessage(msg);
    }

    protected void runTaskDelay(Runnable runnable, long delay) {
        if (runnable != null && handler != null) {
            // The runnable runs on the main thread after delay milliseconds, unless
            // unregisterOnEventListener clears it first.
            handler.postDelayed(runnable, delay);
        }
    }

    public void registerOnEventListener(OnEventListener listener) {
        // Each call replaces the handler, so only the latest listener gets later events; messages
        // already queued on the previous handler are not removed here.
        handler = new InnerHandler(listener);
    }

    public synchronized void unregisterOnEventListener() {
        if (handler != null) {
            // A null token clears every pending event message and delayed runnable of this
            // handler, so they never reach the listener.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public interface OnEventListener {
        void onEvent(Event event);
    }

    public static class InnerHandler extends Handler {
        private static final int OK = 200;
        private OnEventListener listener;

        public InnerHandler(OnEventListener listener) {
            // Binding to the main looper makes onEvent run on the UI thread whichever thread
            // called sendEvent.
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OK:
                    // The cast holds because sendEvent is the only place here that builds OK
                    // messages, and it always stores an Event in obj.
                    realSendEvent((Event) msg.obj);
                    break;
            }
        }

        public void realSendEvent(Event event) {
            listener.onEvent(event);
        }
    }

    /**
     * Carries a source, a numeric code and a positional data array; receivers branch on code and
     * read data by index, so the order of values passed to create is part of each code's contract.
     */
    public static class Event {
        //事件来源定义
        public final static int EVENT_SOURCE_FROM_ANDROID_SYSTEM = 0;      //安卓系统
        public final static int EVENT_SOURCE_FROM_VIEW = 1;                 //界面操作事件
        public final static int EVENT_SOURCE_FROM_AGORA = 2;                //Agora SDK
        public final static int EVENT_SOURCE_FROM_NQ_SERVICE = 3;           //NQ服务
        public final static int EVENT_SOURCE_FROM_TIMER = 4;                //计时器
        public final static int EVENT_SOURCE_COMMON = 255;                  //普通事件

        //事件代码定义
        public final static int CODE_SCREEN_ORIENTATION_CHANGED = 0;        //屏幕横竖屏状态切换

        public final static int CODE_SWITCH_SCREEN = 256;                   //屏幕切换位置
        public final static int CODE_FULL_SCREEN = 257;                     //屏幕全屏
        public final static int CODE_ZOOM_IN_VIDEO = 258;                   //放大视频
        public final static int CODE_ZOOM_OUT_VIDEO = 259;                  //缩小视频
        public final static int CODE_CONTROL_VOICE = 260;                   //控制声音开关
        public final static int CODE_CONTROL_PUSH_MIC_STREAM = 261;         //控制音频推流
        public final static int CODE_CONTROL_PUSH_VIDEO_STREAM = 262;       //控制视频推流
        public final static int CODE_CONTROL_PUSH_SHARE_SCREEN_STREAM = 263;//控制屏幕分享推流
        public final static int CODE_SHOW_USER_LIST = 264;                  //显示参会者列表
        public final static int CODE_START_MEETING = 265;                   //开始会议
        public final static int CODE_UPDATE_USER_INFO = 768;                //不同环节联动更新用户数据
        public final static int CODE_SAVE_DATA = 769;                       //缓存数据

        public final static int CODE_ENTER_IN_CHANNEL = 512;                //成功进入某个频道
        public final static int CODE_ENTER_OUT_CHANNEL = 513;               //离开某个频道
        public final static int CODE_POOLS_COUNT_CHANGED = 514;             //房间内人数变化
        public final static int CODE_PLAY_VIDEO = 515;                      //视频播放
        public final static int CODE_MIC_STATE_CHANGED = 516;               //麦克风状态发生变化
        public final static int CODE_VIDEO_STATE_CHANGED = 517;             //视频状态发生变化
        public final static int CODE_SCREEN_SHARE_STATUS = 518;             //屏幕分享状态发生变化
        public final static int CODE_END_MEETING = 519;                     //结束会议
        public final static int CODE_CHANNEL_ATTRIBUTES_CHANGED = 520;      //频道属性变化
        public final static int CODE_AUDIO_VOLUME_CHANGED = 521;            //音频信息改变
        public final static int CODE_ACTIVE_SPEAKER = 522;                  //声音autoLock的对应的头像
        public final static int CODE_RECEIVE_MESSAGE = 523;                 //收到消息
        public final static int CODE_RECEIVE_ONLINE_COUNT_MESSAGE = 524;    //收到在线消息
        public final static int CODE_RECEIVE_ENTRY_LEAVE_MESSAGE = 525;     //收到进入离开房间的消息
        public final static int CODE_RECEIVE_RAISE_HAND_MESSAGE = 526;      //申请连麦
        public final static int CODE_RECEIVE_PICKUP_HAND_MESSAGE = 527;     //确定连麦
        public final static int CODE_RECEIVE_CANCEL_PICKUP_HAND_MESSAGE = 528;     //取消连麦
        public final static int CODE_RECEIVE_END_RAISE_HAND_MESSAGE = 529;     //结束连麦
        public final static int CODE_RTM_MEMBER_COUNT_CHANGED = 530;        //RTM成员变化通知
        public final static int CODE_OPEN_VIRTUAL_BACKGROUND = 531;         //控制虚拟背景
        public final static int CODE_OPEN_START_PREVIEW = 532;              //开启预览

        public final static int CODE_PULL_STREAM_STATUS_CHANGED = 533;         //拉流状态变化


        public final static int CODE_TIMER_NOTIFY = 1024;            //计时器通知

        private int source;
        private int code;
        private Object[] data;

        public Event() {

        }

        public Event(int source, int code, Object[] data) {
            this.source = source;
            this.code = code;
            this.data = data;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Object[] getData() {
            return data;
        }

        public void setData(Object[] data) {
            this.data = data;
        }

        /**
         * With varargs, create(source, code) yields an empty data array, while new Event() leaves
         * data null; primitive arguments are boxed, so create(s, c, true, 5) stores a Boolean and
         * an Integer.
         */
        public static Event create(int source, int code, Object... data) {
            return new Event(source, code, data);
        }
    }
}
