/*
 * Runs the organization profile page: a required organization name and an optional head image.
 * Tapping the image checks storage permissions and then opens a single-image picker; the view
 * model copies the pick to local files, which this page keeps in unUploadFiles and shows.
 * Submitting calls completeFill, which uploads pending files first; the upload result stores the
 * RemoteFile, clears the pending list and calls completeFill again to save the organization. On
 * success the cached user is marked completed and ActivityUtils.autoGo handles navigation. Results
 * arrive through LiveData shared with the other pages, so most observers check isMyFragment first.
 */
package com.welranex.nques.user.identity.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.Constants;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSFragment;
import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.identity.ChooseIdentityViewModel;
import com.welranex.nques.user.utils.ActivityUtils;
import com.welranex.widget.button.WelranexButton;
import com.welranex.widget.dialog.WelranexDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FillOrganizationProfileFragment extends AbstractSSSFragment<BasePresenter> implements TextWatcher {
    /**
     * Separate codes let onActivityResult tell the permission flow, including the return from the
     * settings page, apart from the picker result.
     */
    private static final int ADD_IMAGE_PERMISSION_CODE = 12545;
    private static final int ADD_IMAGE_REQ_CODE = 12546;

    private ImageView mHeadImage;
    private EditText mNameInput;
    private WelranexButton mCompleteButton;

    /**
     * Local copies waiting for upload; while non-empty, completeFill uploads instead of saving.
     */
    private List<File> unUploadFiles;
    /**
     * Set once the upload succeeds; it also stops the name watcher from redrawing the placeholder
     * avatar.
     */
    private RemoteFile uploadedHeadImage;

    private ChooseIdentityViewModel mViewModel;
    private EasyPermission mOpenAlbumPermission;
    public static FillOrganizationProfileFragment newInstance(){
        return new FillOrganizationProfileFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_fill_organization_profile;
    }

    @Override
    public void bindView() {
        mHeadImage = findView(R.id.iv_head_img);
        mNameInput = findView(R.id.et_name);
        mCompleteButton = findView(R.id.tv_complete);

        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(ChooseIdentityViewModel.class);

        // Created here so mOpenAlbumPermission exists before onClick and the result callbacks use
        // it.
        initPermission();
        GlideSDK.showUserHeadPortrait(requireContext(), mHeadImage, null, getAbbreviationName(mNameInput.getText().toString()));
        mNameInput.addTextChangedListener(this);
        // The watcher is added first, so this setText runs afterTextChanged and the Complete
        // button starts disabled for the empty name.
        mNameInput.setText("");
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.tv_complete);
        setOnClickEvent(R.id.iv_head_img);

        // Observed with the fragment's view as owner, so the observers are removed when the view
        // is destroyed.
        mViewModel.saveOrganizationSuccess.observe(getViewLifecycleOwner(), new Observer<Map<String, String>>() {
            @Override
            public void onChanged(Map<String, String> stringStringMap) {
                // Not filtered by isMyFragment, since only saveOrganization sets this value.
                // Without a cached user the button only stops loading and the page stays;
                // otherwise the completed flag is saved before autoGo gets the user and the
                // activity's intent.
                mCompleteButton.stopLoading();
                //认证结束
                UserL3Cache.User user = UserL3Cache.getInstance().getCache();
                if (user != null) {
                    user.setCompleted(true);
                    UserL3Cache.getInstance().saveCache(user);
                    ActivityUtils.autoGo(getActivity(), getActivity().getIntent(), user);
                }
            }
        });

        mViewModel.copyLocalFiles.observe(getViewLifecycleOwner(), new Observer<List<File>>() {
            @Override
            public void onChanged(List<File> files) {
                // These LiveData are shared with the personal profile page; the stored position
                // decides which page handles a value.
                if(!mViewModel.isMyFragment(ChooseIdentityViewModel.FRAGMENT_ORGANIZATION_PROFILE)){
                    return;
                }
                //copy的时候就可以展示图片
                unUploadFiles = files;
                if(!DataUtils.isEmpty(unUploadFiles)){
                    // Only the first file is shown, matching the picker's limit of one selection.
                    GlideSDK.showCircleByUrl(requireContext(), mHeadImage, unUploadFiles.get(0).getPath());
                }
            }
        });

        mViewModel.uploadSuccessFiles.observe(getViewLifecycleOwner(), new Observer<List<RemoteFile>>() {
            @Override
            public void onChanged(List<RemoteFile> remoteFiles) {
                if(!mViewModel.isMyFragment(ChooseIdentityViewModel.FRAGMENT_ORGANIZATION_PROFILE)){
                    return;
                }
                //上传成功后就继续提交
                if(!DataUtils.isEmpty(remoteFiles)){
                    // Clearing the pending list makes the next completeFill take the save branch
                    // with uploadedHeadImage instead of uploading again.
                    if(unUploadFiles != null){
                        unUploadFiles.clear();
                    }
                    uploadedHeadImage = remoteFiles.get(0);
                    completeFill();
                }
            }
        });

        mViewModel.loadError.observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                if(!mViewModel.isMyFragment(ChooseIdentityViewModel.FRAGMENT_ORGANIZATION_PROFILE)){
                    return;
                }
                //请求数据失败
                showToast(throwable.getMessage());
                // This also covers failures from copying and uploading the image, since every
                // request reports through loadError.
                dismissProgressLoading();
                //数据失败请求需要恢复按钮
                mCompleteButton.stopLoading();
            }
        });
    }

    private void initPermission(){
        // Requests storage read and write access. Once both are available the picker opens for one
        // image; denials are ignored.
        mOpenAlbumPermission = new EasyPermission(this, ADD_IMAGE_PERMISSION_CODE, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new EasyPermission.Callback() {
            @Override
            public void onNoProblem() {
                Matisse.from(FillOrganizationProfileFragment.this)
                        .welranexChoose(MimeType.ofImage(), Constants.FILE_PROVIDER_AUTHORITY)
                        .maxSelectable(1)
                        .forResult(ADD_IMAGE_REQ_CODE);
            }

            @Override
            public void onCheckPermissionFailure(List<String> noAllowedPermissions) {/*失败了，就不做任何处理了*/}
            @Override
            public void onAutoRequestFailure(List<String> noAllowedPermissions, List<String> forbidPermissions) {}
            @Override
            public void onUserRequestFailure(List<String> myNoAllowedPermissions, List<String> myForbidPermissions) {}
        });

        // When a permission cannot be requested in place, this shows a dialog whose confirm button
        // opens the system settings page with the permission code. The return from that page is
        // handled in onActivityResult.
        mOpenAlbumPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String permissionCodeName, String tips, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(requireActivity());
                builder.setTitle(permissionCodeName);
                builder.setMessage(tips);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(FillOrganizationProfileFragment.this, code);
                    }
                    @Override
                    public void cancel() {}
                });
                builder.build().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(R.id.tv_complete == v.getId()){
            completeFill();
        }else if(R.id.iv_head_img == v.getId()){
            // Goes through the permission check, which opens the picker through onNoProblem.
            mOpenAlbumPermission.check();
        }
    }

    /**
     * 输入名称不能为空
     */
    private boolean isFormContentCorrect(){
        return !TextUtils.isEmpty(mNameInput.getText().toString());
    }

    /**
     * 1.上传图片
     * 2.上传图片成功后，调后台提交接口
     */
    private void completeFill(){
        // Called from the Complete click and again from the upload observer. For example, with one
        // picked image the first call uploads it; the second, after the list is cleared, saves
        // with the uploaded RemoteFile. startLoading runs on both calls.
        String organizationName = mNameInput.getText().toString();
        mCompleteButton.startLoading();
        if(!DataUtils.isEmpty(unUploadFiles)){
            //1.上传图片
            mViewModel.uploadFiles(unUploadFiles);
        }else{
            //2.提交数据
            UserL3Cache.User user = UserL3Cache.getInstance().getCache();
            // An empty id is sent when no user is cached.
            String userId = user == null ? "" : user.getUserId();
            mViewModel.saveOrganization(userId, organizationName, uploadedHeadImage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the album permission request is forwarded; other request codes just reach the
        // superclass.
        if(requestCode == mOpenAlbumPermission.getCode()){
            mOpenAlbumPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Non-OK results are ignored, except the return from the settings page, which re-checks
        // the permission.
        if(resultCode != Activity.RESULT_OK && requestCode != mOpenAlbumPermission.getCode()){
            return;
        }
        if(requestCode == mOpenAlbumPermission.getCode()){
            mOpenAlbumPermission.onUserRequestResult();
            return;
        }
        if(ADD_IMAGE_REQ_CODE == requestCode && intent != null){
            // Passes the picked URIs and the original-size flag; the copied files come back
            // through copyLocalFiles.
            mViewModel.copyAndUploadImageFiles(requireContext(), Matisse.obtainResult(intent), Matisse.obtainOriginalState(intent));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any upload on the shared uploader and removes the watcher that was added in
        // bindView.
        NQuesFileUploadKits.getInstance().cancel();
        mNameInput.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text, including spaces only, enables Complete.
        if(isFormContentCorrect()){
            mCompleteButton.setEnabled(true);
        }else{
            mCompleteButton.setEnabled(false);
        }

        if(uploadedHeadImage != null){
            //已经上传的就不用改变图片
            return;
        }
        if(!DataUtils.isEmpty(unUploadFiles)){
            //复制到本地的也不能改变
            return;
        }
        // Redraws the placeholder avatar from the first two characters of the trimmed name.
        GlideSDK.showUserHeadPortrait(requireContext(), mHeadImage, null, getAbbreviationName(mNameInput.getText().toString()));
    }

    /**
     * Trims, then keeps at most two characters: "  Acme " gives "Ac", "A" stays "A", and null
     * gives an empty string.
     */
    public String getAbbreviationName(String name){
        if(name == null){
            return "";
        }
        name = name.trim();
        return name.length() > 2 ? name.substring(0, 2) : name;
    }
}
