/*
 * Checks the language sheet opened from settings. The first test switches to Chinese and expects
 * the main page to be recreated, with Simplified Chinese as the app language and a translated tab.
 * The second sets English and checks that the language in use is ticked and cannot be confirmed.
 * Both open settings through Router.UserRouter::goSetting via SettingsSteps.open and read the
 * sheet's RecyclerView rows by position, so the list order matters.
 */
package com.welranex.nques.user.language;

import static com.welranex.nques.user.UserSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.language.MultiLanguages;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.setting.SettingsSteps;
import com.welranex.nques.user.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class LanguageTest {

    /** Chinese is picked and confirmed on the main page's settings; the main page reopens in Chinese. */
    @Test
    public void theMainPageReopensInTheChosenLanguage() {
        SettingsSteps.loggedInUser("Lin Hui", "language1");
        AppDriver driver = new AppDriver();
        driver.launch(null);
        // Nothing is held before launch, so after three seconds the main activity itself is on
        // top.
        Activity main = driver.advance(Duration.ofSeconds(3));
        assertEquals(UserSteps.MAIN, main.getClass().getName());
        assertEquals("Home", tab(main));
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        click(settings, R.id.fl_language);
        Activity sheet = driver.settle();
        assertEquals(LanguageActivity.class, sheet.getClass());
        // Confirm stays disabled until a language other than the current one is picked.
        assertFalse(sheet.findViewById(R.id.tv_confirm).isEnabled());

        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        // Row 1 is expected to be the Chinese entry.
        assertEquals("中文", ((TextView) list.getChildAt(1).findViewById(R.id.tv_language_name)).getText().toString());
        list.getChildAt(1).performClick();
        assertTrue(sheet.findViewById(R.id.tv_confirm).isEnabled());
        click(sheet, R.id.tv_confirm);
        Activity reopened = driver.settle();
        assertEquals(UserSteps.MAIN, reopened.getClass().getName());
        // assertNotSame shows the main page was recreated rather than reused.
        assertNotSame(main, reopened);
        assertEquals(Locale.SIMPLIFIED_CHINESE, MultiLanguages.getAppLanguage());
        // The same tab now shows its Chinese label, so the resources were reloaded in the new
        // locale.
        assertEquals("首页", tab(reopened));
    }

    /** The main page's first tab label. */
    static String tab(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_tab)).getText().toString();
    }

    /** The language in use is marked and cannot be confirmed again; another one can. */
    @Test
    public void theLanguageInUseCannotBeConfirmedAgain() {
        SettingsSteps.loggedInUser("Eng Lish", "language2");
        AppDriver driver = SettingsSteps.start();
        // English is set before settings open, so row 0 is the language in use and carries the
        // iv_gou tick.
        MultiLanguages.setAppLanguage(driver.top(), Locale.ENGLISH);
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        click(settings, R.id.fl_language);
        Activity sheet = driver.settle();
        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_gou).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_gou).getVisibility());

        // Picking the language already in use leaves Confirm disabled. Tapping it has no effect,
        // because the sheet stays on top after settling.
        list.getChildAt(0).performClick();
        assertFalse(sheet.findViewById(R.id.tv_confirm).isEnabled());
        click(sheet, R.id.tv_confirm);
        assertEquals(sheet, driver.settle());
        list.getChildAt(1).performClick();
        assertTrue(sheet.findViewById(R.id.tv_confirm).isEnabled());
    }
}
