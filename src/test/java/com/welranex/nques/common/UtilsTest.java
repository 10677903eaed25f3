/*
 * Drives Utils' link and attachment handlers against a plain host activity and reads back each
 * started intent from the Robolectric shadow. Targets are checked by asking ARouter which class is
 * under the expected path, so a test fails if the handler picks another path. click stores the
 * intent in last so the following assertions can read its extras. Each read of the next started
 * intent takes it off the queue, so every click is checked on its own.
 */
package com.welranex.nques.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welranex.core.Constants;
import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.CommonH5WebActivity;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.widget.pdf.PdfReadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** In-app links (Constants.LINK_TARGET_*) and attached files open their screens. */
@RunWith(AppTestRunner.class)
public class UtilsTest {

    private Activity host;

    @Before
    public void setUp() {
        // A fresh activity per test keeps intents started by earlier tests out of the queue.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aLinkOfEachContentKindOpensItsScreenWithItsTarget() {
        String page = Constants.M_WEB_SERVER_URL + "/topiclist";
        // An external link kind opens the in-app web screen with the link's URL as its url extra.
        assertEquals(CommonH5WebActivity.class.getName(), click(Constants.LINK_TARGET_EXTERNAL_LINK_TYPE, null, page).getComponent().getClassName());
        assertEquals(page, last.getStringExtra("url"));
        assertOpens(Router.QUESTION_PATH, click(Constants.LINK_TARGET_QUESTION_TYPE, "q1", null));
        assertEquals("q1", last.getStringExtra(Router.QuestionRouter.INTENT_KEY_QUES_ID));
        assertOpens(Router.ANSWER_PATH, click(Constants.LINK_TARGET_ANSWER_TYPE, "a1", null));
        assertEquals("a1", last.getStringExtra("id"));
        assertOpens(Router.FORUM_PATH, click(Constants.LINK_TARGET_CONFERENCE_TYPE, "f1", null));
        // Conference and webinar links both go to the forum path and are told apart by meet type,
        // 0 or 1.
        assertEquals(0, last.getIntExtra(Router.MeetRouter.INTENT_KEY_MEET_TYPE, -1));
        assertOpens(Router.FORUM_PATH, click(Constants.LINK_TARGET_WEBINAR_TYPE, "w1", null));
        assertEquals("w1", last.getStringExtra(Router.MeetRouter.INTENT_KEY_MEET_ID));
        assertEquals(1, last.getIntExtra(Router.MeetRouter.INTENT_KEY_MEET_TYPE, -1));
        assertOpens(Router.ARTICLE_DISCOVER, click(Constants.LINK_TARGET_ARTICLE_TYPE, "r1", null));
        assertEquals("r1", last.getStringExtra("id"));
        assertOpens(Router.TOPIC_SEARCH_DISCOVER, click(Constants.LINK_TARGET_TOPIC_SEARCH_TYPE, null, page));
        assertEquals(page, last.getStringExtra("url"));
        assertOpens(Router.DEFINED_TOPIC_DISCOVER, click(Constants.LINK_TARGET_TOPICS, null, null));
        assertOpens(Router.SEE_OTHER_PROFILE_PATH, click(Constants.LINK_TARGET_USER_PROFILE, "u1", null));
        assertEquals("u1", last.getStringExtra(Router.UserRouter.INTENT_KEY_USER_ID));
        assertOpens(Router.MESSAGE_NOTICE_PATH, click(Constants.LINK_TARGET_MESSAGES_TYPE, null, null));
        assertOpens(Router.SEARCH_HOME_PATH, click(Constants.LINK_TARGET_SEARCH_TYPE, null, null));
        // A search link passes an empty hot-keywords extra rather than leaving it out.
        assertEquals("", last.getStringExtra(Router.SearchRouter.INTENT_KEY_HOT_KEYWORDS));
    }

    @Test
    public void homeLinksOpenTheMainScreenOnTheirTab() {
        // Pairs of link kind and the main-screen tab it must select; the two discover kinds share
        // tab 3.
        int[][] kindAndTab = {{Constants.LINK_TARGET_HOME_QUESTIONS_TYPE, 2}, {Constants.LINK_TARGET_HOME_DISCOVER_READ_TYPE, 3},
                {Constants.LINK_TARGET_HOME_DISCOVER_TRENDING_TYPE, 3}, {Constants.LINK_TARGET_HOME_ME_TYPE, 4}};
        for (int[] link : kindAndTab) {
            assertOpens(Router.MAIN_PATH, click(link[0], null, null));
            assertEquals(link[1], last.getIntExtra(Router.MainRouter.INTENT_KEY_MAIN_WHERE, -1));
            // Every home link passes action 0.
            assertEquals(0, last.getIntExtra(Router.MainRouter.INTENT_KEY_MAIN_ACTION, -1));
        }
    }

    @Test
    public void editProfileLinkOpensThePersonFormOnlyForAPerson() {
        // With no user cached, the edit link opens the organisation form.
        assertOpens(Router.MAKE_ORG_PROFILE_PATH, click(Constants.LINK_TARGET_EDIT_PROFILES_TYPE, null, null));
        // A cached user whose second argument is 1 gets the person form; with 2 the organisation
        // form comes back.
        UserL3Cache.getInstance().saveCache(new UserL3Cache.User("u1", 1, "Ann", "CN", "", false, false, "", "", "{}"));
        assertOpens(Router.MAKE_PER_PROFILE_PATH, click(Constants.LINK_TARGET_EDIT_PROFILES_TYPE, null, null));
        UserL3Cache.getInstance().saveCache(new UserL3Cache.User("u2", 2, "Org", "CN", "", false, false, "", "", "{}"));
        assertOpens(Router.MAKE_ORG_PROFILE_PATH, click(Constants.LINK_TARGET_EDIT_PROFILES_TYPE, null, null));
    }

    @Test
    public void aBrowserLinkOpensThePageOutsideTheAppAndAnUnknownKindOpensNothing() {
        String site = "https://example.org/page";
        // The started intent wraps the browser intent in EXTRA_INTENT, as a chooser does, so the
        // view action and the URL are read from the inner one.
        Intent view = click(Constants.LINK_TARGET_EXTERNAL_BROWSER_TYPE, null, site).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(site, view.getDataString());
        // Kinds with no handler, 17 and -1 here, start nothing, and click returns null.
        assertNull(click(17, "x", site));
        assertNull(click(-1, "x", site));
    }

    @Test
    public void parentLinksOpenQuestionsAnswersAndMeetingsOnly() {
        // Parent kinds 1 and 4 open an answer and a type-1 meeting; the external link kind starts
        // nothing.
        Utils.clickParentLink(host, 1, "a2");
        assertOpens(Router.ANSWER_PATH, shadowOf(host).getNextStartedActivity());
        Utils.clickParentLink(host, 4, "w2");
        Intent meeting = shadowOf(host).getNextStartedActivity();
        assertOpens(Router.FORUM_PATH, meeting);
        assertEquals(1, meeting.getIntExtra(Router.MeetRouter.INTENT_KEY_MEET_TYPE, -1));
        Utils.clickParentLink(host, Constants.LINK_TARGET_EXTERNAL_LINK_TYPE, "x");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anAttachedPdfOpensInTheReaderByItsName() {
        String url = Constants.API_SERVER_URL + "/files/report.pdf";
        // The MIME type given is generic, so the reader is picked from the .pdf name; the name and
        // the URL pass through as extras.
        Utils.clickAttachFileEvent(host, new RemoteFile("f1", 10, "application/octet-stream", "Report.pdf", "", "", url, 0));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PdfReadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Report.pdf", intent.getStringExtra("name"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /**
     * Holds the intent of the latest click for the extra checks after assertOpens.
     */
    private Intent last;

    /** Clicks a link of the kind and returns what it started, or null. */
    private Intent click(int kind, String id, String url) {
        TraceDto link = new TraceDto();
        link.setTargetType(kind);
        link.setTargetId(id);
        link.setExternalUrl(url);
        Utils.clickTraceEvent(host, link);
        // Reading the next started intent removes it from the shadow's queue, so a later click
        // cannot see this one.
        last = shadowOf(host).getNextStartedActivity();
        return last;
    }

    /** The intent starts the screen that ARouter has under the path. */
    private static void assertOpens(String path, Intent intent) {
        // build alone leaves the destination unset; completion looks the path up in ARouter's
        // route table and fills in the class.
        Postcard postcard = ARouter.getInstance().build(path);
        LogisticsCenter.completion(postcard);
        assertEquals(postcard.getDestination().getName(), intent.getComponent().getClassName());
    }
}
