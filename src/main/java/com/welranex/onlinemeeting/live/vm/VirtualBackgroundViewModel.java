/*
 * Keeps the meeting's virtual background state. It loads the default and personal background lists
 * into raw, uploads a picture and registers it as a personal background, deletes one, and reads or
 * sets which option the user has chosen: none, blur or a background image. Every request goes
 * through the HttpModel given by setModel, which must be called first. Results come back in
 * callbacks and reach observers through the SingleLiveEvent fields, while userChooseResult holds
 * the latest known choice locally. Errors on the list, upload, register and delete calls show a
 * toast.
 */
package com.welranex.onlinemeeting.live.vm;

import androidx.lifecycle.ViewModel;

import com.hjq.toast.ToastUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.FileUploadKits;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.datamodel.http.dto.rt.UserChooseVirtualBackgroundDto;
import com.welranex.nques.common.datamodel.http.dto.rt.VirtualBackgroundDto;
import com.welranex.nques.common.datamodel.http.dto.rt.VirtualBackgroundsPackDto;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.onlinemeeting.live.core.LivingParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置虚拟背景
 */
public class VirtualBackgroundViewModel extends ViewModel {

    /**
     * Values for UserChooseResult.type: no effect, blur, or a chosen background image.
     */
    public static final int NONE = 0;
    public static final int BLUR = 1;
    public static final int VIRTUAL_BACKGROUND = 2;

    /**
     * Set by setModel and used by every request method without a null check, so it must be set
     * before any of them run; it is released in onCleared.
     */
    private HttpModel model;


    /**
     * Posted with null once an upload attempt ends, whether the upload failed, registration failed
     * or registration succeeded, so the UI can stop any progress state on every outcome.
     */
    public SingleLiveEvent<Void> onUploadComplete = new SingleLiveEvent<>();
    public SingleLiveEvent<List<VirtualBackgroundDto>> onVirtualBackgroundDataChanged = new SingleLiveEvent<>();
    public SingleLiveEvent<VirtualBackgroundDto> onPostVirtualBackgroundSuccess = new SingleLiveEvent<>();
    public SingleLiveEvent<UserChooseVirtualBackgroundDto> onUserChooseVirtualBackground = new SingleLiveEvent<>();
    /**
     * Latest choice known to this view model; each post or delete choose call replaces it, and the
     * server's answer fills it only while it is still null.
     */
    public UserChooseResult userChooseResult;


    public void setModel(HttpModel model) {
        this.model = model;
    }

    /**
     * Cached backgrounds, defaults first and then personal ones, kept in step by load, register
     * and delete; this same list instance is what gets posted to observers.
     */
    public List<VirtualBackgroundDto> raw = new ArrayList<>();


    public void getVirtualBackgrounds() {
        model.get_virtualbackground(new ModelProxy.Response<VirtualBackgroundsPackDto>() {
            @Override
            public void onSuccessful(VirtualBackgroundsPackDto resp) {
                // Clearing before refilling keeps raw from doubling on repeated loads; for example
                // 3 defaults and 2 personal items give 5 entries, with the personal ones at
                // positions 3 and 4.
                List<VirtualBackgroundDto> defaultList = resp.getDefaults().getItems();
                List<VirtualBackgroundDto> personalList = resp.getUsers().getItems();
                raw.clear();
                raw.addAll(defaultList);
                raw.addAll(personalList);
                onVirtualBackgroundDataChanged.postValue(raw);
            }

            @Override
            public void onError(Throwable err) {
                ToastUtils.show(err.getMessage());
            }
        });
    }

    public void upload(List<File> files) {
        // The files are sent as one array; on success the returned remote files go to
        // postVirtualBackground, which posts onUploadComplete itself, so here only the error path
        // posts it.
        NQuesFileUploadKits.getInstance().uploadNQuesFile(files.toArray(new File[files.size()]), new FileUploadKits.Callback() {
            @Override
            public void success(List<RemoteFile> fileResults) {
                postVirtualBackground(fileResults);
            }

            @Override
            public void error(Throwable err) {
                onUploadComplete.postValue(null);
                ToastUtils.show(err.getMessage());
            }

            @Override
            public void progress(long count, long byteCountWritten) {
            }
        });
    }


    public void postVirtualBackground(List<RemoteFile> uploadResultList) {
        // Only the first uploaded file is registered; the list must not be empty, since get(0)
        // throws otherwise.
        RemoteFile remoteFile = uploadResultList.get(0);
        final String fileId = remoteFile.getId();
        model.post_virtualbackground(fileId, new ModelProxy.Response<VirtualBackgroundDto>() {
            @Override
            public void onSuccessful(VirtualBackgroundDto resp) {
                // The new item is appended to raw before the events fire, so observers that read
                // raw already see it.
                raw.add(resp);
                onUploadComplete.postValue(null);
                onPostVirtualBackgroundSuccess.postValue(resp);
            }

            @Override
            public void onError(Throwable err) {
                onUploadComplete.postValue(null);
                ToastUtils.show(err.getMessage());
            }
        });
    }


    public void deleteVirtualBackground(String id) {
        // Removes the first item with this id locally before the server call and without waiting
        // for its result; the break matters because removing inside a for-each loop and then
        // continuing would throw ConcurrentModificationException. If nothing matches, raw stays
        // unchanged.
        for (VirtualBackgroundDto background : raw) {
            if (background.getId().equals(id)) {
                raw.remove(background);
                break;
            }
        }
        model.delete_virtualbackground(id, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void resp) {
            }

            @Override
            public void onError(Throwable err) {
                ToastUtils.show(err.getMessage());
            }
        });
    }

    /**
     * 获取用户选择了哪个虚拟背景
     */
    public void getUserChooseVirtualBackground() {
        String conversationId = LivingParams.getInstance().getChannel();
        model.get_user_choose_virtualbackground(conversationId, new ModelProxy.Response<UserChooseVirtualBackgroundDto>() {
            @Override
            public void onSuccessful(UserChooseVirtualBackgroundDto data) {
                // The answer is applied only while userChooseResult is null, so a choice already
                // made locally by a post or delete call is not overwritten, and in that case no
                // event is posted.
                if (data != null && userChooseResult == null) {
                    userChooseResult = new UserChooseResult();
                    // Starts as NONE, and blur wins over an image: bokeh true with a background
                    // set still gives BLUR. With no current item the result stays NONE with
                    // applyAll false.
                    userChooseResult.setType(VirtualBackgroundViewModel.NONE);
                    UserChooseVirtualBackgroundDto.Item item = data.getCurrentVirtualBackground();
                    if (item != null) {
                        userChooseResult.setApplyAll(item.getApplytoAll());
                        if (item.getBokeh()) {
                            userChooseResult.setType(VirtualBackgroundViewModel.BLUR);
                        } else {
                            if (item.getVirtualBackground() != null) {
                                userChooseResult.setType(VirtualBackgroundViewModel.VIRTUAL_BACKGROUND);
                                userChooseResult.setVirtualBackgroundId(item.getVirtualBackground().getId());
                            }
                        }
                    }
                    onUserChooseVirtualBackground.postValue(data);
                }
            }

            @Override
            public void onError(Throwable err) {
            }
        });
    }


    public void postUserChooseBlurVirtualBackground(boolean applyTo, boolean isTeacher) {
        String conversationId;
        // With applyTo set, a fixed constant id replaces the current channel as the conversation
        // id; the other two choose methods pick it the same way.
        if (applyTo) {
            conversationId = "00000000-0000-0000-0000-000000000000";
        } else {
            conversationId = LivingParams.getInstance().getChannel();
        }
        // The local choice is replaced before the request and kept even if the request fails,
        // since both callbacks are empty.
        userChooseResult = new UserChooseResult();
        userChooseResult.setType(VirtualBackgroundViewModel.BLUR);
        userChooseResult.setApplyAll(applyTo);

        model.post_user_choose_blur_virtualbackground(conversationId, isTeacher
                , new ModelProxy.Response<Void>() {
                    @Override
                    public void onSuccessful(Void resp) {

                    }

                    @Override
                    public void onError(Throwable err) {

                    }
                });
    }

    public void postUserChooseVirtualBackground(String fileId, boolean applyTo, boolean isTeacher) {
        String conversationId;
        if (applyTo) {
            conversationId = "00000000-0000-0000-0000-000000000000";
        } else {
            conversationId = LivingParams.getInstance().getChannel();
        }
        // fileId is stored as the chosen background id and is also sent to the server along with
        // the role flag.
        userChooseResult = new UserChooseResult();
        userChooseResult.setVirtualBackgroundId(fileId);
        userChooseResult.setType(VirtualBackgroundViewModel.VIRTUAL_BACKGROUND);
        userChooseResult.setApplyAll(applyTo);

        model.post_user_choose_virtualbackground(conversationId, fileId, isTeacher
                , new ModelProxy.Response<Void>() {
                    @Override
                    public void onSuccessful(Void resp) {

                    }

                    @Override
                    public void onError(Throwable err) {

                    }
                });
    }


    public void deleteUserChooseVirtualBackground(boolean applyTo) {
        String conversationId;
        if (applyTo) {
            conversationId = "00000000-0000-0000-0000-000000000000";
        } else {
            conversationId = LivingParams.getInstance().getChannel();
        }
        // Clears the choice locally to NONE while keeping the applyTo scope it was cleared for.
        userChooseResult = new UserChooseResult();
        userChooseResult.setType(VirtualBackgroundViewModel.NONE);
        userChooseResult.setApplyAll(applyTo);

        model.delete_user_choose_virtualbackground(conversationId
                , new ModelProxy.Response<Void>() {
                    @Override
                    public void onSuccessful(Void resp) {
                    }

                    @Override
                    public void onError(Throwable err) {

                    }
                });
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Guards the case where setModel was never called.
        if (model != null) {
            model.destroy();
        }
    }

    public static class UserChooseResult {
        /**
         * @see #NONE
         * @see #BLUR
         * @see #VIRTUAL_BACKGROUND
         */
        private int type;
        private String virtualBackgroundId;
        private boolean applyAll;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getVirtualBackgroundId() {
            return virtualBackgroundId;
        }

        public void setVirtualBackgroundId(String virtualBackgroundId) {
            this.virtualBackgroundId = virtualBackgroundId;
        }

        public boolean isApplyAll() {
            return applyAll;
        }

        public void setApplyAll(boolean applyAll) {
            this.applyAll = applyAll;
        }
    }
}
