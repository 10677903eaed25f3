/*
 * Shows an organization's basic profile and saves each edit to the server one field at a time.
 * onCreate fetches the profile through UserHttpModel, keeps it in orgBasicParams and fills the
 * rows with setView. Tapping a text row opens SimpleEditorActivity with that row's request code,
 * and the edited value comes back in onActivityResult. Option rows report changes through a
 * listener instead. Either path clones orgBasicParams, changes one field and posts the clone with
 * postProfileToServer, which replaces orgBasicParams only if the server accepts it. Avatar uploads
 * arrive in uploadSuccess and are posted separately.
 */
package com.welranex.nques.user.profile.make.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.compoment.SingleTextDisplayView;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.OrganizationBasicParamsDto;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.profile.make.AbsMakeProfileActivity;
import com.welranex.nques.user.profile.make.OnParamsChangeListener;
import com.welranex.nques.user.profile.make.OptionSelectDisplayView;
import com.welranex.nques.user.profile.make.SimpleEditorActivity;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = Router.MAKE_ORG_PROFILE_PATH)
public class MakeOrgActivity extends AbsMakeProfileActivity {
    private static final String EXTRA_KEY_DATA = "data";

    /**
     * Each text row has its own code (name 0x0101 through about 0x0106), so onActivityResult can
     * tell which field the editor is returning.
     */
    private static final int REQ_CODE_NAME = 0x0101;
    private static final int REQ_CODE_ADDRESS = 0x0102;
    private static final int REQ_CODE_WEBSITE = 0x0103;
    private static final int REQ_CODE_PHONE = 0x0104;
    private static final int REQ_CODE_LINK = 0x0105;
    private static final int REQ_CODE_ABOUT = 0x0106;
    private static final int REQ_CODE_INDUSTRY = 0x0107;

    /**
     * Every request on this screen goes through this single model, which onDestroy tears down.
     */
    private UserHttpModel mUserHttpModel = new UserHttpModel();

    /**
     * Holds the last profile the server returned or accepted, and is null until the first load
     * succeeds. Edits are applied to clones so that a rejected save leaves this value intact for
     * restoring the rows.
     */
    private OrganizationBasicParamsDto orgBasicParams;

    private SingleTextDisplayView stdv_name, stdv_address, stdv_website, stdv_phone, stdv_link, stdv_about;
    private OptionSelectDisplayView osdv_industry, osdv_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the page in its loading state until the request answers: show() on success,
        // error() on failure.
        this.viewController.load();
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.GET_ORG_COMBINATION_PROFILE, new ModelProxy.Response<OrganizationBasicParamsDto>() {
            @Override
            public void onSuccessful(OrganizationBasicParamsDto dto) {
                MakeOrgActivity.this.viewController.show();
                // The profile is stored before setView runs, because later edits clone this field
                // rather than reading the rows back.
                MakeOrgActivity.this.orgBasicParams = dto;
                MakeOrgActivity.this.setView(orgBasicParams);
            }

            @Override
            public void onError(Throwable e) {
                MakeOrgActivity.this.viewController.error();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void uploadSuccess(RemoteFile remoteFile) {
        // The id is sent only when the upload came back with a non-empty URL. A null file or an
        // empty URL still posts the map, just with an empty addAttrIds list.
        List<String> addAttrIds = new ArrayList<>();

        if (remoteFile != null && !StringUtils.isEmpty(remoteFile.getUrl())) {
            addAttrIds.add(remoteFile.getId());
        }

        Map<String, List<String>> param = new HashMap<>();
        param.put("addAttrIds", addAttrIds);
        postAvatarToServer(param);
    }

    private void postAvatarToServer(Map<String, List<String>> param) {
        showProgressLoading();
        // The success path also resets the cached token's refresh timestamp to -1 and saves the
        // cache, the same way postProfileToServer does.
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.PUT_PROFILE_PICTURE, param, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object o) {
                MakeOrgActivity.this.dismissProgressLoading();
                WelranexSuccess2Toast.show(MakeOrgActivity.this);

                // 重置个人信息缓存时间戳
                TokenL3Cache.Token cache = TokenL3Cache.getInstance().getCache();
                cache.setLastRefreshTimestamp(-1);
                TokenL3Cache.getInstance().saveCache(cache);

                // Only a saved avatar marks the result as RESULT_OK; saving a profile field never
                // calls setResult.
                MakeOrgActivity.this.setResult(RESULT_OK);
            }

            @Override
            public void onError(Throwable e) {
                MakeOrgActivity.this.dismissProgressLoading();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_make_org;
    }

    @Override
    public void bindView() {
        // setListener attaches listeners directly to osdv_industry and osdv_type, so these lookups
        // must have run before it.
        stdv_name = findView(R.id.stdv_name);
        stdv_address = findView(R.id.stdv_address);
        stdv_website = findView(R.id.stdv_website);
        stdv_phone = findView(R.id.stdv_phone);
        stdv_link = findView(R.id.stdv_link);
        stdv_about = findView(R.id.stdv_about);
        osdv_industry = findView(R.id.osdv_industry);
        osdv_type = findView(R.id.osdv_type);
    }

    @Override
    public void setListener() {
        // The six text rows send their clicks to onClick, while the two option rows report through
        // OnParamsChangeListener below.
        setOnClickEvent(R.id.stdv_name);
        setOnClickEvent(R.id.stdv_address);
        setOnClickEvent(R.id.stdv_website);
        setOnClickEvent(R.id.stdv_phone);
        setOnClickEvent(R.id.stdv_link);
        setOnClickEvent(R.id.stdv_about);
        osdv_industry.setOnParamsChangeListener(new OnParamsChangeListener() {
            @Override
            public void onChange(String option) {
                try {
                    // Only the chosen option differs from the stored profile in the clone that is
                    // posted. If clone throws, nothing is posted and the stack trace is the only
                    // sign of it.
                    OrganizationBasicParamsDto param = (OrganizationBasicParamsDto) orgBasicParams.clone();
                    param.setIndustry(option);
                    postProfileToServer(param);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });
        osdv_type.setOnParamsChangeListener(new OnParamsChangeListener() {
            @Override
            public void onChange(String option) {
                try {
                    OrganizationBasicParamsDto param = (OrganizationBasicParamsDto) orgBasicParams.clone();
                    param.setType(option);
                    postProfileToServer(param);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each editor opens with the row's current text, and its request code tells
        // onActivityResult which setter to apply.
        super.onClick(v);
        if (v.getId() == R.id.stdv_name) {
            SimpleEditorActivity.go(this, REQ_CODE_NAME, SimpleEditorActivity.EDITOR_NAME_TYPE, stdv_name.getValue());
        } else if (v.getId() == R.id.stdv_address) {
            SimpleEditorActivity.go(this, REQ_CODE_ADDRESS, SimpleEditorActivity.EDITOR_ADDRESS_TYPE, stdv_address.getValue());
        } else if (v.getId() == R.id.stdv_website) {
            SimpleEditorActivity.go(this, REQ_CODE_WEBSITE, SimpleEditorActivity.EDITOR_WEBSITE_TYPE, stdv_website.getValue());
        } else if (v.getId() == R.id.stdv_phone) {
            SimpleEditorActivity.go(this, REQ_CODE_PHONE, SimpleEditorActivity.EDITOR_PHONE_TYPE, stdv_phone.getValue());
        } else if (v.getId() == R.id.stdv_link) {
            SimpleEditorActivity.go(this, REQ_CODE_LINK, SimpleEditorActivity.EDITOR_LINK_TYPE, stdv_link.getValue());
        } else if (v.getId() == R.id.stdv_about) {
            SimpleEditorActivity.go(this, REQ_CODE_ABOUT, SimpleEditorActivity.EDITOR_ABOUT_TYPE, stdv_about.getValue());
        }
    }

    private void setView(OrganizationBasicParamsDto param) {
        // Every text row is overwritten, and that is also how onError in postProfileToServer rolls
        // back a rejected edit.
        stdv_name.setValue(param.getOrganizationName());
        stdv_address.setValue(param.getAddress());
        stdv_phone.setValue(param.getContactPhoneNumber());
        stdv_website.setValue(param.getWebsite());
        stdv_link.setValue(param.getLinkedIn());
        stdv_about.setValue(param.getAbout());

        // Only the option lists are set here; the profile's current industry and type values are
        // not passed to these views.
        osdv_industry.setOptions(param.getIndustryOptions());
        osdv_type.setOptions(param.getOrganizationTypeOptions());

        // With no profile picture an empty URL is passed. The organization name goes along with it
        // for the head-portrait display.
        GlideSDK.showUserHeadPortrait(this, civ_avatar,
                param.getProfilePicture() == null ? "" : param.getProfilePicture().getUrl(),
                param.getOrganizationName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled editor or a missing intent leaves both the row and the stored profile
        // unchanged.
        if (resultCode != RESULT_OK || intent == null) {
            return;
        }
        try {
            // Reading orgBasicParams here assumes the initial load has succeeded, since the clone
            // is taken before the request code is checked.
            OrganizationBasicParamsDto param = (OrganizationBasicParamsDto) this.orgBasicParams.clone();
            if (requestCode == REQ_CODE_NAME) {
                // The row shows the new value at once, and the value is then read back from the
                // row into the clone. For example, a renamed organization posts a clone in which
                // only organizationName differs. If the save fails, the old name comes back.
                stdv_name.setValue(intent.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
                param.setOrganizationName(stdv_name.getValue());
                postProfileToServer(param);
            } else if (requestCode == REQ_CODE_ADDRESS) {
                stdv_address.setValue(intent.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
                param.setAddress(stdv_address.getValue());
                postProfileToServer(param);
            } else if (requestCode == REQ_CODE_PHONE) {
                stdv_phone.setValue(intent.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
                param.setContactPhoneNumber(stdv_phone.getValue());
                postProfileToServer(param);
            } else if (requestCode == REQ_CODE_WEBSITE) {
                stdv_website.setValue(intent.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
                param.setWebsite(stdv_website.getValue());
                postProfileToServer(param);
            } else if (requestCode == REQ_CODE_LINK) {
                stdv_link.setValue(intent.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
                param.setLinkedIn(stdv_link.getValue());
                postProfileToServer(param);
            } else if (requestCode == REQ_CODE_ABOUT) {
                stdv_about.setValue(intent.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
                param.setAbout(stdv_about.getValue());
                postProfileToServer(param);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void postProfileToServer(final OrganizationBasicParamsDto params) {
        showProgressLoading();
        // The params argument is final so that onSuccessful can adopt exactly the object that was
        // sent.
        ModelProxy.asyRequest(mUserHttpModel, UserHttpModel.PUT_ORGANIZATION_BASIC_CODE, params, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object o) {
                // The stored profile advances only here, so the next edit clones a version that
                // includes this one.
                MakeOrgActivity.this.orgBasicParams = params;
                MakeOrgActivity.this.dismissProgressLoading();
                WelranexSuccess2Toast.show(MakeOrgActivity.this);

                // 重置个人信息缓存时间戳
                TokenL3Cache.Token cache = TokenL3Cache.getInstance().getCache();
                // This is the same reset that follows an avatar save, so both kinds of change mark
                // the cached token for refresh.
                cache.setLastRefreshTimestamp(-1);
                TokenL3Cache.getInstance().saveCache(cache);
            }

            @Override
            public void onError(Throwable e) {
                MakeOrgActivity.this.dismissProgressLoading();
                // Show the cached values again, since the edited value was not saved.
                MakeOrgActivity.this.setView(orgBasicParams);
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entry is recorded in onResume and exit in onPause under the same class name, so each
        // visible stretch of the screen is logged as one pair.
        BuryPoint.trackEnterPage(MakeOrgActivity.class.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuryPoint.trackExitPage(MakeOrgActivity.class.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared model is released after the base teardown has run.
        mUserHttpModel.destroy();
    }


}
