/*
 * Makes a recording over HTTP as the creator, reads the first recording's fileUrl from the
 * channel, then logs a different user into the app and opens the record player through the router.
 * Once the player's follow button shows, the test checks the creator's name and that the player
 * fragment's PlayerView has the same file URL as its current media item.
 */
package com.welranex.nques.onlinemeeting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.onlinemeeting.live.record.RecordVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A webinar's recording, played back by someone who was not there. */
@RunWith(AppTestRunner.class)
public class RecordPlaybackTest {

    @Test
    public void aRecordingOfTheWebinarIsPlayedBack() {
        Accounts.Account creator = Live.user("Ada Host");
        String id = Live.webinar(creator, "Tidal energy");
        String channel = "/api/rtservice/channel/" + id;
        // Start, record and stop-record run in this order before the channel is read. The first
        // entry under recordings is taken as the file the player must play.
        Live.call(creator, "POST", channel + "/start", new JsonObject());
        Live.call(creator, "POST", channel + "/record", new JsonObject());
        Live.call(creator, "POST", channel + "/stop-record", new JsonObject());
        String file = Live.call(creator, "GET", channel, null).getAsJsonObject("channel")
                .getAsJsonArray("recordings").get(0).getAsJsonObject().get("fileUrl").getAsString();

        Accounts.logInApp(Live.user("Viewer"));
        AppDriver driver = new AppDriver();
        // as the webinar page's recording list does
        Router.OnlineMeetingRouter.goPlayOnlineMeetingRecord(Live.home(driver), id, "Tidal energy", 0);
        RecordVideoActivity player = (RecordVideoActivity) driver.settle();
        // Waits for the header's follow button before reading the name and the player.
        Live.until(driver, () -> player.findViewById(R.id.ll_head_follow_btn).getVisibility() == View.VISIBLE);

        assertEquals("Ada Host", ((TextView) player.findViewById(R.id.tv_user_name)).getText().toString());
        Fragment fragment = player.getSupportFragmentManager().findFragmentById(R.id.player_container);
        // The URI of the player's current media item is compared with the server's fileUrl as
        // strings.
        assertEquals(file, ((PlayerView) fragment.getView()).getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
