/*
 * Checks how the login screen reacts to the count handed to AppRun.loginScreen. With 7 it starts
 * BaseService and the SMS login button opens SmsLoginActivity. With 6 no service is started, and
 * each of the seven listed buttons shows the RESTART toast and opens no screen.
 */
package com.talvefen.gamingchair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvefen.gamingchair.activity.LoginActivity;
import com.talvefen.gamingchair.service.BaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's permissions decide whether the service starts and buttons work. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * This is the exact toast text every refused tap must show. assertEquals compares it character
     * for character, so any change to the app's message has to be copied here.
     */
    private static final String RESTART = "请重新启动程序，并开启全部权限，否则程序无法运行！";

    @Test
    public void sevenGrantedStartsTheService() {
        LoginActivity login = AppRun.loginScreen(7);
        // getNextStartedService takes the oldest intent started on the application off
        // Robolectric's list. That is why this test sees the service the login screen requested
        // while it was being built.
        Intent service = shadowOf(AppRun.app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(BaseService.class.getName(), service.getComponent().getClassName());
        login.findViewById(R.id.id_btn_sms_login).performClick();
        assertEquals("com.talvefen.gamingchair.activity.SmsLoginActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewerGrantedRefusesEveryButton() {
        LoginActivity login = AppRun.loginScreen(6);
        // Null here means building the screen with 6 requested no service at all.
        assertNull(shadowOf(AppRun.app()).getNextStartedService());
        int[] buttons = {R.id.id_btn_login, R.id.id_btn_sms_login, R.id.id_tv_register, R.id.id_tv_forget_pwd,
                R.id.iv_qq, R.id.iv_wechat, R.id.iv_weibo};
        for (int id : buttons) {
            AppRun.noToastYet();
            login.findViewById(id).performClick();
            assertEquals(RESTART, AppRun.lastToast());
            // getNextStartedActivity removes what it returns. An activity started by one button
            // therefore can't show up as a failure under a later button; each pass checks only its
            // own click.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
