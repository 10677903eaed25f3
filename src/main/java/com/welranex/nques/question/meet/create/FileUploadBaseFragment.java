/*
 * Base fragment that lets subclasses pick documents, gallery media or a single cover image, upload
 * them and keep the uploaded results. Each open method runs a storage permission check, and its
 * success callback starts the matching picker. The picker's result arrives in onActivityResult,
 * which either copies a document into local storage or hands the chosen media to
 * MediaFileProcessUtils; both routes end in uploadFiles. A successful upload stores the returned
 * files in documents, mediaFiles or coverImageFile by type, then calls the onUploadSuccess hook.
 * The permission helpers are created in onCreate, so the open methods only work after it has run.
 */
package com.welranex.nques.question.meet.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.upload.FileUploadKits;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.FileUtils;
import com.welranex.nques.common.MediaFileProcessUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.question.R;
import com.welranex.widget.dialog.WelranexDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public abstract class FileUploadBaseFragment extends BaseSSFragment {
    /**
     * Upload type tags passed to uploadFiles and onUploadSuccess; they choose which stored list or
     * field receives the uploaded files.
     */
    public static final int DOCUMENT = 0;
    public static final int MEDIA_FILE = 1;
    public static final int COVER_IMAGE_FILE = 2;

    /**
     * Every document and media upload in this fragment accumulates in these lists; documents is
     * also what the duplicate-name check compares against.
     */
    private List<RemoteFile> documents;
    private List<RemoteFile> mediaFiles;
    /**
     * Holds only the first file of the latest cover upload, replacing any earlier one.
     */
    private RemoteFile coverImageFile;

    public FileUploadBaseFragment() {
        documents = new ArrayList<>();
        mediaFiles = new ArrayList<>();
    }

    /**
     * One helper per picker, each with its own request code, so that permission and settings
     * results can be routed back to the helper that asked.
     */
    private EasyPermission mStoragePermission;
    private EasyPermission mOpenAlbumPermission;
    private EasyPermission mOpenImagePermission;

    /**
     * Permission codes differ from picker request codes, because onActivityResult tells a return
     * from the settings page apart from a picker return only by code.
     */
    public static final int ADD_DOC_PERMISSION_CODE = 0x2201;
    public static final int ADD_DOC_REQ_CODE = 0x2202;

    public static final int ADD_IMAGE_PERMISSION_CODE = 0x3101;
    public static final int ADD_IMAGE_REQ_CODE = 0x3102;

    public static final int ADD_COVER_IMAGE_PERMISSION_CODE = 0x4101;
    public static final int ADD_COVER_IMAGE_REQ_CODE = 0x4102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any open method, because those dereference the helpers created here.
        initPermission();
    }

    public void openDocumentDir() {
        mStoragePermission.check();
    }

    public void openMediaDir() {
        mOpenAlbumPermission.check();
    }

    public void openImageDir() {
        mOpenImagePermission.check();
    }

    /**
     * Starts an upload of the given files behind a loading indicator; for input that
     * DataUtils.isEmpty reports as empty it returns at once, and no callback or hook runs.
     */
    public void uploadFiles(int type, List<File> files) {
        if (DataUtils.isEmpty(files)) {
            return;
        }

        showProgressLoading(false);
        // The array is sized to the list, so toArray fills it directly.
        File[] array = new File[files.size()];
        NQuesFileUploadKits.getInstance().uploadNQuesFile(files.toArray(array), new FileUploadKits.Callback() {
            @Override
            public void progress(long progress, long max) {
            }

            @Override
            public void success(List<RemoteFile> data) {
                hideProgressLoading();
                /**
                 * 上传本地图片,获得返回图片URL信息为空,兼容
                 */
                try {
                    // Pairs each returned file with the local file at the same index to record its
                    // local path, e.g. three results and three files set three paths. If more
                    // entries come back than were sent, the index overrun is caught and the
                    // remaining entries keep no path.
                    if (!DataUtils.isEmpty(data) && !DataUtils.isEmpty(files)) {
                        int dataLength = DataUtils.getSize(data);
                        for (int i = 0; i < dataLength; i++) {
                            RemoteFile remoteFile = data.get(i);
                            File uploadFile = files.get(i);
                            remoteFile.setFileLocalPath(uploadFile.getPath());
                        }
                    }
                } catch (Exception ignored) {
                    //如有异常,不影响原有上传文件流程,忽略
                }
                // The lists are appended to, so repeated uploads accumulate; a cover upload keeps
                // only the first returned file. The hook runs after the stored state is updated.
                if (type == DOCUMENT) {
                    documents.addAll(data);
                } else if (type == MEDIA_FILE) {
                    mediaFiles.addAll(data);
                } else if (type == COVER_IMAGE_FILE) {
                    coverImageFile = data.get(0);
                }

                onUploadSuccess(type, data);
            }

            @Override
            public void error(Throwable e) {
                // A failure only hides the loading indicator and shows the message; nothing is
                // stored and onUploadSuccess is not called.
                hideProgressLoading();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    /**
     * Empty hook for subclasses; files is the list returned for this one upload, not the
     * accumulated list.
     */
    public void onUploadSuccess(int type, List<RemoteFile> files) {

    }

    private void initPermission() {
        // Document helper: once the permissions are in place it opens the system content picker
        // for a single file, filtered by the listed Word, Excel, PowerPoint and PDF MIME types,
        // with its result returned under ADD_DOC_REQ_CODE.
        mStoragePermission = new EasyPermission(this, ADD_DOC_PERMISSION_CODE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new EasyPermission.Callback() {
                    @Override
                    public void onNoProblem() {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("file/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        String[] mimeTypes = new String[] {
                                "application/msword",
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                                "application/vnd.ms-excel", "application/x-excel",
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                                "application/vnd.ms-powerpoint",
                                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                                "application/pdf" };
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        startActivityForResult(intent, ADD_DOC_REQ_CODE);
                    }

                    // The failure callbacks are empty, so a denial leaves the picker unopened and
                    // nothing further is done here.
                    @Override
                    public void onCheckPermissionFailure(List<String> permissions) {

                    }

                    @Override
                    public void onUserRequestFailure(List<String> deniedPermission,
                                                     List<String> foreverDeniedPermission) {

                    }

                    @Override
                    public void onAutoRequestFailure(List<String> deniedPermission,
                                                     List<String> foreverDeniedPermission) {

                    }
                });
        // When EasyPermission asks for a custom dialog, this one's confirm button opens the system
        // settings page with the given code, and that return comes back through onActivityResult;
        // the other two helpers set up the same dialog.
        mStoragePermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(requireActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(FileUploadBaseFragment.this, code);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                builder.build().show();
            }
        });

        // Media helper: it offers images plus MP4 video, up to nine items, with the result
        // returned under ADD_IMAGE_REQ_CODE.
        mOpenAlbumPermission = new EasyPermission(this, ADD_IMAGE_PERMISSION_CODE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new EasyPermission.Callback() {
                    @Override
                    public void onNoProblem() {
                        Set<MimeType> pictureTypes = MimeType.ofImage();
                        // MP4 joins the image types only for this picker; the cover picker builds
                        // its own image-only set.
                        pictureTypes.add(MimeType.MP4);
                        Matisse.from(FileUploadBaseFragment.this)
                                .welranexChoose(pictureTypes,
                                        Constants.FILE_PROVIDER_AUTHORITY)
                                .maxSelectable(9)
                                .forResult(ADD_IMAGE_REQ_CODE);
                    }

                    @Override
                    public void onCheckPermissionFailure(List<String> permissions) {

                    }

                    @Override
                    public void onUserRequestFailure(List<String> deniedPermission,
                                                     List<String> foreverDeniedPermission) {

                    }

                    @Override
                    public void onAutoRequestFailure(List<String> deniedPermission,
                                                     List<String> foreverDeniedPermission) {

                    }
                });
        mOpenAlbumPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(requireActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(FileUploadBaseFragment.this, code);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                builder.build().show();
            }
        });

        // Cover helper: a single image, shown in a four-column grid, with the result returned
        // under ADD_COVER_IMAGE_REQ_CODE.
        mOpenImagePermission = new EasyPermission(this, ADD_COVER_IMAGE_PERMISSION_CODE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new EasyPermission.Callback() {
                    @Override
                    public void onNoProblem() {
                        Set<MimeType> pictureTypes = MimeType.ofImage();
                        Matisse.from(FileUploadBaseFragment.this)
                                .welranexChoose(pictureTypes,
                                        Constants.FILE_PROVIDER_AUTHORITY)
                                .maxSelectable(1)
                                .spanCount(4)
                                .forResult(ADD_COVER_IMAGE_REQ_CODE);
                    }

                    @Override
                    public void onCheckPermissionFailure(List<String> permissions) {

                    }

                    @Override
                    public void onUserRequestFailure(List<String> deniedPermission,
                                                     List<String> foreverDeniedPermission) {

                    }

                    @Override
                    public void onAutoRequestFailure(List<String> deniedPermission,
                                                     List<String> foreverDeniedPermission) {

                    }
                });
        mOpenImagePermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(requireActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(FileUploadBaseFragment.this, code);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sends the system permission result to the helper whose code matches; any other code is
        // ignored here.
        if (requestCode == mStoragePermission.getCode()) {
            mStoragePermission.onRequestPermissionsResult(permissions, grantResults);
        } else if (requestCode == mOpenAlbumPermission.getCode()) {
            mOpenAlbumPermission.onRequestPermissionsResult(permissions, grantResults);
        } else if (requestCode == mOpenImagePermission.getCode()) {
            mOpenImagePermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return carrying a helper's code comes from the settings page; it is handed to that
        // helper and never reaches the picker handling below.
        if(requestCode == mStoragePermission.getCode()){
            mStoragePermission.onUserRequestResult();
            return;
        }else if(requestCode == mOpenAlbumPermission.getCode()){
            mOpenAlbumPermission.onUserRequestResult();
            return;
        }else if(requestCode == mOpenImagePermission.getCode()){
            mOpenImagePermission.onUserRequestResult();
            return;
        }

        // Anything other than RESULT_OK is dropped before picker results are handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (ADD_DOC_REQ_CODE == requestCode && data != null) {
            Uri uri = data.getData();
            // Only the last path segment is kept, so the name can be used as a local file name.
            String fileName = baseFileName(Utils.getRealFileNameFromUri(uri));
            try {
                // A document whose name matches one already uploaded in this fragment is rejected
                // before any copying.
                if (checkAlreadyUploadFile(documents, fileName)) {
                    ToastUtils.show(requireContext().getString(R.string.file_is_upload));
                    return;
                }
                // A name of . or .. would refer to a directory rather than a new file, so the pick
                // is rejected.
                if (".".equals(fileName) || "..".equals(fileName)) {
                    ToastUtils.show(getText(R.string.pick_file_fail));
                    return;
                }
                // The content URI is copied into a local storage file, because uploadFiles takes
                // File objects.
                InputStream inputStream = requireActivity().getContentResolver().openInputStream(uri);
                File file = FileUtils.newStorageFile(requireContext(), fileName);
                FileUtils.writeFile(file, inputStream);
                if (file != null && file.exists()) {
                    //上传至服务端
                    uploadFiles(DOCUMENT, Arrays.asList(file));
                } else {
                    ToastUtils.show(getText(R.string.pick_file_fail));
                }

                // deleteOnExit only marks the copy for removal when the virtual machine exits, so
                // it stays in place while the upload uses it.
                file.deleteOnExit();
            } catch (Exception e) {
                ToastUtils.show(getText(R.string.pick_file_fail));
            }
        } else if ((ADD_IMAGE_REQ_CODE == requestCode || ADD_COVER_IMAGE_REQ_CODE == requestCode) && data != null) {
            // Media picks and cover picks share this path; requestCode, captured by the callbacks
            // below, decides which upload type is used.
            List<Uri> images = Matisse.obtainResult(data);
            // On the upload path this indicator is hidden by uploadFiles' callbacks; on a
            // processing failure it is hidden by the error callback below.
            showProgressLoading();
            MediaFileProcessUtils.handleMediaFiles(requireContext(), images, new MediaFileProcessUtils.Callback() {
                /**
                 * 获得压缩视频完成
                 */
                @Override
                public void videoOk(File compressImageFile) {
                    // Each processed video is uploaded on its own as a one-item list.
                    List<File> videoFiles = new ArrayList<>();
                    videoFiles.add(compressImageFile);

                    if (ADD_IMAGE_REQ_CODE == requestCode) {
                        uploadFiles(MEDIA_FILE, videoFiles);
                    } else if (ADD_COVER_IMAGE_REQ_CODE == requestCode) {
                        uploadFiles(COVER_IMAGE_FILE, videoFiles);
                    } else {
                        throw new RuntimeException("The request code can't pick any file type!");
                    }
                }

                /**
                 * 获得压缩图片完成
                 */
                @Override
                public void pictureOk(List<File> imageFiles) {
                    // Images from a cover pick are uploaded as COVER_IMAGE_FILE, all others as
                    // MEDIA_FILE.
                    uploadFiles(ADD_COVER_IMAGE_REQ_CODE == requestCode ? COVER_IMAGE_FILE : MEDIA_FILE, imageFiles);
                }

                @Override
                public void error(Throwable error) {
                    hideProgressLoading();
                    ToastUtils.show(error.getMessage());
                }
            }, Matisse.obtainOriginalState(data));
        }
    }

    /**
     * Returns the part after the last / or \, e.g. docs\sub/a.pdf gives a.pdf. With neither
     * separator the index is -1, so the whole name comes back, and null stays null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }

    /**
     * 检查文件是否已经上传，不会根据文件顺序一一对比，所以不用考虑两个集合大小不一样
     */
    public boolean checkAlreadyUploadFile(List<RemoteFile> documents, String currentUploadName) {
        // An empty or null name, or no uploaded documents, counts as not uploaded.
        if (TextUtils.isEmpty(currentUploadName) || DataUtils.isEmpty(documents)) {
            return false;
        }

        for (RemoteFile uploadedFile : documents) {
            // Names are compared exactly, so two different files with the same name count as
            // duplicates.
            if (TextUtils.equals(currentUploadName, uploadedFile.getFileName())) {
                return true;
            }
        }
        return false;
    }
}
