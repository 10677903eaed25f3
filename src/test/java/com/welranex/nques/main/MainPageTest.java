/*
 * Exercises how the app reaches and drives MainActivity: the splash route, deep links, and
 * Router.MainRouter intents that carry a where code (which tab to show) and an action code (which
 * screen to open on top). Most tests sign up and log in, launch through AppDriver, advance three
 * seconds past the splash and then settle. Screens named in hold(...) are captured as intents
 * instead of being started, so assertions read driver.held() in the order they were opened. One
 * test builds MainActivity directly with an ActivityController, feeding it new intents without the
 * splash.
 */
package com.welranex.nques.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jiguang.sdk.JMLinkUtils;

import com.google.gson.JsonObject;
import com.welranex.core.agreeprivacy.AgreePrivacy;
import com.welranex.nques.R;
import com.welranex.nques.SplashActivity;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.discover.DiscoverFragment;
import com.welranex.nques.main.home.HomeFragment;
import com.welranex.nques.main.me.MeFragment;
import com.welranex.nques.main.ques.QuesFragment;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The splash's last steps and the main page a logged-in user lands on, its tabs, and what the where / action / value it is sent open. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPageTest {

    /**
     * Target screens are compared by class name string, as the held intents' components report
     * them.
     */
    private static final String FORUM = "com.welranex.nques.question.forum.detail.ForumActivity";
    private static final String QUESTION = "com.welranex.nques.question.detail.QuestionActivity";
    private static final String ANSWER = "com.welranex.nques.question.answer.detail.AnswerActivity";
    private static final String ARTICLE = "com.welranex.nques.main.discover.DiscoverDetailActivity";
    private static final String NOTICES = "com.welranex.nques.main.notify.WrapNoticeActivity";
    private static final String MAKE_PROFILE = "com.welranex.nques.user.profile.make.personal.MakePersonActivity";
    private static final String CREATE_QUESTION = "com.welranex.nques.question.create.CreateQuestionActivity";
    private static final String CERTIFICATION = "com.welranex.nques.user.certificate.CertificationActivity";

    @Test
    public void turningTheDeviceKeepsTheAppOnTheShownTab() {
        MainKit.person("Mai Turn");
        AppDriver driver = new AppDriver();
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));
        main.findViewById(R.id.view_tab_me).performClick();
        driver.settle();

        // Rotation recreates the activity, so the checks are that a different MainActivity
        // instance comes back and that it still shows the me tab picked before the turn.
        Activity turned = driver.rotate();
        assertTrue(turned instanceof MainActivity);
        assertTrue(turned != main);
        assertTrue(MainKit.shownTab(turned) instanceof MeFragment);
    }

    @Test
    public void aLoggedInUserLandsOnHomeAndTheBottomBarSwitchesTabs() throws Exception {
        MainKit.person("Mai Page");
        AppDriver driver = new AppDriver();
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));
        assertTrue(main instanceof MainActivity);
        assertTrue(MainKit.shownTab(main) instanceof HomeFragment);
        // Writes a rendered image under target/screens; the class's NATIVE graphics mode is what
        // lets Robolectric draw real pixels.
        AppDriver.screenshot(main, new File("target/screens/main-home.png"));

        // tabs and fragments are parallel arrays walked by index; home comes last, so the loop
        // also proves switching back to it from another tab.
        int[] tabs = {R.id.view_tab_event, R.id.view_tab_msg, R.id.view_tab_me, R.id.view_tab_home};
        Class<?>[] fragments = {QuesFragment.class, DiscoverFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            driver.settle();
            assertTrue(fragments[i].isInstance(MainKit.shownTab(main)));
            TextView label = main.findViewById(tabs[i]).findViewById(R.id.tv_tab);
            // The selected tab's label must take the theme colour, checked after each click.
            assertEquals(main.getColor(R.color.ui_component_welranex_theme_color), label.getCurrentTextColor());
        }
    }

    @Test
    public void theCreateMenuShowsAQuoteAndOpensTheQuestionEditor() {
        MainKit.person("Cre Ator");
        JsonObject quote = new JsonObject();
        quote.addProperty("quoteContent", "Knowledge grows when shared.");
        Kit.call(null, "POST", "/stub/quotes", quote);
        // hold keeps the question editor from starting, so its intent can be read at the end.
        AppDriver driver = new AppDriver().hold(CREATE_QUESTION);
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));
        View menu = main.findViewById(R.id.create_func_view);

        Kit.tap(driver, main.findViewById(R.id.fl_create));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // the menu shows the quote fetched before it opens
        Kit.until(driver, () -> main.findViewById(R.id.fl_create).performClick() && MainKit.shows(main, "Knowledge grows when shared."));
        // Back closes the open menu instead of leaving the page, seen by the menu turning GONE.
        main.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        Kit.tap(driver, main.findViewById(R.id.fl_create));
        Kit.tap(driver, main.findViewById(R.id.layout_create_question));
        // Picking a menu entry closes the menu as well as capturing the editor intent.
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(CREATE_QUESTION, driver.held().get(0).getComponent().getClassName());
    }

    @Test
    public void aDeepLinkToAQuestionOpensItOverTheMainPage() {
        MainKit.person("Dee Link");
        AgreePrivacy.agreePrivacy(org.robolectric.RuntimeEnvironment.getApplication(), true);
        AppDriver driver = new AppDriver().hold(QUESTION);
        // Link type 4 with id q-17 must open the question screen with that id, the same type
        // mapping that splashRouteSendsEachLinkTypeToItsScreen checks for "4".
        driver.launch(Uri.parse("nques://open?type=4&id=q-17"));
        Activity main = driver.advance(Duration.ofSeconds(3));
        // Clears the URI kept in the JMLinkUtils singleton so that later launches in the same
        // process do not see it.
        JMLinkUtils.getInstance().setUri(null);

        assertTrue(main instanceof MainActivity);
        assertEquals(QUESTION, driver.held().get(0).getComponent().getClassName());
        assertEquals("q-17", driver.held().get(0).getStringExtra(Router.QuestionRouter.INTENT_KEY_QUES_ID));
    }

    @Test
    public void whereOpensItsTabAndKeepOpensHomeOnANewPage() {
        // Logs in without making a profile, unlike the tests that use MainKit.person.
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver();
        driver.launch(null);
        Activity page = driver.advance(Duration.ofSeconds(3));

        Router.MainRouter.goQuestion(page);
        // Each route posts an intent, and settle() returns the resulting top activity; it is
        // reassigned to page so the next route starts from it.
        assertTrue(MainKit.shownTab(page = driver.settle()) instanceof QuesFragment);
        Router.MainRouter.goDiscover(page);
        assertTrue(MainKit.shownTab(page = driver.settle()) instanceof DiscoverFragment);
        Router.MainRouter.goMe(page);
        assertTrue(MainKit.shownTab(page = driver.settle()) instanceof MeFragment);
        // On this freshly routed page the KEEP where code shows home; on an already open page, as
        // the controller test shows, KEEP leaves the current tab.
        Router.MainRouter.goMain(page, Router.MainRouter.INTENT_VALUE_MAIN_WHERE_KEEP_CODE, Router.MainRouter.INTENT_VALUE_MAIN_ACTION_NONE_CODE);
        assertTrue(MainKit.shownTab(driver.settle()) instanceof HomeFragment);
    }

    @Test
    public void eachActionOpensItsScreenWithTheValue() {
        MainKit.person("Ann Action");
        AppDriver driver = new AppDriver().hold(FORUM, QUESTION, ANSWER, ARTICLE, NOTICES, MAKE_PROFILE, CERTIFICATION);
        driver.launch(null);
        Activity page = driver.advance(Duration.ofSeconds(3));
        // the actions go to the main page itself, once the splash has handed over
        for (int i = 0; i < 5 && !(page instanceof MainActivity); i++) {
            page = driver.advance(Duration.ofSeconds(1));
        }
        // Up to five more one-second steps are allowed for the splash to hand over before the main
        // page is required.
        assertTrue(page instanceof MainActivity);
        // LinkedHashMap keeps insertion order, so the actions fire in a fixed sequence and the
        // last held intent always belongs to the current entry; meeting and webinar both map to
        // the forum screen.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_ME_MAKE_PROFILE_CODE, MAKE_PROFILE);
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_ME_CERTIFICATION_CODE, CERTIFICATION);
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_OPEN_NOTIFICATION_CODE, NOTICES);
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_QUESTION, QUESTION);
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_ANSWER, ANSWER);
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_ARTICLE, ARTICLE);
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_MEETING, FORUM);
        screens.put(Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_WEBINAR, FORUM);

        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            // Each action's value is "id-" plus its own code, for example an action code of 5
            // would send "id-5", so the extras check can tell which action produced the intent.
            Router.MainRouter.goMain(page, Router.MainRouter.INTENT_VALUE_MAIN_WHERE_HOME_CODE, screen.getKey(), "id-" + screen.getKey());
            page = driver.settle();
            List<Intent> held = driver.held();
            Intent opened = held.get(held.size() - 1);
            assertEquals(screen.getValue(), opened.getComponent().getClassName());
            // Only actions whose codes are at or above GO_MEETING are checked for the value, which
            // relies on the numeric order of the action constants.
            if (screen.getKey() >= Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_MEETING) {
                assertTrue(opened.getExtras().toString().contains("id-" + screen.getKey()));
            }
        }
        // One held intent per map entry shows that no action opened an extra screen.
        assertEquals(screens.size(), driver.held().size());
        // The certification screen must be told it was opened from elsewhere; -1 is returned only
        // if the extra is missing.
        assertEquals(Router.UserRouter.INTENT_VALUE_CERTIFICATION_FROM_OTHER_CODE,
                held(driver, CERTIFICATION).getIntExtra(Router.UserRouter.INTENT_KEY_CERTIFICATION_FROM, -1));
    }

    @Test
    public void theOpenPageTakesANewWhereAndAResetRebuildsItsTabs() {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        // setup() takes the activity straight from an intent through create, start and resume,
        // skipping the splash; this first intent asks for the me tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                main(Router.MainRouter.INTENT_VALUE_MAIN_WHERE_ME_CODE, Router.MainRouter.INTENT_VALUE_MAIN_ACTION_NONE_CODE)).setup();
        MainActivity page = controller.get();
        Object me = MainKit.shownTab(page);
        assertTrue(me instanceof MeFragment);

        // newIntent delivers to the same activity; idling the looper lets posted fragment work
        // finish before the shown tab is read.
        controller.newIntent(main(Router.MainRouter.INTENT_VALUE_MAIN_WHERE_KEEP_CODE, Router.MainRouter.INTENT_VALUE_MAIN_ACTION_NONE_CODE));
        ShadowLooper.idleMainLooper();
        // With KEEP the very same me fragment instance stays shown.
        assertEquals(me, MainKit.shownTab(page));
        controller.newIntent(main(Router.MainRouter.INTENT_VALUE_MAIN_WHERE_HOME_CODE, Router.MainRouter.INTENT_VALUE_MAIN_ACTION_NONE_CODE));
        ShadowLooper.idleMainLooper();
        Fragment home = MainKit.shownTab(page);
        assertTrue(home instanceof HomeFragment);

        // RESET rebuilds the tabs: me returns as a new fragment instance, and the earlier home
        // fragment is no longer added.
        controller.newIntent(main(Router.MainRouter.INTENT_VALUE_MAIN_WHERE_ME_CODE, Router.MainRouter.INTENT_VALUE_MAIN_ACTION_RESET_CODE));
        ShadowLooper.idleMainLooper();
        assertTrue(MainKit.shownTab(page) instanceof MeFragment);
        assertNotSame(me, MainKit.shownTab(page));
        assertFalse(home.isAdded());
    }

    @Test
    public void splashRouteSendsEachLinkTypeToItsScreen() {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver().hold(FORUM, QUESTION, ANSWER, ARTICLE);
        // launch returns the splash activity itself, and route() is then called on it directly
        // with link parameters.
        Activity page = driver.launch(null);
        // Each pair is a link type and the screen it must open; types 2 and 3 both go to the forum
        // screen, and each id is "x" plus the type.
        String[][] links = {{"4", QUESTION}, {"5", ANSWER}, {"6", ARTICLE}, {"2", FORUM}, {"3", FORUM}};
        for (String[] link : links) {
            Map<String, String> params = new HashMap<>();
            params.put("type", link[0]);
            params.put("id", "x" + link[0]);
            SplashActivity.route(page, params);
            driver.settle();
            assertEquals(link[1], driver.held().get(driver.held().size() - 1).getComponent().getClassName());
        }
        // type 1, an unknown type, no id or no type: the plain main page
        for (Map<String, String> params : List.of(Map.of("type", "1", "id", "a"), Map.of("type", "8", "id", "a"),
                Map.of("type", "4"), Map.of("id", "a"))) {
            // Each of these falls back to MainActivity on the home tab, and the result becomes
            // page for the next call.
            SplashActivity.route(page, params);
            page = driver.settle();
            assertTrue(page instanceof MainActivity);
            assertTrue(MainKit.shownTab(page) instanceof HomeFragment);
        }
        // Only the five typed links were held, so none of the fallback cases opened a screen.
        assertEquals(links.length, driver.held().size());
        // A null map must leave the app on the same page.
        SplashActivity.route(page, null);
        assertEquals(page, driver.settle());
    }

    /**
     * Builds a MainActivity intent with only the where and action extras, for delivery through the
     * controller.
     */
    private static Intent main(int where, int action) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Router.MainRouter.INTENT_KEY_MAIN_WHERE, where)
                .putExtra(Router.MainRouter.INTENT_KEY_MAIN_ACTION, action);
    }

    /**
     * Returns the first held intent for the class name, or null when none was held.
     */
    private static Intent held(AppDriver driver, String className) {
        for (Intent intent : driver.held()) {
            if (intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        return null;
    }
}
