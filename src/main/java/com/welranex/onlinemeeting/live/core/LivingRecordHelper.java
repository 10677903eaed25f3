/*
 * Drives cloud recording for one recording id by calling HttpModel and tracking the results.
 * serviceStatus holds the server's status code, and setStatus derives clientStatus from it.
 * isRecording and hasClientStatus read clientStatus. startRecord and endRecord share the
 * isPostChangeRecord flag, so only one of them has a request in flight at a time.
 * getRecordingServiceStatus refreshes the status first and can then start or end recording based
 * on the fresh value. switchRecordUser moves recording to the user id set by setTargetRecordUserId
 * while recording is ongoing.
 */
package com.welranex.onlinemeeting.live.core;

import com.hjq.toast.ToastUtils;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.rt.RecordStatusDto;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.onlinemeeting.R;

import java.util.Map;

/**
 * 录制服务通用器
 */
public class LivingRecordHelper {

    // 未知
    public final static int UnKnow = -1;

    /*
     * Service端服务状态
     */
    // 服务未启动
    public final static int ServiceNotStart = 0;
    // 服务已初始化
    public final static int ServiceIsInitialed = 1;
    // 服务启动中
    public final static int ServiceStarting = 2;
    // 服务部分启动
    public final static int ServiceStartedPartially = 3;
    // 服务已启动
    public final static int ServiceStarted = 4;
    // 录制中
    public final static int ServiceOngoing = 5;
    // 已收到停止请求
    public final static int StopRequestReceived = 6;
    // 服务已停止
    public final static int ServiceStopped = 7;
    // 服务已退出
    public final static int ServiceExited = 8;

    /**
     * These two are the only values setStatus gives clientStatus. 20 is a service status that
     * endRecord treats as finished and startRecord does not block.
     */
    public final static int ClientNotRecording = 0;
    public final static int ClientRecording = 1;
    public final static int ServiceExitedWithException = 20;

    // id：云录制ID
    private String id;
    // 接口
    private HttpModel httpModel;
    // 开始/结束录制请求是否进行中
    private boolean isPostChangeRecord;
    // 是否正在切换转播
    private boolean isPostSwitchRecordUser;
    // 当前服务状态
    private int serviceStatus;
    // 当前客户端转播状态
    private int clientStatus;
    // 当前转播的用户id，可以根据这个id判断，自己是否在转播
    private int currentRecordUserId;
    // 要切换成的转播用户id
    private int targetRecordUserId;

    private long createTime;

    /**
     * Both statuses start as UnKnow, so hasClientStatus is false and startRecord is allowed.
     * createTime stays -1 until recording first becomes ongoing. A target of -1 makes
     * switchRecordUser do nothing.
     */
    public LivingRecordHelper(String id, HttpModel httpModel) {
        serviceStatus = UnKnow;      // service端状态
        clientStatus = UnKnow;       // client是否在录制
        this.id = id;
        this.httpModel = httpModel;
        isPostChangeRecord = false;
        isPostSwitchRecordUser = false;
        createTime = -1;
        targetRecordUserId = -1;
    }

    /**
     * Service端
     * 开启：录制
     */
    public void startRecord() {
        // One start or end request at a time. The flag is cleared in both the success and the
        // error callback.
        if(isPostChangeRecord) {
            return;
        }

        // 不处于以下其中一种状态，发起录制请求
        if(!(
            serviceStatus == ServiceIsInitialed         // 1
            || serviceStatus == ServiceStarting         // 2
            || serviceStatus == ServiceStartedPartially // 3
            || serviceStatus == ServiceStarted          // 4
            || serviceStatus == ServiceOngoing          // 5
            || serviceStatus == StopRequestReceived     // 6
        )) {
            // Reached for -1, 0, 7, 8, 20, or any value outside 1 to 6.
            isPostChangeRecord = true;
            // Tells the server whether the active video is web or pull-stream. With no active
            // video the flag is false.
            VideoPools.Video video = VideoPools.getInstance().findActiveVideo();
            boolean isWebOrPullStream = false;
            if(video != null && (video.isWeb() || video.isPullStream())) {
                isWebOrPullStream = true;
            }
            httpModel.start_record(id, isWebOrPullStream, new ModelProxy.Response<Map<String, Object>>() {
                @Override
                public void onSuccessful(Map<String, Object> objectMap) {
                    isPostChangeRecord = false;
                    // Success needs a map whose isStartSuccess entry is true. In any other case
                    // the status stays as it was and no toast is shown.
                    if(objectMap == null) {
                        return;
                    }
                    if(objectMap.get("isStartSuccess") == null) {
                        return;
                    }
                    boolean isStartSuccess = (Boolean) objectMap.get("isStartSuccess");
                    if(!isStartSuccess) {
                        return;
                    }
                    setStatus(ServiceOngoing);

                    ToastUtils.show(R.string.start_recording);
                }

                @Override
                public void onError(Throwable err) {
                    isPostChangeRecord = false;
                    ToastUtils.show(err.getMessage());
                }
            });
        }
    }

    /**
     * Service端
     * 停止：录制
     */
    public void endRecord() {
        // Shares the in-flight flag with startRecord.
        if(isPostChangeRecord) {
            return;
        }

        // 处于以下其中一状态，不发起关闭请求
        if(    serviceStatus == UnKnow                  // -1
            || serviceStatus == ServiceNotStart         // 0
            || serviceStatus == ServiceIsInitialed      // 1
            || serviceStatus == StopRequestReceived     // 6
            || serviceStatus == ServiceStopped          // 7
            || serviceStatus == ServiceExited           // 8
            || serviceStatus == ServiceExitedWithException  // 20
        ) {
            // A stop request is therefore sent only for 2, 3, 4, 5, or a value not listed.
            return;
        }

        isPostChangeRecord = true;
        httpModel.end_record(id, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object o) {
                isPostChangeRecord = false;
                // setStatus(7) also marks the client as not recording. createTime keeps its last
                // value.
                setStatus(ServiceStopped);

                ToastUtils.show(R.string.finish_recording);
            }

            @Override
            public void onError(Throwable err) {
                isPostChangeRecord = false;
                ToastUtils.show(err.getMessage());
            }
        });
    }

    /**
     * 获取clients、service状态
     * @param type 1：查询后开始录制；2：查询后结束录制
     */
    public void getRecordingServiceStatus(final int type) {
        // A type other than 1 or 2 only refreshes the status.
        httpModel.get_record_status(id, new ModelProxy.Response<RecordStatusDto>() {
            @Override
            public void onSuccessful(RecordStatusDto data) {

                // Accepted only when the success flag is set and the code is 2xx: 204 passes, 300
                // does not.
                if(data.isIsSuccess() && data.getHttpStatusCode() >= 200 && data.getHttpStatusCode() < 300) {
                    setStatus(data.getStatus());
                }  else {
                    // Assigned directly rather than through setStatus, so clientStatus, and with
                    // it isRecording, keep their previous values.
                    serviceStatus = UnKnow;
                }

                // The follow-up reads the refreshed status. For example, if the server reports 5
                // and type is 1, startRecord sees 5 and sends nothing.
                if(type == 1) {
                    startRecord();
                } else if(type == 2) {
                    endRecord();
                }
            }

            @Override
            public void onError(Throwable throwable) {

                // Only a ServerException with code 403 is handled. Other failures change no state
                // and skip the follow-up. For type 2 after a 403, endRecord would see 0 and send
                // nothing, so only type 1 is followed up.
                if(throwable instanceof ServerException) {
                    int httpStatusCode = ((ServerException) throwable).getHttpStatusCode();
                    if(httpStatusCode == 403) {
                        // 403 视为服务未启动
                        setStatus(ServiceNotStart);
                        if(type == 1) {
                            startRecord();
                        }
                    }
                }
            }
        });
    }

    /**
     * 切换成targetRecordUserId对应的User转播
     */
    public void switchRecordUser() {

        if(isPostSwitchRecordUser) {
            return;
        }

        // -1 means no target has been set.
        if(targetRecordUserId == -1) {
            return;
        }

        // currentRecordUserId starts at 0, so a target of 0 counts as already active before any
        // switch.
        if(targetRecordUserId == currentRecordUserId) {
            return;
        }

        // Switching only happens while the service reports recording in progress.
        if(serviceStatus != ServiceOngoing) {
            return;
        }

        // Copied so that a setTargetRecordUserId call during the request does not change the value
        // stored as current on success.
        final int sentRecordUserId = targetRecordUserId;
        isPostSwitchRecordUser = true;
        httpModel.switch_record_camera(id, sentRecordUserId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object data) {
                currentRecordUserId = sentRecordUserId;
                isPostSwitchRecordUser = false;
            }

            @Override
            public void onError(Throwable throwable) {
                isPostSwitchRecordUser = false;
            }
        });
    }

    /**
     * Only stores the target. switchRecordUser must be called to act on it.
     */
    public void setTargetRecordUserId(int targetRecordUserId) {
        this.targetRecordUserId = targetRecordUserId;
    }

    public boolean isRecording() {
        return clientStatus == ClientRecording;
    }

    public boolean hasClientStatus() {
        return clientStatus != UnKnow;
    }

    /**
     * Only ServiceOngoing counts as recording, and createTime is restamped each time that status
     * is set.
     */
    private void setStatus(int status) {
        serviceStatus = status;
        if(status == ServiceOngoing) {
            // 已在转播中
            clientStatus = ClientRecording;
            createTime = System.currentTimeMillis();
        } else {
            // 非转播中
            clientStatus = ClientNotRecording;
        }
    }

    /**
     * Milliseconds since the epoch of the last change to ongoing, or -1 if that never happened.
     */
    public long getCreateTime() {
        return createTime;
    }
}
