package com.soldelio.showcase;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcasecn.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SmokeMain {
    @Test
    public void loginAndSync() throws Exception {
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        main.findViewById(R.id.iv_bottom_catalog).performClick();
        TestApp.idleUntil(() -> true);
        LaunchMain.screenshot(main, "smoke-catalog");
        System.out.println(LaunchMain.texts(main.getWindow().getDecorView(), new StringBuilder()));
    }
}
