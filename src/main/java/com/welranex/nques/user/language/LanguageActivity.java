/*
 * Lets the user pick the app language from a fixed list and apply it. Rows come from the locales
 * array, and tapping a row stores that locale in selectLocale. Each rebind puts the checkmark on
 * that choice, or on the current app language while nothing is picked. The done button is enabled
 * only when the choice differs from the current language. Pressing it sets the app language
 * through MultiLanguages and routes to the main screen with the home and reset codes.
 */
package com.welranex.nques.user.language;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.language.MultiLanguages;
import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.Locale;

public class LanguageActivity extends BaseSSDialogActivity {

    /**
     * Row order and row count both come from this array, so adding a Locale here adds a row.
     */
    private final Locale[] locales = new Locale[]{Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE};


    private RecyclerView recyclerView;
    private TextView tv_title;
    private TextView tv_confirm;
    /**
     * Null until the user taps a row; the row binder and isSubmitEnable both treat null as no
     * choice yet.
     */
    private Locale selectLocale;

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_language;
    }

    @Override
    public void bindView() {
        recyclerView = findView(R.id.recyclerView);
        tv_title = findView(R.id.tv_title);
        tv_confirm = findView(R.id.tv_confirm);
    }

    @Override
    public void setListener() {

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectLocale == null) {
                    return;
                }
                MultiLanguages.setAppLanguage(LanguageActivity.this, selectLocale);

                Router.MainRouter.goMainWithNoTransition(LanguageActivity.this, Router.MainRouter.INTENT_VALUE_MAIN_WHERE_HOME_CODE,
                        Router.MainRouter.INTENT_VALUE_MAIN_ACTION_RESET_CODE, null);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tv_title and tv_confirm are used right after super.onCreate, so the views must already
        // be bound once it returns.
        tv_title.setText(getString(R.string.title_language));
        tv_confirm.setText(getString(R.string.done));
        // Starts disabled because selectLocale is still null at this point.
        tv_confirm.setEnabled(isSubmitEnable());


        final RecyclerViewHelper.WelranexAdapter welranexAdapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, R.layout.user_item_language, new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                return locales.length;
            }
        }, 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int i, RecyclerViewHelper.WelranexViewHolder viewHolder) {

                TextView tv_language_name = viewHolder.findView(R.id.tv_language_name);
                View line = viewHolder.findView(R.id.line);
                View line2 = viewHolder.findView(R.id.line2);

                ImageView iv_gou = viewHolder.findView(R.id.iv_gou);

                Locale locale = locales[i];

                //目前应用的语言
                Locale currentLocale = MultiLanguages.getAppLanguage();

                // Reset first because view holders are reused; without it a recycled row could
                // keep a stale checkmark.
                iv_gou.setVisibility(View.GONE);

                // Locale.equals also compares country and variant, so an app language such as
                // en_US marks no row even though English is listed.
                if (selectLocale == null) {
                    if (currentLocale != null) {
                        if (currentLocale.equals(locale)) {
                            iv_gou.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (selectLocale.equals(locale)) {
                        iv_gou.setVisibility(View.VISIBLE);
                    }
                }


                // Each name is rendered in its own locale, so every row stays readable whatever
                // the current app language is.
                tv_language_name.setText(locale.getDisplayLanguage(locales[i]));

                // Every row but the last shows line and the last shows line2; with two locales,
                // row 0 gets line and row 1 gets line2.
                if (i != locales.length - 1) {
                    line.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                }


            }
        });

        welranexAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A negative position is ignored rather than used as an array index, which would
                // throw.
                if (position < 0) {
                    return;
                }
                selectLocale = locales[position];
                tv_confirm.setEnabled(isSubmitEnable());
                // Rebinds all rows so the checkmark moves from the previously marked row to the
                // tapped one.
                welranexAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 按钮是否可以点击
     */
    private boolean isSubmitEnable() {
        // Example: current en with zh_CN picked gives true, en picked gives false, nothing picked
        // gives false, and with no known app language any pick gives true.
        if (selectLocale == null) {
            return false;
        }
        Locale currentLocale = MultiLanguages.getAppLanguage();
        if (currentLocale == null) {
            return true;
        }
        // 有点绕， 找到不一样的地方，就可以return true
        if (!currentLocale.equals(selectLocale)) {
            return true;
        }

        return false;
    }

}
