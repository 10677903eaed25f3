/*
 * Runs a form for submitting or editing a certification request: an organization, a title for the
 * personal user type, a description of up to 200 characters, and up to nine images or videos. On
 * creation it fetches the latest certification from the server. It then either shows the form or a
 * status panel, and prefills the fields and media grid from that record. Added media passes
 * through a storage permission check, the Matisse picker and MediaFileProcessUtils, and lands in
 * mList as local File objects beside already uploaded RemoteFile entries. Submitting validates the
 * fields, uploads any local files first to collect their ids, then posts the added and deleted
 * file ids together with the text fields.
 */
package com.welranex.nques.user.certificate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.Constants;
import com.welranex.core.context.CoreActivity;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.upload.FileUploadKits;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.SoftKeyBroadManager;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.MediaFileProcessUtils;
import com.welranex.nques.common.cache.DiskCacheManager;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.CertificationDto;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.widget.button.WelranexButton;
import com.welranex.widget.dialog.ProgressDialog;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccess2Toast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 认证页面
 */
@Route(path = Router.CERTIFICATION_PATH)
public class CertificationActivity extends CoreActivity {

    /**
     * 从注册页面进入
     */
    private static final int FROM_REGISTER_CODE = 0;
    /**
     * 从其他页面进入
     */
    private static final int FROM_OTHER = 1;
    private static final String INTENT_KEY_FROM_KEY = "key";
    /**
     * Cap on media entries: the grid's item counter and the number of files the picker may still
     * return are both derived from this value.
     */
    private static final int MAX_FILES_SIZE = 9;
    /**
     * Enforced on the description field by a LengthFilter in onCreate and shown as the denominator
     * of the character counter.
     */
    private static final int MAX_CHARACTERS_COUNT = 200;

    /**
     * Created in initPermission; the "add" tile's click calls check() on it, and a granted result
     * continues in the OnNoProblemListener that opens the picker.
     */
    private EasyPermission mOpenCameraPermission = null;

    /**
     * Also matched in onActivityResult through getCode(), because the settings page opened from
     * the denial dialog returns with this code.
     */
    private static final int OPEN_CAMERA_PERMISSION_REQUEST_CODE = 512;
    /**
     * Only external storage read and write are requested here, no camera permission.
     */
    private static final String[] OPEN_CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 打开相册请求码
     */
    private static final int ALBUM_ACTIVITY_REQUEST_CODE = 0x100;

    private RecyclerViewHelper.WelranexAdapter mAdapter;
    /**
     * Grid data in display order, mixing local File objects (picked but not uploaded) and
     * RemoteFile objects (already on the server); the bind code and the submit code both branch on
     * this type.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * Ids of server-side files the user removed from the grid, sent with the post so the server
     * can drop them; local files need no record.
     */
    private List<String> mDeleteIds = new ArrayList<>();
    /**
     * Ids returned by the last successful upload; cleared and refilled on each upload success,
     * then sent as the added files.
     */
    private List<String> mAddIds = new ArrayList<>();
    private UserHttpModel mHttpModel;
    /**
     * Id of the latest certification from the server; if still empty at post time,
     * postCertification falls back to the cached user's id.
     */
    private String mId;
    private WelranexButton mSubmitBtn;
    private EditText mEtContent;
    private EditText mEtTitle;
    private EditText mEtOrganization;
    private TextView mCertificationTip;

    private LinearLayout mStatusControl;
    private TextView mStatusTitle;
    private TextView mStatusTip;
    private TextView mStatusBtn;
    private ViewController mViewController;
    private int mFromCode;// 0-注册页面 1-其他
    /**
     * Cached user, possibly null; setUserInfo relies on its catch and postCertification checks for
     * null before use.
     */
    private UserL3Cache.User mUser;
    private TextView mTvCharacterCount;
    private ProgressDialog mProgressDialog;
    private LinearLayout mPersonalTitleLayout;
    private TextView mUserTitle;
    private TextView mUserOrganization;
    private ImageView mUserHeadImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_certification);
        initTitleBar();

        mProgressDialog = new ProgressDialog(this);
        mHttpModel = new UserHttpModel();
        RecyclerView mRecyclerView = findViewById(R.id.rv_grid);

        mEtContent = findViewById(R.id.et_content);
        mEtContent.addTextChangedListener(mContentInputWatcher);

        mEtTitle = findViewById(R.id.et_title_input);
        mEtTitle.addTextChangedListener(mTitleInputWatcher);

        mEtOrganization = findViewById(R.id.et_organization_input);
        mEtOrganization.addTextChangedListener(mOrganizationInputWatcher);

        mPersonalTitleLayout = findViewById(R.id.ll_personal_title);
        mUserHeadImg = findViewById(R.id.iv_head_img);
        mUserTitle = findViewById(R.id.tv_user_title);
        mUserOrganization = findViewById(R.id.tv_user_organization);

        mTvCharacterCount = findViewById(R.id.tv_character_count);
        // Three-column vertical grid whose item count comes from the Counter below, so the
        // adapter's count can exceed mList by one.
        mAdapter = RecyclerViewHelper.quickInitGridRecyclerView(mRecyclerView, 3, RecyclerView.VERTICAL, R.layout.user_item_certification_media
                , new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        // 未达到上限时多出一个"添加"条目
                        if (mList.size() < MAX_FILES_SIZE) {
                            // Example: with 4 files the grid has 5 cells, the last being the add
                            // tile; with 9 files it has exactly 9 and no add tile.
                            return mList.size() + 1;
                        } else {
                            return mList.size();
                        }
                    }
                }
                , 6, 0
                , new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        // Only the extra last cell, which exists while under the cap, becomes the
                        // add tile; every other position maps to an mList entry.
                        if (mList.size() < MAX_FILES_SIZE && position == mList.size()) {
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs the storage permission flow; the picker opens only from
                                    // the OnNoProblemListener once permission is available.
                                    mOpenCameraPermission.check();
                                }
                            });

                            holder.findView(R.id.layout1).setVisibility(View.VISIBLE);
                            holder.findView(R.id.layout2).setVisibility(View.GONE);
                        } else {
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            holder.findView(R.id.layout1).setVisibility(View.GONE);
                            holder.findView(R.id.layout2).setVisibility(View.VISIBLE);

                            ImageView imageView = holder.findView(R.id.mIvPicture);
                            Object source = mList.get(position);
                            String fileName;
                            // Local files load from their absolute path and remote ones from their
                            // URL; the file name from either is used to decide whether to show the
                            // video badge.
                            if (source instanceof File) {
                                File file = (File) source;
                                GlideSDK.showCornerByUrl(CertificationActivity.this, imageView, file.getAbsolutePath(), 6);
                                fileName = file.getName();
                            } else {
                                RemoteFile file = (RemoteFile) source;
                                GlideSDK.showCornerByUrl(CertificationActivity.this, imageView, file.getUrl(), 6);
                                fileName = file.getFileName();
                            }

                            if (MediaFile.isVideoFileType(fileName)) {
                                holder.findView(R.id.iv_video_icon).setVisibility(View.VISIBLE);
                            } else {
                                holder.findView(R.id.iv_video_icon).setVisibility(View.GONE);
                            }
                        }

                        // Deleting a RemoteFile records its id in mDeleteIds so the post tells the
                        // server; a local File is simply dropped. The grid and submit button are
                        // then refreshed.
                        holder.findView(R.id.mIvDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Object removed = mList.remove(position);
                                if (removed instanceof RemoteFile) {
                                    RemoteFile rf = (RemoteFile) removed;
                                    mDeleteIds.add(rf.getId());
                                }
                                mAdapter.notifyDataSetChanged();
                                updateBottomBtnEnable();
                            }
                        });
                    }
                });

        mSubmitBtn = findViewById(R.id.tv_submit);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBeforePostCertification();
            }
        });

        initPermission();

        mViewController = findViewById(R.id.view_controller);
        // Puts the controller into its loading state until the server fetch callback calls show or
        // error.
        mViewController.load();

        mCertificationTip = findViewById(R.id.tv_certification_tip);
        mStatusControl = findViewById(R.id.ll_status_control);
        mStatusTitle = findViewById(R.id.tv_status_title);
        mStatusTip = findViewById(R.id.tv_status_tip);
        mStatusBtn = findViewById(R.id.tv_status_btn);

        // Lets a user with a pending or refused certification leave the status panel and reach the
        // form to modify or resubmit.
        mStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatusControl.setVisibility(View.GONE);
                mViewController.show();
                mCertificationTip.setVisibility(View.VISIBLE);
            }
        });

        mUser = UserL3Cache.getInstance().getCache();

        // Writes a flag to the disk cache under a fixed key on every visit to this page.
        DiskCacheManager.saveCache("cache_key_certification_page", "1");

        // Asynchronous; the form, status panel and grid are filled in its callbacks, not here.
        getLastCertificationFromServer();
        // Initial state is disabled, as all fields start empty and the grid holds only the add
        // tile.
        updateBottomBtnEnable();

        //限制认证说明的输入长度
        mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CHARACTERS_COUNT)});

        // Scrolls to the bottom when the keyboard opens over the description field, keeping it
        // visible; mScrollView is looked up below and only read once the keyboard opens.
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(getWindow().getDecorView());
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            //键盘打开事件
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                if (mEtContent.hasFocus()) {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            }

            //键盘关闭事件
            @Override
            public void onSoftKeyboardClosed() {

            }
        });

        mScrollView = findViewById(R.id.scrollView);
    }


    /**
     * NONE and PASSED show the form directly; any other status hides the form behind the status
     * panel. REFUSED gets the failure title, tip and resubmit label, and every other status gets
     * an empty title with the result and modify texts.
     */
    private void setCertificationStatus(int status) {
        if (CertificationDto.STATUE_NONE == status || CertificationDto.STATUE_PASSED == status) {
            mViewController.show();
            mCertificationTip.setVisibility(View.VISIBLE);
            mStatusControl.setVisibility(View.GONE);
        } else {
            mViewController.error();
            mCertificationTip.setVisibility(View.GONE);
            mStatusControl.setVisibility(View.VISIBLE);
            boolean isWarn = false;

            if (CertificationDto.STATUE_REFUSED == status) {
                isWarn = true;
            }
            mViewController.setErrorIcon(
                    isWarn ? R.drawable.user_review_verification_icon : R.drawable.user_review_verification_icon
            );
            mStatusTitle.setText(isWarn ? getString(R.string.verify_auth_failed) : "");
            mStatusTip.setText(getString(isWarn ? R.string.verify_fail_result : R.string.verify_ok_result));
            mStatusBtn.setText(getString(isWarn ? R.string.verify_resubmit : R.string.verify_modify));
        }
    }

    /**
     * Fills the live preview header with avatar, display name and an organization line whose icon
     * depends on the user type (2 is an organization). When the title is empty the line shows only
     * the organization; otherwise organization and title are joined by a hyphen.
     */
    private void setUserInfo(String title, String organization) {
        try {
            GlideSDK.showUserHeadPortrait(this, mUserHeadImg, UserL3Cache.getInstance().getPicture());
            // 用户类型 2 为机构
            boolean isOrg = 2 == mUser.getUserType();
            mUserOrganization.setCompoundDrawablesWithIntrinsicBounds(isOrg ? R.drawable.icon_org_certification : R.drawable.icon_person_certification,
                    0, 0, 0);
            mUserTitle.setText(mUser.getDisplayName());
            mUserOrganization.setText(TextUtils.isEmpty(title) ? organization : String.format("%1s-%2s", organization, title));
        } catch (Exception e) {
            mUserTitle.setText(title);
            mUserOrganization.setText(organization);
        }
    }

    /**
     * 根据用户类型更新页面UI
     *
     * @param dto
     */
    private void updatePageByUserType(CertificationDto dto) {
        // Without a fetched record or a cached user the type is unknown, so the title section is
        // shown and the title becomes required.
        if (dto == null && mUser == null) {
            mPersonalTitleLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The fetched record's member type takes precedence over the cached user type; only type 1
        // shows the title section.
        int userType = dto != null ? dto.getMemberType() : mUser.getUserType();
        // 用户类型 1 为个人
        mPersonalTitleLayout.setVisibility(1 == userType ? View.VISIBLE : View.GONE);
    }

    /**
     * 最底部的按钮是高亮还是不高亮状态
     */
    private void updateBottomBtnEnable() {
        // Enabled only when the organization is filled, the title is filled if its section is
        // visible, at least one media item exists, and the description is filled. getItemCount()
        // includes the add tile, so 0 files gives 1 (disabled), 1 file gives 2, and 9 files give 9
        // (both enabled).
        boolean personalUserTypeEnable = !TextUtils.isEmpty(mEtOrganization.getText().toString())
                && ((!TextUtils.isEmpty(mEtTitle.getText().toString()) && mPersonalTitleLayout.getVisibility() == View.VISIBLE)
                || mPersonalTitleLayout.getVisibility() != View.VISIBLE)
                && mAdapter.getItemCount() > 1
                && !TextUtils.isEmpty(mEtContent.getText().toString());

        mSubmitBtn.setEnabled(personalUserTypeEnable);
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // A missing extra counts as entry from another page.
        mFromCode = getIntent().getIntExtra(Router.UserRouter.INTENT_KEY_CERTIFICATION_FROM, FROM_OTHER);
        // From registration the back arrow is hidden and the assist text offers skipping; both
        // back and skip close this page and open the "me" page.
        if (mFromCode == FROM_REGISTER_CODE) {
            titleBar.getBack().setVisibility(View.GONE);
            TitleBar.init(titleBar, getString(R.string.verification_title)
                    , getString(R.string.skip), -1, new TitleBar.OnBackClickListener() {
                        @Override
                        public void onBack() {
                            finish();
                            //跳转到"我的"页面
                            Router.MainRouter.goMe(CertificationActivity.this);
                        }
                    }, new TitleBar.OnAssistClickListener() {
                        @Override
                        public void onAssist() {
                            finish();
                            //跳转到"我的"页面
                            Router.MainRouter.goMe(CertificationActivity.this);
                        }
                    });
        } else {
            // From other pages there is no assist text, and both back and assist only close this
            // page.
            titleBar.getBack().setVisibility(View.VISIBLE);
            TitleBar.init(titleBar, getString(R.string.verification_title)
                    , "", -1, new TitleBar.OnBackClickListener() {
                        @Override
                        public void onBack() {
                            finish();
                        }
                    }, new TitleBar.OnAssistClickListener() {
                        @Override
                        public void onAssist() {
                            finish();
                        }
                    });
        }
    }

    private void initPermission() {
        mOpenCameraPermission = new EasyPermission(this, OPEN_CAMERA_PERMISSION_REQUEST_CODE, OPEN_CAMERA_PERMISSIONS);
        // Shown when the permission is refused; the confirm button opens system settings with the
        // request code, whose return is routed to onUserRequestResult in onActivityResult.
        mOpenCameraPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(CertificationActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(CertificationActivity.this, code);
                    }

                    @Override
                    public void cancel() {

                    }

                });
                builder.build().show();
            }
        });
        mOpenCameraPermission.setOnNoProblemListener(new EasyPermission.OnNoProblemListener() {
            @Override
            public void onNoProblem() {
                // Remaining slots clamped at zero, e.g. 6 files already in the grid lets the
                // picker return at most 3 more.
                int count = (MAX_FILES_SIZE - mList.size()) < 0 ? 0 : MAX_FILES_SIZE - mList.size();
                Matisse.from(CertificationActivity.this)
                        .welranexChoose(MimeType.ofAll(), Constants.FILE_PROVIDER_AUTHORITY, true, count)
                        .forResult(ALBUM_ACTIVITY_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards only results for this page's storage request to EasyPermission.
        if (requestCode == mOpenCameraPermission.getCode()) {
            mOpenCameraPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings page re-evaluates the permission through EasyPermission.
        if (requestCode == mOpenCameraPermission.getCode()) {
            mOpenCameraPermission.onUserRequestResult();
        } else if (requestCode == ALBUM_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            mProgressDialog.show();
            MediaFileProcessUtils.handleMediaFiles(this, Matisse.obtainResult(data), new MediaFileProcessUtils.Callback() {
                @Override
                public void videoOk(File videoFile) {
                    mProgressDialog.hide();
                    // A video arrives as a single file, pictures as a list; both append after
                    // existing entries and refresh the grid and button.
                    mList.add(videoFile);
                    mAdapter.notifyDataSetChanged();
                    updateBottomBtnEnable();
                }

                @Override
                public void pictureOk(List<File> files) {
                    mProgressDialog.hide();
                    mList.addAll(files);
                    mAdapter.notifyDataSetChanged();
                    updateBottomBtnEnable();
                }

                @Override
                public void error(Throwable e) {
                    mProgressDialog.hide();
                    ToastUtils.show(e.getMessage());
                }
            }, Matisse.obtainOriginalState(data));
        }
    }

    /**
     * Uploads local files and, on success, posts the certification with the text read from the
     * fields at that moment. An upload error hides the progress dialog shown by
     * checkBeforePostCertification and shows the error message.
     */
    public void uploadFiles(List<File> files) {
        if (DataUtils.isEmpty(files)) {
            return;
        }

        File[] processedFiles = new File[files.size()];
        NQuesFileUploadKits.getInstance().uploadNQuesFile(files.toArray(processedFiles), new FileUploadKits.Callback() {
            @Override
            public void success(List<RemoteFile> results) {
                // Cleared first so a retried submission sends only the ids from this latest
                // upload.
                mAddIds.clear();
                for (RemoteFile result : results) {
                    mAddIds.add(result.getId());
                }
                postCertification(mEtContent.getText().toString(),
                        mEtTitle.getText().toString(), mEtOrganization.getText().toString());
            }

            @Override
            public void progress(long maxProgress, long progress) {
            }

            @Override
            public void error(Throwable e) {
                mProgressDialog.hide();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    private void getLastCertificationFromServer() {
        ModelProxy.asyRequest(mHttpModel, UserHttpModel.GET_CERTIFICATION_LATEST, new ModelProxy.Response<CertificationDto>() {
            @Override
            public void onSuccessful(CertificationDto dto) {
                // No earlier certification: show a blank form with the preview header filled from
                // the cached user alone.
                if (dto == null) {
                    setCertificationStatus(CertificationDto.STATUE_NONE);
                    updatePageByUserType(null);
                    setUserInfo("", "");
                    updateBottomBtnEnable();
                    return;
                }

                setCertificationStatus(dto.getStatus());
                // A refused record replaces the default failure tip with the server's audit
                // description.
                if (dto.getStatus() == CertificationDto.STATUE_REFUSED) {
                    mStatusTip.setText(StringUtils.standardPrint(dto.getAuditDescription()));
                }
                updatePageByUserType(dto);
                setUserInfo(dto.getTitle(), dto.getOrganization());
                mId = dto.getId();
                mEtOrganization.setText(dto.getOrganization());
                mEtTitle.setText(dto.getTitle());
                mEtTitle.setVisibility(1 == dto.getMemberType() ? View.VISIBLE : View.GONE);
                mEtContent.setText(dto.getDescription());
                // Remote files stay as RemoteFile objects so deleting one later records its id.
                for (RemoteFile file : dto.getFiles()) {
                    mList.add(file);
                }
                mAdapter.notifyDataSetChanged();
                updateBottomBtnEnable();
            }

            @Override
            public void onError(Throwable e) {
                updateBottomBtnEnable();
                // The controller is put in its error state before the 401 check, so a redirect to
                // login leaves it there.
                mViewController.error();
                if (e instanceof ServerException && ((ServerException) e).getHttpStatusCode() == 401) {
                    Router.UserRouter.goLogin(CertificationActivity.this);
                    return;
                }
                // For other errors the form is shown anyway as if no certification existed, with
                // the error message as a toast.
                setCertificationStatus(CertificationDto.STATUE_NONE);
                updatePageByUserType(null);
                ToastUtils.show(e.getMessage());
            }
        });
    }

    /**
     * 提交认证前判断输入框内容是否合法
     */
    private void checkBeforePostCertification() {
        // Checks run in order: organization, title (only while its section is visible),
        // description, then media; the first failure shows its toast and stops.
        hideSoftInput();
        String organization = mEtOrganization.getText().toString();
        if (TextUtils.isEmpty(organization)) {
            ToastUtils.show(getText(R.string.input_empty_cer_org_name));
            return;
        }
        String title = mEtTitle.getText().toString();
        if (mPersonalTitleLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(title)) {
            ToastUtils.show(getText(R.string.input_empty_cer_title));
            return;
        }
        String content = mEtContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getText(R.string.input_empty_remark));
            return;
        }
        if (mList.size() == 0) {
            ToastUtils.show(getText(R.string.input_empty_image));
            return;
        }
        // Only local files need uploading; RemoteFile entries are already on the server and are
        // described by the add and delete id lists.
        List<File> files = new ArrayList<>();
        for (Object obj : mList) {
            if (obj instanceof File) {
                files.add((File) obj);
            }
        }
        // Hidden by the upload error callback or by either postCertification callback.
        mProgressDialog.show();
        if (!DataUtils.isEmpty(files)) {
            uploadFiles(files);
        } else {
            postCertification(content, title, organization);
        }
    }

    /**
     * 提交认证申请
     *
     * @param content 认证说明
     * @param title   称号
     * @param org     机构
     */
    private void postCertification(String content, String title, String org) {
        // The payload carries the description, the added and deleted file ids, the id, the member
        // type when a user is cached, and the title and organization when not null.
        CertificationDto dto = new CertificationDto();
        dto.setDescription(content);
        dto.setCertificationUpload(new CertificationDto.CertificationUploadBean(mAddIds, mDeleteIds));
        // When no earlier certification id was loaded, the cached user's id is sent instead; with
        // no cached user mId stays as it was.
        if (TextUtils.isEmpty(mId)) {
            if (mUser != null) {
                mId = mUser.getUserId();
            }
        }
        if (mUser != null) {
            dto.setMemberType(mUser.getUserType());
        }
        dto.setId(mId);
        if (title != null) {
            dto.setTitle(title);
        }
        if (org != null) {
            dto.setOrganization(org);
        }

        // On success, shows a success toast, closes the page and, when entered from registration,
        // opens the "me" page.
        ModelProxy.asyRequest(mHttpModel, UserHttpModel.POST_CERTIFICATION, dto, new ModelProxy.Response<CertificationDto>() {
            @Override
            public void onSuccessful(CertificationDto dto) {
                WelranexSuccess2Toast.show(CertificationActivity.this);
                mProgressDialog.hide();
                finish();
                if (mFromCode == FROM_REGISTER_CODE) {
                    //跳转到"我的"页面
                    Router.MainRouter.goMe(CertificationActivity.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                mProgressDialog.hide();
                // A 401 sends the user to login without a toast; other errors show their message
                // and keep the form for another try.
                if (e instanceof ServerException && ((ServerException) e).getHttpStatusCode() == 401) {
                    Router.UserRouter.goLogin(CertificationActivity.this);
                    return;
                }
                ToastUtils.show(e.getMessage());
            }
        });
    }

    private NestedScrollView mScrollView;


    /**
     * 隐藏输入法
     */
    public void hideSoftInput() {
        // Hides the keyboard and clears focus from the whole window so no field keeps the cursor
        // before validation.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        this.getWindow().getDecorView().clearFocus();
    }


    private TextWatcher mTitleInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps the preview header and submit button in step with the title field.
            setUserInfo(editable.toString(), mEtOrganization.getText().toString());
            updateBottomBtnEnable();
        }
    };

    private TextWatcher mOrganizationInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps the preview header and submit button in step with the organization field.
            setUserInfo(mEtTitle.getText().toString(), editable.toString());
            updateBottomBtnEnable();
        }
    };

    private TextWatcher mContentInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Refreshes the counter and submit button on every description edit.
            setTextCount();
            updateBottomBtnEnable();
        }
    };


    private void setTextCount() {
        // Shows the current length over the maximum, e.g. "37/200".
        mTvCharacterCount.setText(mEtContent.length() + "/" + MAX_CHARACTERS_COUNT);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the HTTP model, hides the dialog and cancels any upload still running for this
        // page.
        mHttpModel.destroy();
        mProgressDialog.hide();
        NQuesFileUploadKits.getInstance().cancel();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records page entry for tracking and refreshes the character counter, e.g. after text is
        // restored.
        BuryPoint.trackEnterPage(CertificationActivity.class.getName());

        setTextCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records page exit, pairing with the entry record in onResume.
        BuryPoint.trackExitPage(CertificationActivity.class.getName());
    }
}
