package com.welranex.nques.onlinemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzf.easyfloat.EasyFloat;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.onlinemeeting.live.OnlineMeetingActivity;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.LivingService;
import com.welranex.onlinemeeting.live.core.VideoPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** J52 the live room: its creator starts the webinar, leaves to the float window and comes back. */
@RunWith(MeetingTestRunner.class)
public class LiveRoomTest {

    @Test
    public void theCreatorStartsTheWebinarLeavesToTheFloatWindowAndComesBack() throws Exception {
        Accounts.Account creator = Live.user("Ada Host");
        String id = Live.webinar(creator, "Tidal energy");
        Accounts.logInApp(creator);
        ServiceController<LivingService> service = Live.service();
        AppDriver driver = new AppDriver();
        // as the forum page's start button does
        Router.OnlineMeetingRouter.goV2OnlineMeeting(Live.home(driver), id, "Tidal energy", false, true);
        OnlineMeetingActivity room = (OnlineMeetingActivity) driver.settle();
        service.startCommand(0, 1);

        Live.until(driver, () -> room.findViewById(R.id.broadcaster_op_bar).getVisibility() == View.VISIBLE
                && VideoPools.getInstance().count() == 1);
        assertTrue(LivingParams.getInstance().isCreator());
        assertEquals(View.VISIBLE, room.findViewById(R.id.control_more).getVisibility());
        assertEquals("Tidal energy", ((TextView) room.findViewById(R.id.title)).getText().toString());
        assertEquals(1, Live.call(creator, "GET", "/api/rtservice/channel/" + id, null)
                .getAsJsonObject("channel").get("status").getAsInt());
        driver.advance(Duration.ofSeconds(1));
        AppDriver.screenshot(room, new File("target/screens/meeting-room-creator.png"));
        dump(room.getWindow().getDecorView(), "");

        Live.tap(driver, room.findViewById(R.id.fl_back));
        assertTrue(room.isFinishing());
        assertTrue(EasyFloat.isShow(EasyFloat.class.getName()));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnlineMeetingActivity.class.getName(), back.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(OnlineMeetingActivity.class, back).setup().get();
        Live.until(driver, () -> !EasyFloat.isShow(EasyFloat.class.getName())
                && again.findViewById(R.id.broadcaster_op_bar).getVisibility() == View.VISIBLE);
        service.destroy();
    }

    static void dump(View v, String indent) {
        String bg = v.getBackground() instanceof android.graphics.drawable.ColorDrawable ? Integer.toHexString(((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor()) : String.valueOf(v.getBackground());
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
        System.out.println("DBG" + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " bg=" + bg);
        if (v instanceof ViewGroup && indent.length() < 16) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
