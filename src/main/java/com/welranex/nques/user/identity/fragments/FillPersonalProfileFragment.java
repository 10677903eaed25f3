/*
 * Collects a nickname, gender, job and optional head image, then saves them as the personal
 * profile and routes the user onward. bindView gets an activity-scoped ChooseIdentityViewModel,
 * requests job options and draws an initials avatar, and setListener registers the observers that
 * drive the rest. Tapping the head image goes through a storage permission check, then the Matisse
 * picker, then onActivityResult, which has the ViewModel copy the image; copyLocalFiles then
 * stores the copy as pending. completeFill uploads any pending file first and is re-entered from
 * the upload-success observer to save. On save success, the cached user is marked completed. The
 * complete button is enabled only while isFormContentCorrect holds, and this is rechecked on every
 * name edit and option pick.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.nques.user.identity.ChooseIdentityViewModel;
import com.welranex.nques.user.utils.ActivityUtils;
import com.welranex.widget.button.WelranexButton;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.toast.WelranexSuccess2Toast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements TextWatcher on the name field so that each edit re-evaluates the complete button and,
 * while no photo is chosen, redraws the initials avatar.
 */
public class FillPersonalProfileFragment extends AbstractSSSFragment<BasePresenter> implements TextWatcher {

    private ImageView mHeadImage;
    private EditText mNameInput;
    private TextView mGenderText;
    private TextView mJobText;
    private WelranexButton mCompleteButton;

    /**
     * The two request codes must differ: onActivityResult tells the picker result apart from the
     * return from the permission settings page.
     */
    private static final int ADD_IMAGE_PERMISSION_CODE = 0x4101;
    private static final int ADD_IMAGE_REQ_CODE = 0x4102;
    private EasyPermission mOpenAlbumPermission;


    private ChooseIdentityViewModel mViewModel;

    public static FillPersonalProfileFragment newInstance() {
        return new FillPersonalProfileFragment();
    }


    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_fill_personal_profile;
    }

    @Override
    public void bindView() {
        mHeadImage = findView(R.id.iv_head_img);
        mNameInput = findView(R.id.et_name);
        mGenderText = findView(R.id.tv_gender);
        mJobText = findView(R.id.tv_job);
        mCompleteButton = findView(R.id.tv_complete);

        // The ViewModel is scoped to the activity and shared with other fragments, which is why
        // the upload and error observers check isMyFragment first.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(ChooseIdentityViewModel.class);

        initPermission();

        // This spinner is dismissed by either the options success observers or loadError.
        showProgressLoading();
        mViewModel.loadJobOptions();

        // A null URL makes the avatar show initials; the field is still empty here, so
        // getAbbreviationName yields "".
        GlideSDK.showUserHeadPortrait(requireContext(), mHeadImage, null, getAbbreviationName(mNameInput.getText().toString()));
        mNameInput.addTextChangedListener(this);
        // The listener is attached first, so this setText fires afterTextChanged once and disables
        // the complete button for the empty form.
        mNameInput.setText("");

        // Both popups must exist before the options observers fire, because those observers call
        // setData on them.
        initGenderPopupWindow();
        initJobPopupWindow();
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.rl_gender_select);
        setOnClickEvent(R.id.rl_job_select);
        setOnClickEvent(R.id.tv_complete);
        setOnClickEvent(R.id.iv_head_img);

        // These observers use the fragment's view as lifecycle owner, so they are removed when the
        // view is destroyed.
        mViewModel.savePersonalSuccess.observe(getViewLifecycleOwner(), new Observer<Map<String, String>>() {
            @Override
            public void onChanged(Map<String, String> stringStringMap) {
                WelranexSuccess2Toast.show(requireContext());
                mCompleteButton.stopLoading();

                // If no user is cached, the toast still shows and loading stops, but nothing is
                // marked completed and no navigation happens.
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
                if(!mViewModel.isMyFragment(ChooseIdentityViewModel.FRAGMENT_PERSONAL_PROFILE)){
                    return;
                }
                // The list is kept as the pending upload for completeFill; only its first file is
                // previewed, and the picker allows one selection.
                unUploadFiles = files;
                if (!DataUtils.isEmpty(files)) {
                    GlideSDK.showCircleByUrl(requireContext(), mHeadImage, files.get(0).getPath());
                }
            }
        });

        mViewModel.uploadSuccessFiles.observe(getViewLifecycleOwner(), new Observer<List<RemoteFile>>() {
            @Override
            public void onChanged(List<RemoteFile> remoteFiles) {
                if(!mViewModel.isMyFragment(ChooseIdentityViewModel.FRAGMENT_PERSONAL_PROFILE)){
                    return;
                }
                if (!DataUtils.isEmpty(remoteFiles)) {
                    // Clearing the pending list is what makes the re-entered completeFill take the
                    // save branch instead of uploading the same file again.
                    if (unUploadFiles != null) {
                        unUploadFiles.clear();
                    }
                    // The first remote file becomes the head image sent with savePersonal, and it
                    // stays set for later saves.
                    uploadedHeadImage = remoteFiles.get(0);
                    completeFill();
                }
            }
        });
        mViewModel.loadError.observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // The spinner is dismissed before the ownership check, so an error raised for
                // another fragment sharing the ViewModel still hides it here.
                dismissProgressLoading();
                if(!mViewModel.isMyFragment(ChooseIdentityViewModel.FRAGMENT_PERSONAL_PROFILE)){
                    return;
                }
                showToast(throwable.getMessage());
                mCompleteButton.stopLoading();
            }
        });

        // Server options replace the popup's built-in defaults. This observer uses the fragment
        // itself as owner, not its view.
        mViewModel.loadJobOptionsSuccess.observe(this, new Observer<List<PersonBasicParamsDto.Options>>() {
            @Override
            public void onChanged(List<PersonBasicParamsDto.Options> options) {
                dismissProgressLoading();
                List<OptionsPopupWindow.Option> data = new ArrayList<>();
                // Each DTO becomes an Option with its name as the label and its value as the
                // value; the list replaces the popup's defaults in place.
                for (PersonBasicParamsDto.Options option : options) {
                    data.add(new OptionsPopupWindow.Option(option.getName(), option.getValue()));
                }
                mJobPopupWindow.setData(data);

            }
        });

        mViewModel.loadGenderOptionsSuccess.observe(this, new Observer<List<PersonBasicParamsDto.Options>>() {
            @Override
            public void onChanged(List<PersonBasicParamsDto.Options> options) {
                dismissProgressLoading();
                List<OptionsPopupWindow.Option> data = new ArrayList<>();
                for (PersonBasicParamsDto.Options option : options) {
                    data.add(new OptionsPopupWindow.Option(option.getName(), option.getValue()));
                }
                mGenderPopupWindow.setData(data);

            }
        });
    }

    private void initPermission() {
        // When the permission is granted, onNoProblem opens the picker for one image; its result
        // arrives in onActivityResult under ADD_IMAGE_REQ_CODE.
        mOpenAlbumPermission = new EasyPermission(this,
                ADD_IMAGE_PERMISSION_CODE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new EasyPermission.Callback() {
            @Override
            public void onNoProblem() {
                Matisse.from(FillPersonalProfileFragment.this)
                        .welranexChoose(MimeType.ofImage(), Constants.FILE_PROVIDER_AUTHORITY)
                        .maxSelectable(1)
                        .forResult(ADD_IMAGE_REQ_CODE);
            }

            @Override
            public void onCheckPermissionFailure(List<String> permissions) {
            }

            @Override
            public void onUserRequestFailure(List<String> deniedList, List<String> foreverDeniedList) {
            }

            @Override
            public void onAutoRequestFailure(List<String> deniedList, List<String> foreverDeniedList) {

            }
        });

        // The confirm button opens the system settings page with the permission's code. The return
        // from that page is routed through onActivityResult to onUserRequestResult.
        mOpenAlbumPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int permissionCode) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(requireActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(FillPersonalProfileFragment.this, permissionCode);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                builder.build().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_gender_select == v.getId()) {
            showGenderPopupWindow();
        } else if (R.id.rl_job_select == v.getId()) {
            showJobPopupWindow();
        } else if (R.id.tv_complete == v.getId()) {
            completeFill();
        } else if (R.id.iv_head_img == v.getId()) {
            // check() runs onNoProblem directly when access is already granted; otherwise it goes
            // through the permission request flow.
            mOpenAlbumPermission.check();
        }
    }

    private OptionsPopupWindow mGenderPopupWindow;
    private OptionsPopupWindow.Option mGenderOption;

    private void initGenderPopupWindow() {
        mGenderPopupWindow = new OptionsPopupWindow(requireContext(), OptionsPopupWindow.GENDER_TYPE);
        mGenderPopupWindow.setOnOptionSelectedListener(new OptionsPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onSelected(OptionsPopupWindow.Option option) {
                // The label is shown as text and the value is stored as the view tag; the fragment
                // keeps the Option itself for building the save request.
                mGenderOption = option;
                mGenderText.setText(mGenderOption.key);
                mGenderText.setTag(mGenderOption.value);
                if (isFormContentCorrect()) {
                    mCompleteButton.setEnabled(true);
                } else {
                    mCompleteButton.setEnabled(false);
                }
            }
        });
    }


    private void showGenderPopupWindow() {
        // Hiding the keyboard first keeps the soft input from covering the bottom popup.
        hideSoftInput(requireActivity());
        mGenderPopupWindow.show(getView());
    }

    private OptionsPopupWindow mJobPopupWindow;
    private OptionsPopupWindow.Option mJobOption;

    private void initJobPopupWindow() {
        mJobPopupWindow = new OptionsPopupWindow(requireContext(), OptionsPopupWindow.JOB_TYPE);
        mJobPopupWindow.setOnOptionSelectedListener(new OptionsPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onSelected(OptionsPopupWindow.Option option) {
                mJobOption = option;
                mJobText.setText(mJobOption.key);
                mJobText.setTag(mJobOption.value);
                if (isFormContentCorrect()) {
                    mCompleteButton.setEnabled(true);
                } else {
                    mCompleteButton.setEnabled(false);
                }
            }
        });
    }

    private void showJobPopupWindow() {
        hideSoftInput(requireActivity());
        mJobPopupWindow.show(getView());
    }

    /**
     * The head image is optional. The name is not trimmed, so a name of only spaces counts as
     * filled.
     */
    private boolean isFormContentCorrect() {
        if (TextUtils.isEmpty(mNameInput.getText().toString())) {
            return false;
        }
        if (mGenderOption == null) {
            return false;
        }
        return mJobOption != null;
    }

    /**
     * This is called both from the complete button and from the upload-success observer. The first
     * pass uploads pending files, and the second pass, with nothing pending, saves.
     */
    private void completeFill() {
        if (!isFormContentCorrect()) {
            return;
        }

        String nickName = mNameInput.getText().toString();
        mCompleteButton.startLoading();

        // Upload the picked head image first; its success callback calls back into this method.
        if (!DataUtils.isEmpty(unUploadFiles)) {
            mViewModel.uploadFiles(unUploadFiles);
        } else {
            UserL3Cache.User user = UserL3Cache.getInstance().getCache();
            // With no cached user, the save is sent with an empty user id.
            String userId = user == null ? "" : user.getUserId();
            PersonBasicParamsDto.Options job = new PersonBasicParamsDto.Options();
            job.setName(mJobOption.key);
            // Appending "" turns the Object value into a string. For example, the default gender
            // "Male" has value 1 and sends "1", and the job "Investor" sends "Investor".
            // uploadedHeadImage is null when no photo was picked.
            job.setValue(mJobOption.value + "");
            PersonBasicParamsDto.Options gender = new PersonBasicParamsDto.Options();
            gender.setName(mGenderOption.key);
            gender.setValue(mGenderOption.value + "");
            mViewModel.savePersonal(userId, nickName, job, gender, uploadedHeadImage);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results carrying the permission helper's own code are forwarded, so other requests
        // raised on this fragment are ignored here.
        if (requestCode == mOpenAlbumPermission.getCode()) {
            mOpenAlbumPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped, except the return from the settings page.
        if (resultCode != Activity.RESULT_OK && requestCode != mOpenAlbumPermission.getCode()) {
            return;
        }

        // The settings-page return is handled whatever its result code; for example,
        // RESULT_CANCELED with the picker code returns early above.
        if (requestCode == mOpenAlbumPermission.getCode()) {
            mOpenAlbumPermission.onUserRequestResult();
        } else if (ADD_IMAGE_REQ_CODE == requestCode && data != null) {
            // This passes the picked URIs and the original-size flag; the copied files come back
            // through the copyLocalFiles observer.
            mViewModel.copyAndUploadImageFiles(
                    requireContext(),
                    Matisse.obtainResult(data),
                    Matisse.obtainOriginalState(data));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any upload still running is cancelled when the fragment leaves, so its success observer
        // cannot re-enter completeFill.
        NQuesFileUploadKits.getInstance().cancel();
        mNameInput.removeTextChangedListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * unUploadFiles holds local copies awaiting upload and is emptied on upload success.
     * uploadedHeadImage holds the remote result that is reused by every later save.
     */
    private List<File> unUploadFiles;
    private RemoteFile uploadedHeadImage;

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormContentCorrect()) {
            mCompleteButton.setEnabled(true);
        } else {
            mCompleteButton.setEnabled(false);
        }

        // Once a photo is picked or uploaded, the initials avatar must not overwrite it, so
        // redrawing stops here.
        if (uploadedHeadImage != null) {
            return;
        }

        if (!DataUtils.isEmpty(unUploadFiles)) {
            return;
        }

        GlideSDK.showUserHeadPortrait(requireContext(), mHeadImage, null, getAbbreviationName(mNameInput.getText().toString()));
    }

    /**
     * Trims the name and keeps at most two characters: "  Alexandra " gives "Al", "Jo" stays "Jo",
     * and null gives "".
     */
    public String getAbbreviationName(String name) {
        if (name == null) {
            return "";
        }
        name = name.trim();
        if (name.length() > 2) {
            name = name.substring(0, 2);
        }
        return name;
    }
}
