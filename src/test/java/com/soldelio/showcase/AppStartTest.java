/*
 * Starts the launcher's login screen in a landscape tablet configuration and checks three things:
 * the application object, the four login form views, and the demo tiles on the first page of the
 * shortcut pager.
 */
package com.soldelio.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.soldelio.showcase.activity.LoginActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcasecn.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app starts: ShowcaseApp from the manifest, then the launcher's login screen with its demo tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStartTest {
    @Test
    public void startShowsLoginScreenWithDemoTiles() {
        // setup takes the activity through create, start and resume, so the layout is inflated
        // before any view is looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The application Robolectric built from the manifest must be the same object that
        // ShowcaseApp.getInstance returns.
        assertSame(ShowcaseApp.getInstance(), RuntimeEnvironment.getApplication());
        assertNotNull(login.findViewById(R.id.et_login_companyid));
        assertNotNull(login.findViewById(R.id.et_login_username));
        assertNotNull(login.findViewById(R.id.et_login_password));
        assertNotNull(login.findViewById(R.id.btn_login));
        ViewPager pager = (ViewPager) login.findViewById(R.id.shortcut_viewpager);
        // Child 0 is the first page the pager attached. It must hold two tiles, and the image
        // button is looked for inside the second one.
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals(2, page.getChildCount());
        assertNotNull(page.getChildAt(1).findViewById(R.id.view_image_btn));
    }
}
