/*
 * Entry screen for login. On create it clears the cached token, shows agreement text with two
 * clickable links, stops a service loaded by name and shows an environment label in debug builds.
 * The phone and email buttons open AAccessActivity with index 0 or 1, but only while the agreement
 * checkbox is ticked. Otherwise a dialog asks for agreement; its ok ticks the box and replays the
 * click that was blocked. A RESULT_OK from the child opens ObtainUserFailureActivity, forwarding
 * the result, and finishes this screen. Back moves the task to the background instead.
 */
package com.welranex.nques.user.entry;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.agreeprivacy.AgreePrivacy;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.utils.AppUtils;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.widget.checkbox.SmoothCheckBox;
import com.welranex.widget.dialog.WelranexDialog;

/**
 * 欢迎页面 的主界面，整个User模块的入口，由此进入注册 或者 登录
 */
@Route(path = Router.LOGIN_PATH)
public class AccessActivity extends AbstractSSSActivity{
    /** 手机号登录 */
    public static final int PHONE_ACCESS = 0;
    /** 邮箱登录 */
    public static final int EMAIL_ACCESS = 1;
    /** 手机号登录请求参数 */
    public static final int REQ_LOGIN_CODE = 10000;
    /** 去注册请求参数 */
    public static final int REQ_REGISTER_CODE = 20000;
    /** 检测隐私协议前点击的View，同意后重新触发其点击 */
    private View mLastClickView;

    /**
     * This is the single agreement flag read by checkIsAllowLaw. It is ticked by the user, by
     * tapping the agreement text, or by the dialog's ok.
     */
    private SmoothCheckBox checkbox;
    /**
     * Built on the first refused check and reused for every later one.
     */
    private WelranexDialog mWelranexDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create, so each time this screen is shown, any previously cached token is
        // dropped.
        TokenL3Cache.getInstance().clear();//默认清空token

        bindView();

        String agreeLaw = getString(R.string.user_agree_law, getString(R.string.privacy_policy), getString(R.string.terms_of_service));
        // indexOf finds the first occurrence of each name. If a name is missing from the formatted
        // text, the start is -1 and setSpan throws IndexOutOfBoundsException.
        int privacyPolicyStart = agreeLaw.indexOf(getString(R.string.privacy_policy));
        int termsOfServiceStart = agreeLaw.indexOf(getString(R.string.terms_of_service));
        SpannableString spannableString = new SpannableString(agreeLaw);
        // The span covers start to start plus the name's length. For example, if the name begins
        // at 12 and has 6 characters, the span is 12 to 18.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击 “隐私政策” 跳转隐私政策url
                WebActivity.go(AccessActivity.this, Constants.LAW_PRIVACY_POLICY_URL, AppUtils.getAppName(ProxyApplication.get()));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super colours the link but drops the default
                // underline.
                ds.setColor(getColor(R.color.ui_component_color_theme)); //设置文字颜色
            }
        }, privacyPolicyStart, privacyPolicyStart + getString(R.string.privacy_policy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击 “服务协议” 跳转服务协议url
                WebActivity.go(AccessActivity.this, Constants.LAW_SERVICE_AGREEMENT_URL, AppUtils.getAppName(ProxyApplication.get()));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.ui_component_color_theme)); //设置文字颜色
            }
        }, termsOfServiceStart, termsOfServiceStart + getString(R.string.terms_of_service).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findView(R.id.tv_new_law)).setText(spannableString);
        ((TextView) findView(R.id.tv_new_law)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findView(R.id.tv_new_law)).setHighlightColor(0x00FFFFFF);


        //停止在线会议
        // The service is loaded by name, so there is no compile-time reference to it. If the class
        // is not in the build, the exception is only printed and startup continues.
        try {
            Class serviceClass = Class.forName("com.welranex.onlinemeeting.live.core.LivingService");
            // If the service is not running, stopService just returns false.
            stopService(new Intent(AccessActivity.this, serviceClass));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        final View choose_phone_login = findView(R.id.choose_phone_login);
        choose_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box is unticked, checkIsAllowLaw shows the dialog and remembers this
                // view. The click stops here and is replayed after ok.
                if(!checkIsAllowLaw(choose_phone_login)) {
                    return;
                }
                //手机号登录
                Intent intent = new Intent(AccessActivity.this, AAccessActivity.class);
                intent.putExtra("index", PHONE_ACCESS);//index=0 跳转到手机号登录
                // Request code 0 is not checked anywhere; onActivityResult here looks only at the
                // result code.
                startActivityForResult(intent, 0);
                // Called with true only after the checkbox check has passed. onCreate calls it
                // with false each time the screen opens.
                AgreePrivacy.agreePrivacy(AccessActivity.this, true);//同意隐私声明
            }
        });
        final View choose_email_login = findView(R.id.choose_email_login);
        choose_email_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkIsAllowLaw(choose_email_login)) {
                    return;
                }
                //邮箱登录
                Intent intent = new Intent(AccessActivity.this, AAccessActivity.class);
                intent.putExtra("index", EMAIL_ACCESS);//index=1 跳转到邮箱登录
                startActivityForResult(intent, 0);
                AgreePrivacy.agreePrivacy(AccessActivity.this, true);//同意隐私声明
            }
        });

        // The checkbox must be looked up before any checkIsAllowLaw call, including the delayed
        // first-open call below.
        checkbox = (SmoothCheckBox) findView(R.id.checkbox);
        ((TextView) findView(R.id.tv_new_law)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement text flips the box either way, so it can also untick it.
                checkbox.setChecked(!checkbox.isChecked(), false);
            }
        });

        AgreePrivacy.agreePrivacy(this, false);

        ProxyApplication.checkVersion(1, true);//检查app更新

        final TextView tv_running_environment = (TextView) findView(R.id.tv_running_environment);
        // The label appears only in debug builds. A RUNNING_ENVIRONMENT outside 0 to 3 keeps the
        // layout's text but still makes the view visible.
        if (Constants.IS_DEBUG) {//是否debug环境
            switch (Constants.RUNNING_ENVIRONMENT) {//当前网络环境
                case 0:
                    tv_running_environment.setText("开发环境(dev)");//developer
                    break;
                case 1:
                    tv_running_environment.setText("内部测试环境(test)");//test
                    break;
                case 2:
                    tv_running_environment.setText("用户测试验收环境(uat)");//uat
                    break;
                case 3:
                    tv_running_environment.setText("用户测试验收环境(prod)");//prod
                    break;
            }
            tv_running_environment.setVisibility(View.VISIBLE);
        } else {
            tv_running_environment.setVisibility(View.GONE);
        }

        // On first open, the check runs after 200 ms with no view. If the box is unticked, the
        // dialog appears, and ok then only ticks the box because there is no click to replay.
        if (Constants.IS_FIRST_OPEN_APP) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkIsAllowLaw(null);
                }
            }, 200);
        }
    }


    /**
     * 设置布局，获取布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.user_activity_access;
    }

    /**
     * 初始化View
     */
    @Override
    public void bindView() {

    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener() {

    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 不保存状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * 登录页返回成功时完成登录
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code counts. AAccessActivity returns RESULT_OK only after its own login or
        // register child succeeded.
        if(resultCode == RESULT_OK){
            loginSuccess();
        }
    }

    /**
     * 完成登录，跳转 ObtainUserFailureActivity 并关闭当前页面
     */
    private void loginSuccess() {
        Intent intent = new Intent(AccessActivity.this, ObtainUserFailureActivity.class);
        // Copies this screen's launch extras to the next one. FORWARD_RESULT hands over this
        // activity's result target, so ObtainUserFailureActivity answers the original caller, and
        // finishing keeps this screen off the back stack.
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        this.finish();
    }

    public static String getAccount(String account, String regionCode) {
        // A null or empty region leaves the account unchanged. For example, region "44" and
        // account "1234567" give "+441234567".
        if(regionCode == null || regionCode.length() == 0) {
            return account;
        }
        return String.format("+%s%s", regionCode, account);
    }
    /**检测是否同意隐私协议*/
    private boolean checkIsAllowLaw(View lastView) {
        // Overwritten on every call, even when the box is already ticked, so the dialog replays
        // only the most recent blocked view.
        mLastClickView = lastView;
        boolean isAllow = checkbox.isChecked();
        if(!isAllow) {
            // The listener reads mLastClickView when ok is pressed, not when it was built, so
            // reusing one dialog still replays the latest view.
            if(mWelranexDialog == null) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        checkbox.setChecked(true,false);

                        // A null view means the check came from the first-open path, so there is
                        // nothing to replay.
                        if(mLastClickView == null) {
                            return;
                        }
                        // The click runs after the ok callback returns. It passes through
                        // checkIsAllowLaw again and now succeeds because the box was just ticked.
                        mLastClickView.post(new Runnable() {
                            @Override
                            public void run() {
                                mLastClickView.performClick();
                            }
                        });

                    }

                    @Override
                    public void cancel() {
                    }
                });
                mWelranexDialog= builder.build();
                // The content view is read after create(), and its button text and message are set
                // only once, so later shows reuse them.
                mWelranexDialog.create();
                View contentView = mWelranexDialog.getContentView();
                ((TextView) contentView.findViewById(R.id.tv_submit) ).setText(getString(R.string.agree));
                TextView messageTxt = contentView.findViewById(R.id.tv_dialog_message);
                messageTxt.setTextColor( 0xFF7F95A3);

                // Builds the same two links as the screen text, but from the dialog's own format
                // string, with the same -1 failure if a name is missing.
                String agreeLaw = getString(R.string.user_agree_law_dialog, getString(R.string.privacy_policy), getString(R.string.terms_of_service));
                int privacyPolicyStart = agreeLaw.indexOf(getString(R.string.privacy_policy));
                int termsOfServiceStart = agreeLaw.indexOf(getString(R.string.terms_of_service));
                SpannableString spannableString = new SpannableString(agreeLaw);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 点击 “隐私政策” 跳转隐私政策url
                        WebActivity.go(AccessActivity.this, Constants.LAW_PRIVACY_POLICY_URL, AppUtils.getAppName(ProxyApplication.get()));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getColor(R.color.ui_component_color_theme)); //设置文字颜色
                    }
                }, privacyPolicyStart, privacyPolicyStart + getString(R.string.privacy_policy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 点击 “服务协议” 跳转服务协议url
                        WebActivity.go(AccessActivity.this, Constants.LAW_SERVICE_AGREEMENT_URL, AppUtils.getAppName(ProxyApplication.get()));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getColor(R.color.ui_component_color_theme)); //设置文字颜色
                    }
                }, termsOfServiceStart, termsOfServiceStart + getString(R.string.terms_of_service).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                messageTxt.setText(spannableString);
                messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
                messageTxt.setHighlightColor(0x00FFFFFF);

            }
            // Shown on every refused attempt. Returning false makes the caller stop before
            // starting any activity.
            mWelranexDialog.show();
        }
        return isAllow;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Moves the whole task to the background instead of finishing, so this screen stays.
            // Returning true consumes the key, so the default back handling never runs.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
