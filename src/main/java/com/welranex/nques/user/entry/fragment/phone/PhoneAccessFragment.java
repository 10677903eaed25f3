/*
 * Phone-number entry screen that picks a default country from the system locale and fills the
 * region picker, first from a disk cache or the bundled region.json asset and then from the
 * network. It also formats and validates the number as it is typed. Country lists arrive through
 * setCountrys, which caches them and selects the entry whose alpha2 matches the locale.
 * selectCountry writes the dial code into the area-code view and stores alpha2 as its tag.
 * Submission starts from a PhoneEvent on EventBus, which is registered only between onStart and
 * onStop, and ends in the presenter's isAccountHasRegister call.
 */
package com.welranex.nques.user.entry.fragment.phone;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hjq.language.MultiLanguages;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.ProxyApplication;
import com.welranex.core.disklrucache.DiskCacheProxy;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.response.Countrys;
import com.welranex.nques.user.entry.event.PhoneEvent;
import com.welranex.nques.user.entry.fragment.AbstractSubAccessFragment;
import com.welranex.nques.user.entry.fragment.phone.region.OnRegionSelectListener;
import com.welranex.nques.user.entry.fragment.phone.region.RegionsPopupWindow;
import com.welranex.nques.user.utils.PhoneInputUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneAccessFragment extends AbstractSubAccessFragment<PhoneAccessContract.Presenter> implements PhoneAccessContract.View {

    private EditText mEtPhone;
    private View mLinePhone;
    private TextView mTvPhoneErrorHint;
    private TextView mTvCountry;
    private TextView mTvAreaCode;

    private RegionsPopupWindow mRegionsPopupWindow;
    private TextWatcher mPhoneTextWatcher;
    private Countrys.ItemsBean mSelectCountry;
    private Countrys mCountrys;

    /**
     * Country code of the system locale; setCountrys selects the list entry whose alpha2 equals
     * it, so it must be set before any list arrives.
     */
    private String mSystemCountry;

    /**
     * Factory that binds a PhoneAccessPresenter holding this fragment as its view, so the two
     * reference each other.
     */
    public static PhoneAccessFragment newInstance() {
        PhoneAccessFragment fragment = new PhoneAccessFragment();
        fragment.bindPresenter(new PhoneAccessPresenter(fragment));
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Locale precedence: the language library's system language, then the first configuration
        // locale on API 24+, else the legacy single locale field.
        Locale locale = MultiLanguages.getSystemLanguage();
        if (locale != null) {
            mSystemCountry = locale.getCountry();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSystemCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            mSystemCountry = getResources().getConfiguration().locale.getCountry();
        }
        // Shows a list at once, from the copy setCountrys last cached under the same key or from
        // the bundled asset when there is none; loadCountrys then replaces it with the server's
        // list if that request succeeds.
        String countryCache = DiskCacheProxy.getInstance(requireContext()).readStringCache(PhoneAccessFragment.class.getName() + "/country");
        if (countryCache != null && countryCache.length() > 0) {
            setCountrys(new Gson().fromJson(countryCache, Countrys.class));
        } else {
            try (InputStream inputStream = ProxyApplication.get().getResources().getAssets().open("region.json")) {
                byte buf[] = new byte[800 * 256];
                int len = inputStream.read(buf);
                String content = new String(buf, 0, len);
                setCountrys(new Gson().fromJson(content, Countrys.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mPresenter.loadCountrys();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_phone_access;
    }

    @Override
    public void bindView() {
        mEtPhone = findView(R.id.et_phone);
        mLinePhone = findView(R.id.line_phone);
        mTvPhoneErrorHint = findView(R.id.tv_phone_error_hint);
        mTvCountry = findView(R.id.tv_country);
        mTvAreaCode = findView(R.id.tv_area_code);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.tv_country);
        setOnClickEvent(R.id.group_region);
    }

    /**
     * Both the country label and the surrounding region group open the same picker, and the
     * keyboard is hidden after any click routed here.
     */
    @Override
    public void onClick(android.view.View v) {
        if (v.getId() == R.id.tv_country) {
            showRegionPopupWindow();
        } else if (v.getId() == R.id.group_region) {
            showRegionPopupWindow();
        }
        hideSoftInput(requireActivity());
    }

    /**
     * Creates the picker lazily, since it may already exist if a country list arrived first.
     */
    private void showRegionPopupWindow() {
        if (mRegionsPopupWindow == null) {
            initRegionsPopupWindow();
        }
        mRegionsPopupWindow.show(getActivity().getWindow().getDecorView());
    }

    /**
     * Only the phone field has a hint: its underline takes the error colour and the message is
     * shown; other EditTexts are ignored.
     */
    @Override
    public void showFormErrorHint(EditText et, String errorText) {
        if (et.getId() == R.id.et_phone) {
            mLinePhone.setBackgroundColor(getColor(R.color.user_error_under_line_color));
            mTvPhoneErrorHint.setVisibility(View.VISIBLE);
            mTvPhoneErrorHint.setText(errorText);
        }
    }

    /**
     * Reverses showFormErrorHint for the phone field, clearing the message text as well as hiding
     * it.
     */
    @Override
    public void hideFormErrorHint(EditText et) {
        if (et.getId() == R.id.et_phone) {
            mLinePhone.setBackgroundColor(getColor(R.color.ui_component_normal_line_color));
            mTvPhoneErrorHint.setVisibility(View.GONE);
            mTvPhoneErrorHint.setText("");
        }
    }

    @Override
    public void setCountrys(Countrys countrys) {
        // A null list is ignored, leaving the current list and selection as they were.
        if (countrys == null) {
            return;
        }
        // Each accepted list, whether from cache, asset or network, is written back to the cache
        // read in onActivityCreated.
        DiskCacheProxy.getInstance(requireContext()).writeCache(PhoneAccessFragment.class.getName() + "/country", new Gson().toJson(countrys));
        // Assigned before the loop because selectCountry looks names up in mCountrys.
        mCountrys = countrys;
        List<String> list = new ArrayList<>();
        for (Countrys.ItemsBean item : countrys.getItems()) {
            list.add(item.getName());
            // Auto-selects the locale's country; each matching item triggers selectCountry, so the
            // last match's name decides the selection.
            if (item.getAlpha2().equals(mSystemCountry)) {
                selectCountry(item.getName());
            }
        }
        // The picker may not exist yet when this runs from onActivityCreated, so it is created
        // here to receive the names.
        if (mRegionsPopupWindow == null) {
            initRegionsPopupWindow();
        }
        mRegionsPopupWindow.setData(list);
    }

    private void initRegionsPopupWindow() {
        mRegionsPopupWindow = new RegionsPopupWindow(requireContext());
        // A pick from the popup goes through the same selectCountry path as the locale default,
        // then closes the popup.
        mRegionsPopupWindow.setOnRegionSelectListener(new OnRegionSelectListener() {
            @Override
            public void onResult(String country) {
                selectCountry(country);
                mRegionsPopupWindow.dismiss();
            }
        });
    }

    /**
     * Looks the country up by display name and takes the first item with that name; if none
     * matches, the previous selection and labels stay. Example: dial codes ["1 684"] give the area
     * code "+1684", while no dial codes give an empty area code, which onClickNextButton rejects.
     */
    private void selectCountry(String country) {
        if (mCountrys == null) {
            return;
        }
        for (Countrys.ItemsBean item : mCountrys.getItems()) {
            if (item.getName().equals(country)) {
                mSelectCountry = item;
                break;
            }
        }
        if (mSelectCountry != null) {
            mTvCountry.setText(mSelectCountry.getName());
            String areaCode = "";
            if (mSelectCountry.getDialCodes() != null && mSelectCountry.getDialCodes().size() > 0) {
                areaCode = "+" + mSelectCountry.getDialCodes().get(0).replaceAll(" ", "");
            }
            mTvAreaCode.setText(areaCode);
            // The tag carries the alpha2 code, read back as the region code when submitting.
            mTvAreaCode.setTag(mSelectCountry.getAlpha2());
            mTvAreaCode.setTextColor(0xFF002C47);
        }
    }

    /**
     * Reads the number, the area-code text and the alpha2 tag, validates them, then asks the
     * presenter whether the account is registered.
     */
    private void onClickNextButton() {
        String mobilePhone = mEtPhone.getText().toString();
        String areaCode = mTvAreaCode.getText().toString();
        String regionCode = StringUtils.standardPrint(mTvAreaCode.getTag());
        boolean isValid = true;
        // Validates area code plus number before the early returns, so the error hint is updated
        // even when submission stops below.
        isValid &= mPresenter.checkFormInput(mEtPhone, areaCode + mobilePhone);
        // Submission stops silently when no country is selected, the area code is empty, or the
        // area code is "+00".
        if (mSelectCountry == null) {
            return;
        }
        if (mTvAreaCode.getText().length() == 0) {
            return;
        }
        if (mTvAreaCode.getText().toString().equals("+00")) {
            return;
        }
        // strip leading '+' and '0' characters from the area code
        boolean startZero = false;
        for (int i = 0; i < areaCode.length(); i++) {
            char charAt = areaCode.charAt(i);
            if (charAt == '0' || charAt == '+') {
                startZero = true;
                continue;
            }
            if (startZero) {
                areaCode = areaCode.substring(i);
            }
            break;
        }
        if (isValid) {
            // The number goes through PhoneInputUtils.filterSpace, the same step isPhoneValid
            // applies before its regex check.
            mPresenter.isAccountHasRegister(PhoneInputUtils.filterSpace(mobilePhone), areaCode, regionCode);
        }
    }

    /**
     * Delivered on the main thread because the handler touches views; any posted PhoneEvent
     * triggers a submission attempt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneEvent event) {
        hideSoftInput(requireActivity());
        onClickNextButton();
    }

    @Override
    public void onStart() {
        // Registration and the watcher are paired with onStop, so events and formatting are live
        // only while the fragment is started, and a new watcher is bound on each start.
        super.onStart();
        EventBus.getDefault().register(this);
        mPhoneTextWatcher = bindTextWatcher(mEtPhone);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mPhoneTextWatcher != null)
            mEtPhone.removeTextChangedListener(mPhoneTextWatcher);
    }

    @Override
    public void onVisible() {
        BuryPoint.trackEnterPage(PhoneAccessFragment.class.getName());
        // Opens the keyboard on the phone field 500 ms after the page becomes visible, posted on
        // the activity's decor view.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(getActivity(), mEtPhone);
            }
        }, 500);
    }

    @Override
    public void onHidden() {
        BuryPoint.trackExitPage(PhoneAccessFragment.class.getName());
        // Clearing the field also runs the text watcher while it is attached.
        mEtPhone.setText("");
    }

    /**
     * Watcher that rejects invalid input, reformats valid input while keeping the cursor in place,
     * re-checks the number while an error is shown, and enables the activity's btn_next only for
     * non-empty text. Its own setText calls re-enter afterTextChanged, since the watcher stays
     * attached.
     */
    private TextWatcher bindTextWatcher(EditText et) {
        TextWatcher textWatcher = new TextWatcher() {
            boolean isInsert;
            String beforeText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each edit, restored when the edit fails verifyPhone.
                beforeText = s.toString();
                isInsert = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEtPhone.getId() == R.id.et_phone) {
                    if (!PhoneInputUtils.verifyPhone(s.toString())) {
                        // Reverting re-enters this watcher with the previous text, after which
                        // this call returns.
                        et.setText(beforeText);
                        return;
                    }
                    String formatText = PhoneInputUtils.formatText(s.toString());
                    if (!formatText.equals(s.toString())) {
                        int selectEnd = et.getSelectionEnd();
                        // A cursor at the end stays at the end after reformatting.
                        if (selectEnd == et.length()) {
                            et.setText(formatText);
                            et.setSelection(et.length());
                        } else {
                            et.setText(formatText);
                            // Otherwise the cursor keeps its offset if formatting left the text
                            // before it unchanged. If formatting put a space just before the
                            // cursor where the raw text had one just after it, the cursor moves
                            // one place right. In any other case it goes to the end.
                            if (formatText.substring(0, selectEnd).equals(s.toString().substring(0, selectEnd))) {
                                et.setSelection(selectEnd);
                            } else if (selectEnd > 0 && formatText.charAt(selectEnd - 1) == ' ' && s.toString().charAt(selectEnd) == ' ') {
                                et.setSelection(selectEnd + 1);
                            } else {
                                et.setSelection(formatText.length());
                            }
                        }
                        // Returns because the setText above already ran this watcher for the
                        // formatted text.
                        return;
                    } else if (mTvPhoneErrorHint.getVisibility() == View.VISIBLE) {
                        String areaCode = mTvAreaCode.getText().toString();
                        mPresenter.checkFormInput(et, areaCode + s.toString());
                    }
                }
                // Only an empty field disables the next button, which lives in the host activity's
                // layout.
                if (s.length() == 0) {
                    getActivity().findViewById(R.id.btn_next).setEnabled(false);
                } else {
                    getActivity().findViewById(R.id.btn_next).setEnabled(true);
                }
            }
        };
        et.addTextChangedListener(textWatcher);
        return textWatcher;
    }
}
