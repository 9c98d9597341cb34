/*
 * Robolectric tests of MainActivity's five bottom tabs, its back and exit handling, the toast
 * shown when the network is lost, and the pages opened by Mall, Find and the customer service row.
 * mainScreen creates BaseService, builds the activity, idles the looper and stores the controller,
 * and closeScreen destroys that controller after each test so the singleton tab fragments are let
 * go. Tabs are addressed by index 0 to 4 into the parallel TABS, ICONS and TEXTS arrays.
 * assertOnTab checks that the fragment shown, every icon and every label agree with that one
 * index.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.app;
import static com.talvefen.gamingchair.AppRun.idle;
import static com.talvefen.gamingchair.AppRun.lastToast;
import static com.talvefen.gamingchair.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.activity.WebBrowseActivity;
import com.talvefen.gamingchair.constant.Constants;
import com.talvefen.gamingchair.fragment.DeviceFragment;
import com.talvefen.gamingchair.fragment.FindFragment;
import com.talvefen.gamingchair.fragment.MallFragment;
import com.talvefen.gamingchair.fragment.MineFragment;
import com.talvefen.gamingchair.fragment.SetFragment;
import com.talvefen.gamingchair.service.BaseService;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, back and exit, the network toast, Mall, Find and Mine. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The three arrays are parallel: 0 device, 1 mall, 2 find, 3 my, 4 set, the same order as the
     * fragments in tabsBackExitAndNetworkToast.
     */
    private static final int[] TABS = {R.id.ll_device, R.id.ll_mall, R.id.ll_find, R.id.ll_my, R.id.ll_set};
    private static final int[] ICONS = {R.id.iv_device, R.id.iv_mall, R.id.iv_find, R.id.iv_my, R.id.iv_set};
    private static final int[] TEXTS = {R.id.tv_device, R.id.tv_mall, R.id.tv_find, R.id.tv_my, R.id.tv_set};

    private ActivityController<MainActivity> controller;

    /** The main screen as the app opens it: the service runs since the login screen started it. */
    private MainActivity mainScreen() {
        Robolectric.buildService(BaseService.class).create();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The tab fragments are singletons: free them from this screen for the next one. */
    @After
    public void closeScreen() {
        // The null check covers a test that never opened a screen, and isDestroyed skips one the
        // test has already destroyed.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void tap(MainActivity main, int tab) {
        main.findViewById(TABS[tab]).performClick();
        // idle lets the fragment switch commit before anything reads the fragment manager.
        idle();
    }

    private void assertOnTab(MainActivity main, int tab, Fragment page) {
        // assertSame, not equals: the tab has to show the very singleton instance, not a new
        // fragment of the same class.
        assertSame(page, main.getSupportFragmentManager().findFragmentById(R.id.fl_main_group));
        for (int i = 0; i < TABS.length; i++) {
            // For every index, only the selected tab has its icon selected and its label in
            // red_color; every other label must be color999.
            assertEquals(i == tab, ((ImageView) main.findViewById(ICONS[i])).isSelected());
            int colour = main.getResources().getColor(i == tab ? R.color.red_color : R.color.color999);
            assertEquals(colour, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void tabsBackExitAndNetworkToast() throws PackageManager.NameNotFoundException {
        MainActivity main = mainScreen();
        // getInstance is called after the screen is up, and assertOnTab then checks that the
        // screen holds these same objects.
        Fragment[] pages = {DeviceFragment.getInstance(), MallFragment.getInstance(), FindFragment.getInstance(),
                MineFragment.getInstance(), SetFragment.getInstance()};
        assertOnTab(main, 0, pages[0]);
        assertEquals("turning the phone does not recreate the main screen", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).screenOrientation);
        for (int tab = 1; tab < TABS.length; tab++) {
            tap(main, tab);
            assertOnTab(main, tab, pages[tab]);
        }
        assertNotNull(main.findViewById(R.id.id_sb_timing));

        // 网络断开：系统发出的网络变化广播
        ShadowToast.reset();
        // Because of the toast reset just before, the toast checked below can only come from this
        // broadcast; a null active network together with CONNECTIVITY_ACTION reproduces what the
        // system sends.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(main.getString(R.string.network_disconnect), lastToast());

        // 返回：其它页回到设备页，设备页按一次提示，再按退出
        main.onBackPressed();
        // The first back press, made on the set tab, returns to the device tab; idle commits that
        // switch.
        idle();
        assertOnTab(main, 0, pages[0]);
        // On the device tab the first back press only shows the exit_app toast, and the next one
        // exits.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app), lastToast());
        // System.exit would end the test JVM. A SecurityManager that allows every permission but
        // throws from checkExit turns the exit into an exception carrying the status, and finally
        // puts the old manager back.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reaching this line means the back press returned without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The exception cut onBackPressed short at the exit, so a finishing activity shows that
        // finish ran before System.exit.
        assertTrue(main.isFinishing());
    }

    @Test
    public void mallAndFindOpenTheirPages() {
        MainActivity main = mainScreen();
        tap(main, 1);
        // next returns the WebBrowseActivity that the tab tap started.
        WebBrowseActivity shop = next(main, WebBrowseActivity.class);
        assertNull("the page's own header is its only title bar", shop.getSupportActionBar());
        // Each tab passes its own title and URL: Mall gives the shop string and
        // lockFunctionIntroductionUrl, Find gives app_name and publicityUrl.
        assertEquals(main.getString(R.string.shop), ((TextView) shop.findViewById(R.id.id_web_top)).getText().toString());
        assertEquals(Constants.lockFunctionIntroductionUrl,
                shadowOf((WebView) shop.findViewById(R.id.id_web_browse)).getLastLoadedUrl());

        tap(main, 2);
        WebBrowseActivity find = next(main, WebBrowseActivity.class);
        assertEquals(main.getString(R.string.app_name), ((TextView) find.findViewById(R.id.id_web_top)).getText().toString());
        assertEquals(Constants.publicityUrl, shadowOf((WebView) find.findViewById(R.id.id_web_browse)).getLastLoadedUrl());
    }

    @Test
    public void mineCustomerServiceDials() {
        MainActivity main = mainScreen();
        tap(main, 3);
        ListView list = (ListView) main.findViewById(R.id.lv_my_center);
        // Row 0 of the my-center list is the customer service row.
        TextView row = (TextView) list.getChildAt(0).findViewById(R.id.id_horizontal_name);
        assertEquals("客服电话", row.getText().toString());
        // A click at position 0 has to start ACTION_DIAL with customer_number parsed as the Uri;
        // dialing only opens the dialer, so the app needs no call permission for it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse(Constants.customer_number), dial.getData());
    }
}
