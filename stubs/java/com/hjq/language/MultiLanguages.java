// Stand-in for com.hjq.language.MultiLanguages (served only by JitPack): keeps the app's chosen Locale.
package com.hjq.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public final class MultiLanguages {
    private static final String SP_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "key_language";
    private static final Locale SYSTEM_LANGUAGE = Locale.getDefault();
    private static Locale sAppLanguage;

    private MultiLanguages() {
    }

    /** The chosen language; until one is chosen, the system's. */
    public static Locale getAppLanguage() {
        return sAppLanguage != null ? sAppLanguage : SYSTEM_LANGUAGE;
    }

    public static Locale getSystemLanguage() {
        return SYSTEM_LANGUAGE;
    }

    /** Stores the language and applies it to the application's resources; true when it changed. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        boolean changed = !locale.equals(getAppLanguage());
        context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
        sAppLanguage = locale;
        apply(context.getApplicationContext().getResources(), locale);
        if (context.getResources() != context.getApplicationContext().getResources()) {
            apply(context.getResources(), locale);
        }
        return changed;
    }

    /** Reads back the stored language (called once from the Application). */
    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String tag = sp.getString(KEY_LANGUAGE, null);
        sAppLanguage = tag == null ? null : Locale.forLanguageTag(tag);
        if (sAppLanguage != null) {
            apply(context.getResources(), sAppLanguage);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(new LocaleList(locale));
        Locale.setDefault(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
