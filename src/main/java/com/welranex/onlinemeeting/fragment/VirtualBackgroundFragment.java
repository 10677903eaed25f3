/*
 * Runs the in-meeting virtual background picker: a five-column grid whose tiles are "none" at
 * position 0, "blur" at position 1, the loaded backgrounds at positions 2 onward, and, below the
 * upload limit, a trailing "add" tile. Tapping a tile applies the effect at once through
 * LivingEvents, while the "done" button reports the choice, the mirror switch and the apply-to-all
 * checkbox to VirtualBackgroundViewModel. Data arrives through activity-scoped LiveData observers
 * that refill mList and restore the saved selection. The add tile starts a storage permission
 * check, then an image picker, then file processing and an upload whose result is appended and
 * selected.
 */
package com.welranex.onlinemeeting.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.image.tools.ImageUtils;
import com.welranex.core.log.SLog;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.MediaFileProcessUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.datamodel.http.dto.rt.UserChooseVirtualBackgroundDto;
import com.welranex.nques.common.datamodel.http.dto.rt.VirtualBackgroundDto;
import com.welranex.nques.common.glide.GlideCornerTransform;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.LocalStorageHelper;
import com.welranex.onlinemeeting.live.OnlineMeetingActivity;
import com.welranex.onlinemeeting.live.core.LivingEvents;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.rtc.AgoraRtc;
import com.welranex.onlinemeeting.live.vm.VirtualBackgroundViewModel;
import com.welranex.widget.checkbox.ICheckBox;
import com.welranex.widget.checkbox.WelranexSwitcher2;
import com.welranex.widget.checkbox.SmoothCheckBox;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 虚拟背景设置页面
 */
public class VirtualBackgroundFragment extends BaseSSFragment {
    /**
     * Requested through mStoragePermission before the album picker opens; READ and WRITE are
     * requested together in one check.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Used both for the camera permission request and for the return from its system settings
     * page, so onRequestPermissionsResult and onActivityResult can route the result.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0x204;
    private static final int ALBUM_REQ_CODE = 0x200;
    /**
     * Fixed adapter positions of the two built-in tiles; backgrounds therefore start at position
     * 2, and mList index i maps to position i + 2.
     */
    private static final int NONE_INDEX = 0;
    private static final int BLUR_INDEX = 1;
    /**
     * Compared only against the count of non-default backgrounds, so default entries from the
     * server never use up this limit.
     */
    private static final int MAX_UPLOAD_COUNT = 9;

    private RecyclerView recyclerView;
    private RecyclerViewHelper.WelranexAdapter mAdapter;
    private VirtualBackgroundViewModel mVirtualBackgroundViewModel;
    private ViewGroup mVideoContainer;
    private EasyPermission mStoragePermission;
    private EasyPermission mCameraPermission;
    /**
     * Backing list for the background tiles; it is refilled from the view model and also changed
     * locally on upload success and delete.
     */
    private List<VirtualBackgroundDto> mList = new ArrayList<>();
    /**
     * Adapter position of the selected tile, not an index into mList: 0 is none, 1 is blur, and
     * for example 4 means mList.get(2).
     */
    private int mIndex = 0; // 从0开始
    /**
     * Cached result of isMaximumUploadCount(); it must be recomputed after every change to mList,
     * because the adapter's item count and the add-tile check both read it.
     */
    private boolean isMaximumUploadCount = false;

    public static VirtualBackgroundFragment newInstance() {
        return new VirtualBackgroundFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.online_meeting_popup_virtual_background;
    }

    @Override
    public void initView() {
        // These views must be looked up before initRecyclerView and onActivityCreated, which use
        // recyclerView and mVideoContainer.
        recyclerView = getView().findViewById(R.id.rv_virtual_background);
        mVideoContainer = getView().findViewById(R.id.container);
        ((WelranexSwitcher2) getView().findViewById(R.id.switcher)).setChecked(LivingParams.getInstance().isMirror());
        ((WelranexSwitcher2) getView().findViewById(R.id.switcher)).setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                // Redraws the local camera preview with the new mirror value right away; the value
                // is only saved when "done" is pressed.
                AgoraRtc.getInstance().showLocalCameraCanvas(requireContext(), mVideoContainer, true, isChecked);
            }
        });
        SmoothCheckBox checkbox = getView().findViewById(R.id.checkbox);
        // The apply-to-all option starts checked on every open, and its state is read only when
        // "done" is pressed.
        checkbox.setChecked(true);
        checkbox.setUncheckedColor(0xFF222222);
        getView().findViewById(R.id.tv_apply_all_meeting)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lets the label beside the checkbox toggle it as well, so tapping the
                        // text behaves like tapping the box.
                        checkbox.setChecked(! checkbox.isChecked(), true);
                    }
                });
        // Must run after recyclerView is found; mAdapter is created here, and later binding calls
        // rely on it being non-null.
        initTitleBar();
        initRecyclerView();
    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is closed first, then the choice is sent; the view is still reachable
                // here because the listener reads it right after.
                if(getActivity() != null && getActivity() instanceof OnlineMeetingActivity) {
                    ((OnlineMeetingActivity) getActivity()).closeVirtualBackground();
                }
                // The switch's current state is used, which may differ from LivingParams if the
                // user toggled it during this visit.
                boolean mirror = ((WelranexSwitcher2) getView().findViewById(R.id.switcher)).isChecked();
                SmoothCheckBox checkbox = getView().findViewById(R.id.checkbox);
                // The selection type is derived from mIndex; for a background tile the id comes
                // from mList.get(mIndex - 2), so mIndex must still point into mList.
                if(mIndex == NONE_INDEX) {
                    mVirtualBackgroundViewModel.postUserChooseVirtualBackground(null, checkbox.isChecked(), mirror);
                } else if(mIndex == BLUR_INDEX) {
                    mVirtualBackgroundViewModel.postUserChooseBlurVirtualBackground(checkbox.isChecked(), mirror);
                } else {
                    mVirtualBackgroundViewModel.postUserChooseVirtualBackground(getSelectedVirtualBackground().getId(), checkbox.isChecked(), mirror);
                }
                // The mirror flag is saved to local storage and also updated in the in-memory
                // LivingParams, which later visits read when they open.
                LivingEvents.getInstance().callSaveData(LocalStorageHelper.Keys.MIRROR, mirror);
                LivingParams.getInstance().setMirror(mirror);
            }
        });
    }

    private void initTitleBar() {
        // The title bar is moved down by the status bar height so it is not drawn under the status
        // bar in the immersive layout.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        TitleBar titleBar = getView().findViewById(R.id.title_bar);
        // The translation only shifts where the bar is drawn and does not change layout, so views
        // below it are not moved down.
        titleBar.setTranslationY(statusBarHeight);
        TitleBar.init(titleBar, "", null, -1, new TitleBar.OnBackClickListener() {
            @Override
            public void onBack() {
                if(getActivity() != null && getActivity() instanceof OnlineMeetingActivity) {
                    ((OnlineMeetingActivity) getActivity()).closeVirtualBackground();
                }
            }
        }, null);
    }

    private void initRecyclerView() {
        // Builds a vertical five-column grid; tile count and binding are supplied through the
        // Counter and BindViewHolderProxy callbacks, which read mList, mIndex and
        // isMaximumUploadCount live.
        mAdapter = RecyclerViewHelper.quickInitGridRecyclerView(
                        recyclerView,
                        5,
                        RecyclerView.VERTICAL,
                        R.layout.online_meeting_item_virtual_background,
                        new RecyclerViewHelper.Counter() {
                            @Override
                            public int size() {
                                // The count is none + blur + backgrounds, plus one add tile below
                                // the limit: with 3 backgrounds that gives 6 tiles (add at
                                // position 5), and at the limit of 9 custom ones, 11 tiles with no
                                // add tile.
                                return isMaximumUploadCount ? 1+mList.size()+1 : 1+mList.size()+2;
                            }
                        },
                        0,
                        0,
                        new RecyclerViewHelper.BindViewHolderProxy() {
                            @Override
                            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
                                // Only the tile at mIndex shows the selection border.
                                if(position == mIndex) {
                                    welranexViewHolder.findView(R.id.view_border).setVisibility(View.VISIBLE);
                                } else {
                                    welranexViewHolder.findView(R.id.view_border).setVisibility(View.GONE);
                                }
                                // Holders are recycled, so every optional decoration (delete
                                // button and its listener, icon background and tint, blur label)
                                // is reset before the branches below set only what each tile
                                // needs.
                                welranexViewHolder.findView(R.id.view_delete).setVisibility(View.GONE);
                                welranexViewHolder.findView(R.id.view_delete).setOnClickListener(null);
                                welranexViewHolder.findView(R.id.iv_icon).setBackground(null);
                                welranexViewHolder.findView(R.id.iv_icon).setBackgroundTintList(null);
                                welranexViewHolder.findView(R.id.tv_blur).setVisibility(View.GONE);
                                Object model;
                                ImageView imageView = welranexViewHolder.findView(R.id.iv_virtual_background);
                                // The none tile shows the banned icon, tinted with the theme color
                                // only while it is the selection.
                                if(position == NONE_INDEX) {
                                    welranexViewHolder.findView(R.id.iv_icon).setBackgroundResource(R.drawable.icon_banned);
                                    if(mIndex == NONE_INDEX) {
                                        welranexViewHolder.findView(R.id.iv_icon).setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.common_theme_color)));
                                    }
                                    model = R.drawable.online_meeting_virtual_background_default_bg;
                                } else if(position == BLUR_INDEX) {
                                    welranexViewHolder.findView(R.id.iv_icon).setBackground(null);
                                    welranexViewHolder.findView(R.id.tv_blur).setVisibility(View.VISIBLE);
                                    model = R.drawable.blur_virtual_backgroud;
                                } else if(position == mAdapter.getItemCount()-1 && position != NONE_INDEX && !isMaximumUploadCount) {
                                    welranexViewHolder.findView(R.id.iv_icon).setBackgroundResource(R.drawable.icon_add);
                                    model = R.drawable.online_meeting_virtual_background_default_bg;
                                } else {
                                    welranexViewHolder.findView(R.id.iv_icon).setBackground(null);
                                    // Any other position is a background at mList index position -
                                    // 2; the image model becomes its file URL instead of a
                                    // drawable resource.
                                    VirtualBackgroundDto virtualBackgroundDto = getVirtualBackgroundByPosition(position);
                                    model = virtualBackgroundDto.getFile().getUrl();
                                    // Only user-uploaded (non-default) backgrounds get a delete
                                    // button, and the listener captures this exact dto so deletion
                                    // does not depend on its position.
                                    if(! virtualBackgroundDto.isDefault()) {
                                        welranexViewHolder.findView(R.id.view_delete).setVisibility(View.VISIBLE);
                                        welranexViewHolder.findView(R.id.view_delete).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                deleteVirtualBackground(virtualBackgroundDto);
                                            }
                                        });
                                    }
                                }
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Either a drawable id or a URL string is loaded through the same
                                // Glide request: it resolves the real URL, shows a rounded
                                // placeholder, rounds the corners with radius 8, and decodes at
                                // 255 pixels to keep the tiles light.
                                Glide.with(getContext())
                                        .load(GlideSDK.imageRealUrl(imageView, model))
                                        .placeholder(ViewUtils.getCommonPlaceHolder(ViewUtils.getRectBgDrawable(
                                                ProxyApplication.get(),
                                                R.color.common_default_window_bg_color,
                                                4,
                                                0,
                                                Color.TRANSPARENT
                                        ), getContext().getDrawable(R.drawable.common_glide_place_holder_icon)))
                                        .apply(RequestOptions.bitmapTransform(new GlideCornerTransform(getContext(), 8)))
                                        .override(255)
                                        .into(imageView);
                            }
                        });
        mAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on the add tile starts the upload flow; at the limit the last tile is a
                // normal background and falls through to selection.
                if(position == mAdapter.getItemCount() - 1 && ! isMaximumUploadCount) {
                    // With no backgrounds loaded yet, the add tile does nothing, so uploading
                    // waits until the list has arrived.
                    if(mList == null || mList.size() == 0) {
                        return;
                    }
                    mStoragePermission.check();
                } else {
                    // These two branches leave position as it was; built-in and background tiles
                    // are all handled by the selection code below.
                    if(position == NONE_INDEX) {
                        position = NONE_INDEX;
                    } else if(position == BLUR_INDEX) {
                        position = BLUR_INDEX;
                    }
                    // Re-tapping the current tile is ignored, so the effect is not applied again.
                    if(mIndex == position) {
                        return;
                    }
                    // mIndex is updated before controlVirtualBackgroundByIndex, which reads it to
                    // pick none, blur or mList.get(mIndex - 2).
                    mIndex = position;
                    controlVirtualBackgroundByIndex();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preview is drawn with the saved mirror flag; the switch was set from the same flag
        // in initView, so they match on open.
        AgoraRtc.getInstance().showLocalCameraCanvas(requireContext(), mVideoContainer, true, LivingParams.getInstance().isMirror());
        initPermissions();
        if(mVirtualBackgroundViewModel == null) {
            initVirtualBackgroundViewModel();
        }
        // The list is requested, and whatever the view model already holds in raw and
        // userChooseResult is bound at once; later updates come through the observers.
        mVirtualBackgroundViewModel.getVirtualBackgrounds();
        // The view model is activity-scoped, so raw can hold data from an earlier visit; binding
        // it here fills the grid without waiting for the observer.
        bindVirtualBackgroundListValue(mVirtualBackgroundViewModel.raw);
        bindDefaultSelectIndex(mVirtualBackgroundViewModel.userChooseResult);
    }

    private void initPermissions() {
        // Once storage access is granted, the album picker opens; the three failure callbacks do
        // nothing, so a refusal simply leaves the page unchanged.
        mStoragePermission = new EasyPermission(this, 0x202, STORAGE_PERMISSIONS, new EasyPermission.Callback() {
            @Override
            public void onNoProblem() {
                // Single-select, images only, no camera capture, four columns; the result comes
                // back to onActivityResult under ALBUM_REQ_CODE.
                Matisse.from(VirtualBackgroundFragment.this)
                        .welranexChoose(MimeType.ofImage(false), Constants.FILE_PROVIDER_AUTHORITY)
                        .showSingleMediaType(true)
                        .countable(false)
                        .capture(false)
                        .spanCount(4)
                        .addFilter(new Filter() {
                            @Nullable
                            @Override
                            protected Set<MimeType> constraintTypes() {
                                return null;
                            }

                            @Nullable
                            @Override
                            public IncapableCause filter(Context context, Item item) {
                                // Without a context nothing is checked, so the item is accepted.
                                if(context == null) {
                                    return null;
                                }
                                if(item.isImage()) {
                                    InputStream inputStream = null;
                                    try {
                                        inputStream = context.getContentResolver().openInputStream(item.uri);
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // Only the bounds are decoded, so the check reads width
                                        // and height without loading the pixels.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeStream(inputStream, null, options);
                                        // 宽高都超过4096时拒绝
                                        if (options.outWidth > 4096 && options.outHeight > 4096) {
                                            return new IncapableCause(getString(R.string.image_size_exceed));
                                        }
                                    } catch (FileNotFoundException e) {
                                        // If the stream cannot be opened, the error is only logged
                                        // and the method goes on to return null, which accepts the
                                        // item.
                                        e.printStackTrace();
                                    } finally {
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // Returning null means the item has no incapable cause and can be
                                // selected; non-image items also reach this line.
                                return null;
                            }
                        })
                        .forResult(ALBUM_REQ_CODE);
            }

            @Override
            public void onCheckPermissionFailure(List<String> needRequestPermissions) {}

            @Override
            public void onAutoRequestFailure(List<String> needRequestPermissions, List<String> alwaysDeniedPermissions) {}

            @Override
            public void onUserRequestFailure(List<String> alwaysDeniedPermissions, List<String> needToAlterPermissions) {}
        });
        // When a needed permission cannot be asked for again, a dialog offers the system settings
        // page; its result returns to onActivityResult under the same request code.
        mStoragePermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int requestCode) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(requireActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(VirtualBackgroundFragment.this, requestCode);
                    }
                    @Override
                    public void cancel() {}
                });
                builder.build().show();
            }
        });
        // The camera permission has no callback; it is checked only so the local preview can show,
        // and the same settings dialog is set up for it.
        mCameraPermission = new EasyPermission(this, CAMERA_PERMISSION_REQUEST_CODE, CAMERA_PERMISSIONS, null);
        mCameraPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int requestCode) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(requireActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(VirtualBackgroundFragment.this, requestCode);
                    }
                    @Override
                    public void cancel() {}
                });
                builder.build().show();
            }
        });
        // The camera check starts immediately when the page is created, unlike the storage check,
        // which waits for a tap on the add tile.
        mCameraPermission.check();
    }

    private void initVirtualBackgroundViewModel() {
        // The ViewModel and its observers are scoped to the activity, and this instance is reused,
        // so each observer checks isAdded (false once the page is closed) before touching the views.
        mVirtualBackgroundViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(VirtualBackgroundViewModel.class);
        // A new list replaces mList and then reapplies the saved selection, because positions move
        // when the list changes.
        mVirtualBackgroundViewModel.onVirtualBackgroundDataChanged.observe(requireActivity(), new Observer<List<VirtualBackgroundDto>>() {
            @Override
            public void onChanged(List<VirtualBackgroundDto> virtualBackgroundDtos) {
                if(!isAdded()) {
                    return;
                }
                bindVirtualBackgroundListValue(virtualBackgroundDtos);
                bindDefaultSelectIndex(mVirtualBackgroundViewModel.userChooseResult);
            }
        });
        // A changed saved choice only moves the selection; the list itself is left as it is.
        mVirtualBackgroundViewModel.onUserChooseVirtualBackground.observe(requireActivity(), new Observer<UserChooseVirtualBackgroundDto>() {
            @Override
            public void onChanged(UserChooseVirtualBackgroundDto dto) {
                if(!isAdded()) {
                    return;
                }
                bindDefaultSelectIndex(mVirtualBackgroundViewModel.userChooseResult);
            }
        });
        // A finished upload is appended locally rather than reloading the list, then selected and
        // scrolled into view.
        mVirtualBackgroundViewModel.onPostVirtualBackgroundSuccess.observe(requireActivity(), new Observer<VirtualBackgroundDto>() {
            @Override
            public void onChanged(VirtualBackgroundDto dto) {
                if(!isAdded()) {
                    return;
                }
                mList.add(dto);
                // Adding the ninth custom background reaches the limit: the add tile disappears
                // and a toast explains why.
                isMaximumUploadCount = isMaximumUploadCount();
                if(isMaximumUploadCount) {
                    ToastUtils.show(getString(R.string.add_up_to_9_bg));
                }
                // The new item's mList index is size - 1, so its position is size + 1; for
                // example, after growing to 4 items, mIndex becomes 5, which is mList.get(3).
                mIndex = mList.size() + 1 + 1 - 1;
                controlVirtualBackgroundByIndex();
                mAdapter.notifyDataSetChanged();
                // The scroll is posted with a delay of 200 ms, so it runs after the
                // notifyDataSetChanged above rather than in the same pass.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(mAdapter.getItemCount()-1);
                    }
                }, 200);
            }
        });
        // The loading indicator shown in onActivityResult is hidden here once the view model
        // reports the upload finished.
        mVirtualBackgroundViewModel.onUploadComplete.observe(requireActivity(), new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                if(!isAdded()) {
                    return;
                }
                hideProgressLoading();
            }
        });
    }

    /**
     * A null list is treated as empty, which leaves only the none, blur and add tiles.
     */
    private void bindVirtualBackgroundListValue(List<VirtualBackgroundDto> virtualBackgroundDtos) {
        mList.clear();
        if(virtualBackgroundDtos != null) {
            mList.addAll(virtualBackgroundDtos);
        }
        isMaximumUploadCount = isMaximumUploadCount();
        mAdapter.notifyDataSetChanged();
    }

    private void bindDefaultSelectIndex(VirtualBackgroundViewModel.UserChooseResult userChooseResult) {
        int defaultSelectIndex = getDefaultSelectIndex(userChooseResult);
        // A result of 0 (none, unknown or not found) leaves mIndex unchanged, so a current
        // selection is kept instead of being reset to none.
        if(defaultSelectIndex != 0) {
            mIndex = defaultSelectIndex;
            controlVirtualBackgroundByIndex();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts only non-default entries, so at 9 or more custom backgrounds the add tile is hidden,
     * however many defaults there are.
     */
    private boolean isMaximumUploadCount() {
        if(mList == null) {
            return false;
        }
        int count = 0;
        for(VirtualBackgroundDto dto : mList) {
            if(! dto.isDefault()) {
                count ++ ;
            }
        }
        return count >= MAX_UPLOAD_COUNT;
    }

    /**
     * Asks for confirmation; cancelling does nothing.
     */
    private void deleteVirtualBackground(VirtualBackgroundDto virtualBackgroundDto) {
        WelranexDialog.Builder builder = new WelranexDialog.Builder(requireContext());
        builder.setMessage(getString(R.string.delete_virtual_background));
        builder.setConfirmText(getString(R.string.confirm));
        builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
            @Override
            public void ok() {
                // The selection moves to none and the effect is turned off before deletion, so the
                // deleted image is not left in use and mIndex does not point past the shortened
                // list.
                mIndex = NONE_INDEX;
                // 设置为无虚拟背景
                setVirtualBackground(null);
                // 删除
                mVirtualBackgroundViewModel.deleteVirtualBackground(virtualBackgroundDto.getId());
                // The local list is trimmed right away without waiting for the server; if the dto
                // is no longer in mList, the grid is not refreshed here.
                int index = mList.indexOf(virtualBackgroundDto);
                if(index >= 0) {
                    mList.remove(virtualBackgroundDto);
                    isMaximumUploadCount = isMaximumUploadCount();
                    mAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void cancel() {

            }
        });
        builder.build().show();
    }

    /**
     * Maps mIndex to one of the three LivingEvents effects; a background position must be at least
     * 2 and inside mList.
     */
    private void controlVirtualBackgroundByIndex() {
        if(mIndex == NONE_INDEX) {
            setVirtualBackground(null);
        } else if(mIndex == BLUR_INDEX){
            setBlurVirtualBackground();
        } else {
            setVirtualBackground(getSelectedVirtualBackground());
        }
    }

    /**
     * Turns the saved choice into an adapter position, returning 0 for a null result, the none
     * type, an empty id or an id that no longer exists in mList.
     */
    private int getDefaultSelectIndex(VirtualBackgroundViewModel.UserChooseResult userChooseResult) {
        if(mList == null) {
            return 0;
        }
        if(userChooseResult == null) {
            return 0;
        }
        if(userChooseResult.getType() == VirtualBackgroundViewModel.NONE) {
            return 0;
        }
        if(userChooseResult.getType() == VirtualBackgroundViewModel.BLUR) {
            return 1;
        }
        if(userChooseResult.getType() == VirtualBackgroundViewModel.VIRTUAL_BACKGROUND) {
            String id = userChooseResult.getVirtualBackgroundId();
            if(StringUtils.isEmpty(id)) {
                return 0;
            }
            for(int i=0;i<mList.size();i++) {
                if(mList.get(i).getId().equals(id)) {
                    // Matching ids map as mList index + 2: an id found at index 3 gives position
                    // 5.
                    return 1 + 1 + i;
                }
            }
        }
        return 0;
    }

    /**
     * The background image is cached as a file named by attachment id in the app's private
     * virtualBackground folder, so later selections reuse it without downloading.
     */
    private void openVirtualBackground(String attachmentId, String realPath) {
        final File picture = new File(ProxyApplication.get().getFileStreamPath("virtualBackground"), attachmentId);
        if(picture.exists()) {
            LivingEvents.getInstance().openVirtualBackground(true, picture.getAbsolutePath(), false);
        } else {
            // On a cache miss, the URL is loaded as a bitmap and saved as PNG before the effect is
            // turned on; until then the previous effect stays in place.
            Glide.with(requireActivity())
                    .asBitmap()
                    .load(realPath)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // If saving fails, nothing is applied, so the grid can show a
                            // selection whose effect is not active.
                            if(ImageUtils.save(resource, picture, Bitmap.CompressFormat.PNG, false)) {
                                LivingEvents.getInstance().openVirtualBackground(true, picture.getAbsolutePath(), false);
                            }
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    private void startPreview() {
        LivingEvents.getInstance().openPreview(true);
    }

    private void stopPreview() {
        LivingEvents.getInstance().openPreview(false);
    }

    /**
     * A null dto turns the effect off; otherwise the image comes from the cached file or a
     * download.
     */
    private void setVirtualBackground(VirtualBackgroundDto dto) {
        if(dto == null) {
            LivingEvents.getInstance().openVirtualBackground(false, null, false);
        } else {
            RemoteFile remoteFile = dto.getFile();
            openVirtualBackground(dto.getAttachmentId(), remoteFile.getUrl());
        }
    }

    /**
     * Blur is switched on with no image path; the third argument selects blur instead of an image.
     */
    private void setBlurVirtualBackground() {
        LivingEvents.getInstance().openVirtualBackground(true, null, true);
    }

    /**
     * Preview runs only while the page is visible, with onHidden stopping it.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        startPreview();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        stopPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are routed by request code to the matching EasyPermission, which runs its
        // callback, such as opening the album picker.
        if(requestCode == mStoragePermission.getCode()) {
            mStoragePermission.onRequestPermissionsResult(permissions, grantResults);
        }
        else if(requestCode == mCameraPermission.getCode()) {
            mCameraPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Apart from returns from the permission settings pages, results other than RESULT_OK,
        // and results without data, are ignored, including a cancelled album pick.
        if((resultCode == Activity.RESULT_OK && data != null) || requestCode == mStoragePermission.getCode() || requestCode == mCameraPermission.getCode()) {
            // A return from the settings page comes back under the permission's own code, and
            // onUserRequestResult checks again whether access was granted.
            if(requestCode == mStoragePermission.getCode()) {
                mStoragePermission.onUserRequestResult();
            } else if(requestCode == mCameraPermission.getCode()) {
                mCameraPermission.onUserRequestResult();
            } else if(requestCode == ALBUM_REQ_CODE) {
                SLog.d(VirtualBackgroundFragment.class, "onActivityResult requestCode == ALBUM_REQ_CODE");
                // The loading indicator stays up through processing and upload; it is hidden by
                // the onUploadComplete observer or by the error callback below.
                showProgressLoading(true);
                List<Uri> mSelected = Matisse.obtainResult(data);
                // The picked images are processed with the picker's "original" flag before upload;
                // videoOk stays empty because the picker only offers images.
                MediaFileProcessUtils.handleMediaFiles(requireActivity(), mSelected, new MediaFileProcessUtils.Callback() {
                    @Override
                    public void videoOk(File compressedVideo) {

                    }
                    @Override
                    public void pictureOk(List<File> images) {
                        SLog.d(VirtualBackgroundFragment.class, "MediaFileProcessUtils.handleMediaFiles pictureOk");
                        SLog.d(VirtualBackgroundFragment.class, "ready upload");
                        upload(images);
                    }
                    @Override
                    public void error(Throwable t) {
                        // On a processing failure only the indicator is hidden and a log line is
                        // written; no upload is made.
                        hideProgressLoading();
                        SLog.d(VirtualBackgroundFragment.class, "MediaFileProcessUtils.handleMediaFiles error");
                    }
                }, Matisse.obtainOriginalState(data));
            }
        }
    }

    /**
     * The view model uploads the files, and the outcome comes back through
     * onPostVirtualBackgroundSuccess and onUploadComplete.
     */
    private void upload(List<File> images) {
        mVirtualBackgroundViewModel.upload(images);
    }

    /**
     * When the page is detached, the activity is notified and the preview flag in LivingParams is
     * cleared.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity() != null && getActivity() instanceof OnlineMeetingActivity) {
            ((OnlineMeetingActivity) getActivity()).onCloseVirtualBackgroundFragment();
        }
        // When video is off in LivingParams, the off state is set again and also sent through
        // LivingEvents.
        if(!LivingParams.getInstance().isOpenVideo()) {
            LivingParams.getInstance().setOpenVideo(false);
            LivingEvents.getInstance().callOpenVideo(false);
        }
        LivingParams.getInstance().setVirtualBackgroundPreview(false);
    }

    /**
     * Valid only when mIndex is 2 or more and inside mList; mIndex 4, for example, returns
     * mList.get(2).
     */
    private VirtualBackgroundDto getSelectedVirtualBackground() {
        return mList.get(mIndex - 2);
    }

    /**
     * Same mapping as getSelectedVirtualBackground, but for a position being bound instead of the
     * selection.
     */
    private VirtualBackgroundDto getVirtualBackgroundByPosition(int pos) {
        return mList.get(pos - 2);
    }

    /**
     * A RecyclerView whose height is capped at two rows, so a longer grid scrolls inside that
     * height.
     */
    public static class InnerGridRecyclerView extends RecyclerView {
        public InnerGridRecyclerView(@NonNull Context context) {
            super(context);
        }
        public InnerGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }
        public InnerGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if(getChildCount() != 0) {
                int currentHeight = getMeasuredHeight();
                // The cap is twice the first child's height: with 80 px tiles and 300 px measured,
                // the height becomes 160 px, while a shorter height is left as it is.
                int preferredHeight = getChildAt(0).getMeasuredHeight() * 2;
                if(currentHeight > preferredHeight) {
                    setMeasuredDimension(getMeasuredWidth(), preferredHeight);
                }
            }
        }
    }
}
