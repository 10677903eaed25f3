package com.welranex.nques.user.feedback;

import android.app.Activity;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.setting.SettingsSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchH5ShotsTest {
    @Test
    public void shots() throws Exception {
        AppDriver driver = H5PagesTest.started();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goPoint);
        AppDriver.screenshot(page, new File("target/screens/points-loading.png"));
        H5PagesTest.loaded(page, "/points");
        AppDriver.screenshot(page, new File("target/screens/points.png"));
        page.finish(); driver.settle();
        page = SettingsSteps.open(driver, a -> Router.UserRouter.goComplain(a, 1, "x"));
        H5PagesTest.loaded(page, "/complain");
        AppDriver.screenshot(page, new File("target/screens/complain.png"));
    }
}
