/*
 * Base screen for filling in a user profile, which lets the user pick a picture and upload it as
 * the avatar. Tapping the avatar runs a check of the read and write external storage permissions.
 * When the check passes, the Matisse image picker opens. When the user must act, a dialog offers
 * the system settings page. The picked image returns through onActivityResult, is processed by
 * MediaFileProcessUtils, and is then uploaded by uploadFile, which shows the local file in the
 * avatar and passes the remote result to the subclass through uploadSuccess. Each failure path
 * dismisses the progress indicator, but the success path does not.
 */
package com.welranex.nques.user.profile.make;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.upload.FileUploadKits;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.MediaFileProcessUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.user.R;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.titlebar.TitleBar;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.List;

/**
 * 用户个人资料填写界面
 */
public abstract class AbsMakeProfileActivity extends BaseSSActivity {
    /**
     * These two storage permissions are checked together as one group under request code 512.
     */
    protected static final String[] OPEN_CAMERA_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected static final int OPEN_CAMERA_PERMISSION_REQUEST_CODE = 512;
    /**
     * Stays null until onCreate calls initOpenCameraPermission. The avatar click and both result
     * callbacks call methods on it, so they depend on onCreate having run.
     */
    protected EasyPermission mOpenCameraPermission = null;

    protected CircleImageView civ_avatar;
    /**
     * Request code for the Matisse picker result. It must differ from 512 because onActivityResult
     * tests the permission code first.
     */
    protected static final int ALBUM_ACTIVITY_REQUEST_CODE = 256;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TitleBar.init(this,R.id.title_bar,getString(R.string.profile_title));
        // 初始化相机权限
        initOpenCameraPermission();

        civ_avatar = findView(R.id.civ_avatar);
        civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() reports its outcome through the listeners registered in
                // initOpenCameraPermission: it either opens the picker or shows the settings
                // dialog.
                mOpenCameraPermission.check();
            }
        });
    }

    /**
     * 初始化相机权限
     */
    protected void initOpenCameraPermission(){
        // A subclass that overrides this method must still assign mOpenCameraPermission, because
        // onRequestPermissionsResult and onActivityResult call getCode() on it.
        mOpenCameraPermission = new EasyPermission(this, OPEN_CAMERA_PERMISSION_REQUEST_CODE, OPEN_CAMERA_PERMISSIONS);

        // 设置权限提示界面-照相
        mOpenCameraPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(AbsMakeProfileActivity.this);
                builder.setTitle(title)
                        .setMessage(message)
                        .setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                            @Override
                            public void ok() {
                                EasyPermission.openSystemSettingPage(AbsMakeProfileActivity.this,code);
                            }
                            @Override
                            public void cancel() {

                            }
                        });
                builder.build().show();

            }
        });

        mOpenCameraPermission.setOnNoProblemListener(new EasyPermission.OnNoProblemListener(){
            @Override
            public void onNoProblem() {
                // 打开相册
                Matisse.from(AbsMakeProfileActivity.this).welranexChoose(MimeType.ofImage(), Constants.FILE_PROVIDER_AUTHORITY).forResult(ALBUM_ACTIVITY_REQUEST_CODE);
            }
        });

    }


    // =================== 辅助方法 ==========================
    /**
     * 上传文件
     * @param files 待上传的文件
     */
    protected void uploadFile(List<File> files){
        // Exactly one file is accepted. An empty list or a list of several files only dismisses
        // the indicator that onActivityResult showed before processing began.
        if(files == null || files.size() != 1){
            // 目前只能上传和显示一张头像
            dismissProgressLoading();
            return;
        }
        File file = files.get(0);
        if(!file.exists()){
            dismissProgressLoading();
            return;
        }
        showProgressLoading();
        NQuesFileUploadKits.getInstance().uploadNQuesFile(file, new FileUploadKits.Callback() {
            @Override
            public void success(List<RemoteFile> files) {
                // Takes the first remote file, so the callback relies on a non-empty result list.
                RemoteFile remoteFile = files.get(0);
                // 显示刚刚上传的头像
                GlideSDK.show(AbsMakeProfileActivity.this,civ_avatar,file.getAbsolutePath());
                uploadSuccess(remoteFile);
            }

            @Override
            public void error(Throwable tr) {
                // Dismisses the indicator and shows the throwable's toString(), which gives its
                // class name and message, as a toast.
                dismissProgressLoading();
                showToast(tr.toString());
            }

            @Override
            public void progress(long currentLoad, long total) {

            }
        });
    }


    // =================== 生命周期其他 ==========================
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results that carry the permission's own request code are forwarded, so other
        // permission requests in the activity are ignored here.
        if(requestCode == mOpenCameraPermission.getCode()){
            mOpenCameraPermission.onRequestPermissionsResult(permissions,grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored, except the return from the
        // settings page, which always reaches onUserRequestResult.
        if(requestCode == mOpenCameraPermission.getCode() || (resultCode == RESULT_OK && null != data)){
            if(requestCode == mOpenCameraPermission.getCode()){
                mOpenCameraPermission.onUserRequestResult();
            }else if(requestCode == ALBUM_ACTIVITY_REQUEST_CODE){
                // With RESULT_OK and a non-null Intent, the list of picked URIs is read from that
                // Intent.
                List<Uri> uris = Matisse.obtainResult(data);
                // The indicator shown here covers both processing and upload. Each later failure
                // dismisses it.
                showProgressLoading();
                MediaFileProcessUtils.handleMediaFiles(this, uris, new MediaFileProcessUtils.Callback() {
                    @Override
                    public void pictureOk(List<File> files) {
                        // 上传文件并显示
                        uploadFile(files);
                    }
                    @Override
                    public void videoOk(File file) {
                        // 不处理
                    }
                    @Override
                    public void error(Throwable tr) {
                        ToastUtils.show("Failed to process picture");
                        dismissProgressLoading();
                    }
                },Matisse.obtainOriginalState(data));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 访问网络上传文件成功的通知
     * @param file  成功的文件
     */
    public abstract void uploadSuccess(RemoteFile file);
}
