/*
 * Holds the state shared by the identity activity and its page fragments: the target pager
 * position, outcome LiveData for option loading, profile saving, image copying and uploading, and
 * one shared error channel. Fragments start requests here and observe the results. Pages observe
 * the shared loadError, copyLocalFiles and uploadSuccessFiles, so they filter with isMyFragment
 * against the last position written to nextFragment. A page saves its profile in two steps: a
 * chosen image is first copied locally, then uploaded on submit, and the resulting RemoteFile is
 * passed to savePersonal or saveOrganization.
 */
package com.welranex.nques.user.identity;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.FileUploadKits;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.MediaFileProcessUtils;
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.nques.user.model.http.UserHttpModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseIdentityViewModel extends ViewModel {
    /**
     * Pager positions; the activity's adapter maps each one to its page fragment, and its count
     * matches these three values.
     */
    public static final int FRAGMENT_START = 0;
    public static final int FRAGMENT_PERSONAL_PROFILE = 1;
    public static final int FRAGMENT_ORGANIZATION_PROFILE = 2;

    public MutableLiveData<Integer> nextFragment = new MutableLiveData<>();
    /**
     * Shared by every request in this class, so an observer cannot tell from the value alone which
     * call failed.
     */
    public MutableLiveData<Throwable> loadError = new MutableLiveData<>();
    public MutableLiveData<Map<String, String>> savePersonalSuccess = new MutableLiveData<>();
    public MutableLiveData<Map<String, String>> saveOrganizationSuccess = new MutableLiveData<>();
    public MutableLiveData<List<File>> copyLocalFiles = new MutableLiveData<>();
    public MutableLiveData<List<RemoteFile>> uploadSuccessFiles = new MutableLiveData<>();
    public MutableLiveData<List<PersonBasicParamsDto.Options>> loadJobOptionsSuccess = new MutableLiveData<>();
    public MutableLiveData<List<PersonBasicParamsDto.Options>> loadGenderOptionsSuccess = new MutableLiveData<>();

    private UserHttpModel mHttpModel;

    /**
     * mHttpModel is always null when the constructor runs, so each instance creates its own
     * UserHttpModel, which is released in onCleared.
     */
    public ChooseIdentityViewModel(){
        if(mHttpModel == null){
            mHttpModel = new UserHttpModel();
        }
    }

    public void notifyNextFragment(int nextFragment){
        this.nextFragment.setValue(nextFragment);
    }

    /**
     * False until a fragment has called notifyNextFragment; otherwise it compares the unboxed
     * stored value. For example, a stored 2 with FRAGMENT_ORGANIZATION_PROFILE gives true. The
     * value is not reset when the activity returns to the start page.
     */
    public boolean isMyFragment(int fragment){
        return null != nextFragment.getValue() && nextFragment.getValue() == fragment;
    }

    public void loadJobOptions(){
        // Sends no parameters. One response fills both option lists, which are posted so they are
        // delivered on the main thread.
        mHttpModel.exec(UserHttpModel.GET_PERSONAL_BASIC_CODE, null, new ModelProxy.Response<PersonBasicParamsDto>(){
            @Override
            public void onSuccessful(PersonBasicParamsDto personBasicParamsDto) {
                loadJobOptionsSuccess.postValue(personBasicParamsDto.getJobOptions());
                loadGenderOptionsSuccess.postValue(personBasicParamsDto.getGenderOptions());
            }

            @Override
            public void onError(Throwable e) {
                loadError.setValue(e);
            }
        });
    }

    public void savePersonal(String userId, String name, PersonBasicParamsDto.Options job, PersonBasicParamsDto.Options gender, RemoteFile headImage){
        // job and gender are dereferenced, so both must be non-null. headImage may be null, in
        // which case no picture fields are sent.
        Map<String, Object> param = new HashMap<>(3);
        param.put("id", userId);
        param.put("name", name);
        param.put("job", job.getValue());
        param.put("gender", gender.getValue());
        if(headImage != null){
            PersonBasicParamsDto.ProfilePictureUploadBean uploadBean = new PersonBasicParamsDto.ProfilePictureUploadBean();
            // Lists the single uploaded file id, and the RemoteFile itself is sent alongside it.
            uploadBean.setAddAttrIds(Arrays.asList(headImage.getId()));
            param.put("profilePictureUpload", uploadBean);
            param.put("profilePicture", headImage);
        }
        mHttpModel.exec(UserHttpModel.PUT_IDENTITY_PERSONAL_COMBINATION, param, new ModelProxy.Response<Map<String, String>>(){
            @Override
            public void onSuccessful(Map<String, String> stringStringMap) {
                // setValue notifies active observers synchronously, so they run before the cached
                // token is rewritten below with a refresh timestamp of -1.
                savePersonalSuccess.setValue(stringStringMap);
                TokenL3Cache.Token token = TokenL3Cache.getInstance().getCache();
                token.setLastRefreshTimestamp(-1L);
                TokenL3Cache.getInstance().saveCache(token);
            }

            @Override
            public void onError(Throwable e) {
                loadError.setValue(e);
            }
        });
    }

    public void saveOrganization(String userId, String organizationName, RemoteFile headImage){
        Map<String, Object> param = new HashMap<>(2);
        param.put("id", userId);
        param.put("organizationName", organizationName);
        if(headImage != null){
            PersonBasicParamsDto.ProfilePictureUploadBean uploadBean = new PersonBasicParamsDto.ProfilePictureUploadBean();
            uploadBean.setAddAttrIds(Arrays.asList(headImage.getId()));
            param.put("profilePictureUpload", uploadBean);
            param.put("profilePicture", headImage);
        }
        mHttpModel.exec(UserHttpModel.PUT_IDENTITY_ORGANIZATION_COMBINATION, param, new ModelProxy.Response<Map<String, String>>(){
            @Override
            public void onSuccessful(Map<String, String> stringStringMap) {
                saveOrganizationSuccess.setValue(stringStringMap);
                TokenL3Cache.Token token = TokenL3Cache.getInstance().getCache();
                token.setLastRefreshTimestamp(-1L);
                TokenL3Cache.getInstance().saveCache(token);
            }

            @Override
            public void onError(Throwable e) {
                loadError.setValue(e);
            }
        });
    }

    /**
     * Despite the name, this only processes the chosen media into local files and publishes them
     * through copyLocalFiles; uploading is a separate uploadFiles call. Video results are ignored,
     * and any processing error is reported with a fixed message.
     */
    public void copyAndUploadImageFiles(Context context, List<Uri> uris, boolean isOriginal){
        MediaFileProcessUtils.handleMediaFiles(context, uris, new MediaFileProcessUtils.Callback(){
            @Override
            public void videoOk(File videoFile) {}

            @Override
            public void pictureOk(List<File> localFiles) {
                copyLocalFiles.setValue(localFiles);
            }

            @Override
            public void error(Throwable e) {
                loadError.setValue(new Throwable("Failed to process picture"));
            }
        }, isOriginal);
    }

    public void uploadFiles(List<File> unUploadFiles){
        // A null or empty list is reported as an error and no upload is started.
        if(DataUtils.isEmpty(unUploadFiles)){
            loadError.setValue(new Throwable("failure!"));
            return;
        }
        // 这里已经做了注册界面离开后就取消上传任务的事情，可以不用担心
        File[] images = new File[unUploadFiles.size()];
        // Uses the shared uploader singleton, which the page fragments cancel in onDetach;
        // progress callbacks are ignored.
        NQuesFileUploadKits.getInstance().uploadNQuesFile(unUploadFiles.toArray(images),new FileUploadKits.Callback(){

            @Override
            public void progress(long totalSize, long uploadedSize) { /*nothing*/ }

            @Override
            public void success(List<RemoteFile> remoteFiles) {
                uploadSuccessFiles.setValue(remoteFiles);
            }

            @Override
            public void error(Throwable e) {
                loadError.setValue(e);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the HTTP model when the activity scope that owns this view model ends.
        if(mHttpModel != null){
            mHttpModel.destroy();
            mHttpModel = null;
        }
    }
}
