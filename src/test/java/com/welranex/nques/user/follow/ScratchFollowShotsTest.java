package com.welranex.nques.user.follow;

import static com.welranex.nques.user.follow.FollowListsTest.*;

import android.app.Activity;

import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.setting.SettingsSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchFollowShotsTest {
    @Test
    public void shots() throws Exception {
        Accounts.Account bob = named("Bob Follow");
        String question = post(bob, "/api/ques/question", "{\"item\":{\"title\":\"Why follow lists?\",\"content\":\"To keep up with what matters.\"}}");
        String answer = post(bob, "/api/ques/answer", "{\"questionId\":\"" + question + "\",\"item\":{\"content\":\"Favourites are kept.\"}}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Following", "follow123");
        act(me, id(bob), 3, 2);
        act(me, question, 0, 2);
        act(me, answer, 1, 1);
        act(bob, id(me), 3, 2);
        AppDriver driver = SettingsSteps.start();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollowing);
        list(driver, page, 0, 1);
        AppDriver.screenshot(page, new File("target/screens/following-users.png"));
        list(driver, page, 1, 1);
        AppDriver.screenshot(page, new File("target/screens/following-questions.png"));
        tab(driver, page, 3);
        SettingsSteps.until(driver, () -> false == false);
        driver.advance(java.time.Duration.ofSeconds(1));
        AppDriver.screenshot(page, new File("target/screens/following-forums.png"));
        page.finish();
        driver.settle();
        Activity fav = SettingsSteps.open(driver, Router.UserRouter::goFavorite);
        list(driver, fav, 1, 1);
        AppDriver.screenshot(fav, new File("target/screens/favorite-answers.png"));
        fav.finish();
        driver.settle();
        Activity followers = SettingsSteps.open(driver, Router.UserRouter::goFollower);
        waitForRows(driver, followers.findViewById(com.welranex.nques.user.R.id.rv_list), 1);
        AppDriver.screenshot(followers, new File("target/screens/followers.png"));
    }
}
