/*
 * Checks that a published forum's guest list can be extended from the guest editor. A host
 * publishes a forum with one guest, opens MemberEditor2Activity for it and waits for that guest to
 * load. Another guest is invited through CreateForumTest.invite and the list confirmed. The server
 * is then polled until the forum has two guests, the loaded one first.
 */
package com.welranex.nques.question.meet.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditor2Activity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The guests of a published forum are loaded, one is invited and the list is saved to the forum. */
@RunWith(AppTestRunner.class)
public class MemberEditorTest {

    @Test
    public void theHostInvitesOneMoreGuest() {
        Accounts.Account host = Accounts.signUp("Secret123");
        String id = ForumSteps.publish(host, "Coast meeting", "Ida Guest");
        Accounts.logInApp(host);
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goEditMeetGuest(ForumSteps.home(driver), id);
        Activity editor = driver.settle();
        assertTrue(editor instanceof MemberEditor2Activity);
        // Waiting for the loaded guest first means the invite is added to the server's list
        // instead of an empty one.
        Kit.until(driver, () -> Kit.text(editor.getWindow().getDecorView(), "Ida Guest") != null);

        CreateForumTest.invite(driver, editor, "Jon Invited");
        Kit.tap(driver, editor.findViewById(R.id.tv_confirm));
        // The save reaches the server asynchronously, so its guest count is polled until it is
        // two.
        Kit.until(driver, () -> ForumSteps.forum(host, id).getAsJsonArray("guests").size() == 2);
        JsonArray guests = ForumSteps.forum(host, id).getAsJsonArray("guests");
        assertEquals("Ida Guest", guests.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Jon Invited", guests.get(1).getAsJsonObject().get("name").getAsString());
    }
}
