/*
 * Shows a person's basic profile fields and saves each change to the server as soon as it is made.
 * The name, title, link and about fields open SimpleEditorActivity for a result, while the gender,
 * job and birthday views report changes through listeners. Every change clones personBasicParams,
 * alters one field and PUTs the clone. Only a successful response makes the clone the new
 * personBasicParams and redraws the screen, so a failed request leaves the shown values unchanged.
 * An avatar upload reported by uploadSuccess is sent as a separate request with the uploaded file
 * id.
 */
package com.welranex.nques.user.profile.make.personal.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hjq.toast.ToastUtils;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.compoment.SingleTextDisplayView;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.profile.make.AbsMakeProfileActivity;
import com.welranex.nques.user.profile.make.BirthdaySelectDisplayView;
import com.welranex.nques.user.profile.make.OnParamsChangeListener;
import com.welranex.nques.user.profile.make.OptionSelectDisplayView;
import com.welranex.nques.user.profile.make.SimpleEditorActivity;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonBasicEditorActivity extends AbsMakeProfileActivity {

    /**
     * Request codes tell onActivityResult which text field a SimpleEditorActivity result belongs
     * to, so the four values must stay distinct.
     */
    private static final int REQ_CODE_NAME = 0x101;
    private static final int REQ_CODE_TITLE = 0x102;
    private static final int REQ_CODE_LINKED_IN = 0x103;
    private static final int REQ_CODE_ABOUT = 0x104;

    /**
     * Starts the editor for a result. The caller gets RESULT_OK only if at least one save
     * succeeded, because setResult is called only in the success callbacks.
     */
    public static void go(Activity activity, int requestCode, PersonBasicParamsDto data) {
        Intent intent = new Intent(activity, PersonBasicEditorActivity.class);
        intent.putExtra(EXTRA_KEY_DATA, data);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String EXTRA_KEY_DATA = "data";

    private SingleTextDisplayView stdv_name;
    private SingleTextDisplayView stdv_title;
    private SingleTextDisplayView stdv_link;
    private SingleTextDisplayView stdv_about;
    private OptionSelectDisplayView osdv_gender;
    private OptionSelectDisplayView osdv_job;
    private BirthdaySelectDisplayView bsdv_birthday;

    /**
     * Last parameters confirmed by the server. Edits are made on clones of it, and it is replaced
     * only in postProfileToServer's success callback.
     */
    private PersonBasicParamsDto personBasicParams;

    /**
     * Used by both PUT requests and destroyed in onDestroy.
     */
    private UserHttpModel mUserHttpModel = new UserHttpModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PersonBasicParamsDto data = intent.getParcelableExtra(EXTRA_KEY_DATA);
        personBasicParams = data;
        // setView dereferences the view fields and the data, so the views must be bound and the
        // extra present by this point.
        setView(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_make_person;
    }

    @Override
    public void bindView() {
        stdv_name = findView(R.id.stdv_name);
        stdv_title = findView(R.id.stdv_title);
        stdv_link = findView(R.id.stdv_link);
        stdv_about = findView(R.id.stdv_about);
        osdv_gender = findView(R.id.osdv_gender);
        bsdv_birthday = findView(R.id.bsdv_birthday);
        osdv_job = findView(R.id.osdv_job);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.stdv_name);
        setOnClickEvent(R.id.stdv_title);
        setOnClickEvent(R.id.stdv_link);
        setOnClickEvent(R.id.stdv_about);
        // The value must be numeric text because it goes through Integer.parseInt; for example "1"
        // is stored as gender 1.
        osdv_gender.setOnParamsChangeListener(new OnParamsChangeListener() {
            @Override
            public void onChange(String value) {
                try {
                    // Working on a clone keeps personBasicParams at the confirmed state until the
                    // server accepts the change.
                    PersonBasicParamsDto clone = (PersonBasicParamsDto) personBasicParams.clone();
                    clone.setGender(Integer.parseInt(value));
                    postProfileToServer(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });

        osdv_job.setOnParamsChangeListener(new OnParamsChangeListener() {
            @Override
            public void onChange(String value) {
                try {
                    PersonBasicParamsDto clone = (PersonBasicParamsDto) personBasicParams.clone();
                    clone.setJob(value);
                    postProfileToServer(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });

        bsdv_birthday.setOnParamsChangeListener(new OnParamsChangeListener() {
            @Override
            public void onChange(String value) {
                try {
                    PersonBasicParamsDto clone = (PersonBasicParamsDto) personBasicParams.clone();
                    clone.setBirthday(value);
                    postProfileToServer(clone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each text field opens the editor with its own request code and editor type, prefilled
        // with the value currently shown.
        if (v.getId() == R.id.stdv_name) {
            SimpleEditorActivity.go(PersonBasicEditorActivity.this, REQ_CODE_NAME, SimpleEditorActivity.EDITOR_NAME_TYPE, stdv_name.getValue());
        } else if (v.getId() == R.id.stdv_title) {
            SimpleEditorActivity.go(PersonBasicEditorActivity.this, REQ_CODE_TITLE, SimpleEditorActivity.EDITOR_TITLE_TYPE, stdv_title.getValue());
        } else if (v.getId() == R.id.stdv_link) {
            SimpleEditorActivity.go(PersonBasicEditorActivity.this, REQ_CODE_LINKED_IN, SimpleEditorActivity.EDITOR_LINK_TYPE, stdv_link.getValue());
        } else if (v.getId() == R.id.stdv_about) {
            SimpleEditorActivity.go(PersonBasicEditorActivity.this, REQ_CODE_ABOUT, SimpleEditorActivity.EDITOR_ABOUT_TYPE, stdv_about.getValue());
        }
    }

    private void setView(PersonBasicParamsDto data) {
        stdv_name.setValue(data.getName());
        stdv_title.setValue(data.getTitle());
        stdv_link.setValue(data.getLinkedIn());
        stdv_about.setValue(data.getAbout());
        osdv_gender.setOptions(data.getGenderOptions());
        // Gender is held as an int but shown as its string form, the same form the gender listener
        // parses back.
        osdv_gender.setValue(data.getGender() + "");
        osdv_job.setOptions(data.getJobOptions());
        osdv_job.setValue(data.getJob());
        bsdv_birthday.setValue(data.getBirthday());
        // A missing profile picture passes a null URL; the cached user name is passed alongside
        // it.
        GlideSDK.showUserHeadPortrait(this, civ_avatar, data.getProfilePicture() == null ? null : data.getProfilePicture().getUrl(), UserL3Cache.getInstance().getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a missing result intent sends nothing. A request code outside the
        // four known ones still posts the clone, with no field changed.
        if (resultCode == RESULT_OK && data != null) {
            try {
                PersonBasicParamsDto clone = (PersonBasicParamsDto) personBasicParams.clone();
                String ret = data.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE);
                if (requestCode == REQ_CODE_NAME) {
                    clone.setName(ret);
                } else if (requestCode == REQ_CODE_TITLE) {
                    clone.setTitle(ret);
                } else if (requestCode == REQ_CODE_LINKED_IN) {
                    clone.setLinkedIn(ret);
                } else if (requestCode == REQ_CODE_ABOUT) {
                    clone.setAbout(ret);
                }
                postProfileToServer(clone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void uploadSuccess(RemoteFile remoteFile) {
        // The file id is added only when the file has a non-empty URL. With a null file or an
        // empty URL, the request is sent with an empty addAttrIds list.
        List addAttrIdsList = new ArrayList<>();
        if (remoteFile != null && !StringUtils.isEmpty(remoteFile.getUrl())) {
            addAttrIdsList.add(remoteFile.getId());
        }
        Map params = new HashMap<>();
        params.put("addAttrIds", addAttrIdsList);
        postAvatarToServer(params);
    }

    private void postProfileToServer(PersonBasicParamsDto personBasicParams) {
        showProgressLoading();
        // The callback captures the clone passed in, and on success it becomes the activity's
        // state, which the parameter name shadows.
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.PUT_PERSONAL_BASIC_CODE, personBasicParams, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object o) {
                PersonBasicEditorActivity.this.personBasicParams = personBasicParams;
                setView(PersonBasicEditorActivity.this.personBasicParams);
                dismissProgressLoading();
                WelranexSuccess2Toast.show(PersonBasicEditorActivity.this);
                // Reads the cached token, sets its last refresh timestamp to -1 and saves it back;
                // the avatar path does the same.
                TokenL3Cache.Token token = TokenL3Cache.getInstance().getCache();
                token.setLastRefreshTimestamp(-1L);
                TokenL3Cache.getInstance().saveCache(token);
                // Sets the result without finishing, so it is delivered only when the user leaves
                // the screen.
                PersonBasicEditorActivity.this.setResult(RESULT_OK);
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Unlike a profile save, a successful avatar save leaves personBasicParams unchanged and does
     * not call setView.
     */
    private void postAvatarToServer(Map params) {
        showProgressLoading();
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.PUT_PROFILE_PICTURE, params, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object o) {
                dismissProgressLoading();
                WelranexSuccess2Toast.show(PersonBasicEditorActivity.this);
                TokenL3Cache.Token token = TokenL3Cache.getInstance().getCache();
                token.setLastRefreshTimestamp(-1L);
                TokenL3Cache.getInstance().saveCache(token);
                PersonBasicEditorActivity.this.setResult(RESULT_OK);
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserHttpModel.destroy();
    }
}
