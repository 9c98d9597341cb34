/*
 * Drives the account screens with Robolectric against an ApiServer started before each test and
 * stopped after it. It covers password, SMS and third-party login, two registrations and a
 * password reset. Helpers fill fields, tap buttons and use AppRun to wait for a toast or a
 * finishing screen, then check which activity was asked to start next. Third-party sign-in answers
 * the UMShareAPI authorize intent with an openid, name and icon URL. Screens are built one at a
 * time, so returnResult carries each result back to its caller.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.lastToast;
import static com.talvefen.gamingchair.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.ForgetPwdActivity;
import com.talvefen.gamingchair.activity.LoginActivity;
import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.activity.RegisterActivity;
import com.talvefen.gamingchair.activity.SmsLoginActivity;
import com.talvefen.gamingchair.activity.ThirdPartyBindActivity;
import com.talvefen.gamingchair.activity.ThirdPartyChooseActivity;
import com.talvefen.gamingchair.activity.ThirdPartyRegisterActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

/** The accounts, run from the login screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Two phone numbers; smsLogin never registers B, so it serves there as the unregistered
     * number.
     */
    private static final String A = "13800000001";
    private static final String B = "13800000002";
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = AppRun.startApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static String text(int id) {
        return AppRun.app().getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a button and waits for the toast it ends in. */
    private static void tapUntilToast(Activity a, int id, String toast) throws InterruptedException {
        // Clears the last toast first so an earlier toast with the same text cannot satisfy the
        // wait.
        AppRun.noToastYet();
        a.findViewById(id).performClick();
        waitFor(() -> toast.equals(lastToast()));
        // Makes the test fail with both texts if the wait ended without the expected toast.
        assertEquals(toast, lastToast());
    }

    /** The screen `from` asked for next, not built. */
    private static String started(Activity from) {
        // Takes the next started intent off Robolectric's queue, so successive calls check
        // successive starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    /** Phone, code from the "SMS" and password on a register-layout screen; waits until it closes. */
    private void fillCodeForm(Activity screen, String phone, String password) throws InterruptedException {
        // Shared by the registration, password-reset and third-party registration screens, which
        // use the same view ids.
        type(screen, R.id.et_phone, phone);
        // The code is requested and its toast awaited before api.lastCode reads the code the
        // server issued for that phone.
        tapUntilToast(screen, R.id.tv_get_code, text(R.string.validate_has_been_sent));
        type(screen, R.id.et_code, api.lastCode(phone));
        type(screen, R.id.et_pwd, password);
        screen.findViewById(R.id.btn_register).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    private void register(LoginActivity login, String phone, String password) throws InterruptedException {
        login.findViewById(R.id.id_tv_register).performClick();
        // Each call opens a fresh RegisterActivity from the same login screen.
        fillCodeForm(AppRun.next(login, RegisterActivity.class), phone, password);
    }

    /** Logs in with the password and waits for the main screen. */
    private void logIn(LoginActivity login, String phone, String password) throws InterruptedException {
        type(login, R.id.id_et_phone_email, phone);
        type(login, R.id.id_et_pwd, password);
        login.findViewById(R.id.id_btn_login).performClick();
        // Success means the login screen finishes and MainActivity is the next screen it started.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
    }

    /** The login screen as it opens next time (permissions granted before), with its service. */
    private static LoginActivity loginScreenAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.startedService();
        return login;
    }

    @Test
    public void passwordLogin() throws Exception {
        LoginActivity login = AppRun.loginScreenWithService();
        register(login, A, "secret1");
        // Each row is phone, password and expected toast: empty phone, empty password, 5 and 17
        // characters on either side of the 6 to 16 limit, and a wrong password.
        String[][] refused = {{"", "secret1", text(R.string.please_in_username)}, {A, "", text(R.string.please_in_password)},
                {A, "12345", "请输入6到16位密码"}, {A, "12345678901234567", "请输入6到16位密码"}, {A, "secret9", "密码错误"}};
        for (String[] input : refused) {
            type(login, R.id.id_et_phone_email, input[0]);
            type(login, R.id.id_et_pwd, input[1]);
            tapUntilToast(login, R.id.id_btn_login, input[2]);
        }
        logIn(login, A, "secret1");
        // Reopening checks what the login screen kept after the successful login.
        login = loginScreenAgain();
        assertEquals(A, field(login, R.id.id_et_phone_email));
        assertEquals("the password is not kept on the phone", "", field(login, R.id.id_et_pwd));
    }

    @Test
    public void smsLogin() throws Exception {
        LoginActivity login = AppRun.loginScreenWithService();
        register(login, A, "secret1");
        login.findViewById(R.id.id_btn_sms_login).performClick();
        SmsLoginActivity sms = AppRun.next(login, SmsLoginActivity.class);
        View getCode = sms.findViewById(R.id.id_btn_get_verify);
        // Empty phone, then an unregistered number, then A, with each tap ending in its own toast.
        tapUntilToast(sms, R.id.id_btn_get_verify, text(R.string.please_in_mobile));
        type(sms, R.id.id_et_phone, B);
        tapUntilToast(sms, R.id.id_btn_get_verify, "该手机号未注册");
        // After a refused request the button stays clickable; only a sent code starts the
        // countdown.
        assertTrue(getCode.isClickable());
        type(sms, R.id.id_et_phone, A);
        tapUntilToast(sms, R.id.id_btn_get_verify, text(R.string.send_code) + A);
        // Right after a code is sent the button shows the countdown from 59s and stops taking
        // taps.
        assertEquals("59s", field(sms, R.id.id_btn_get_verify));
        assertFalse(getCode.isClickable());
        tapUntilToast(sms, R.id.id_btn_confirm, text(R.string.please_in_verify));
        type(sms, R.id.id_et_verify, api.lastCode(A));
        sms.findViewById(R.id.id_btn_confirm).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue("the SMS screen closes too", sms.isFinishing());

        // With the server stopped, a fresh SMS screen must report the failure and leave the button
        // clickable.
        api.stop();
        sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        type(sms, R.id.id_et_phone, A);
        tapUntilToast(sms, R.id.id_btn_get_verify, text(R.string.get_verify_failed));
        assertTrue(sms.findViewById(R.id.id_btn_get_verify).isClickable());
    }

    @Test
    public void registerTwoAccountsAndLogInWithEach() throws Exception {
        LoginActivity login = AppRun.loginScreenWithService();
        register(login, A, "secret1");
        register(login, B, "secret2");
        logIn(login, A, "secret1");
        // B logs in on a new login screen, checking that the second registration kept its own
        // password.
        logIn(loginScreenAgain(), B, "secret2");
    }

    @Test
    public void forgotPassword() throws Exception {
        LoginActivity login = AppRun.loginScreenWithService();
        register(login, A, "secret1");
        login.findViewById(R.id.id_tv_forget_pwd).performClick();
        ForgetPwdActivity forget = AppRun.next(login, ForgetPwdActivity.class);
        // The reset screen uses the register layout, with the button labelled as confirm.
        assertEquals(text(R.string.confirm), field(forget, R.id.btn_register));
        fillCodeForm(forget, A, "newpass1");
        // After the reset the old password is refused and the new one works.
        type(login, R.id.id_et_phone_email, A);
        type(login, R.id.id_et_pwd, "secret1");
        tapUntilToast(login, R.id.id_btn_login, "密码错误");
        logIn(login, A, "newpass1");
    }

    /** Taps a platform's icon and answers as its app does with the user's openid. */
    private static void signIn(LoginActivity login, int icon, String openid) {
        // The tap starts the authorize intent; receiveResult then supplies the extras that the
        // OAuth listener reads as openid, name and iconurl.
        login.findViewById(icon).performClick();
        Intent ask = shadowOf(login).getNextStartedActivity();
        assertEquals(UMShareAPI.ACTION_AUTHORIZE, ask.getAction());
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra("openid", openid).putExtra("name", "Alice").putExtra("iconurl", "http://a/i.png"));
    }

    /** Hands the result a finished screen set to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // Sends the finished screen's own intent as the request, with the result code and intent
        // that screen set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static void installApp(SHARE_MEDIA platform) {
        PackageInfo info = new PackageInfo();
        info.packageName = platform.getPackageName();
        // Registers the platform's package so MyUmengUtils' install checks succeed.
        shadowOf(AppRun.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        LoginActivity login = AppRun.loginScreenWithService();
        register(login, A, "secret1");
        // With no QQ package installed the icon only shows a toast; both apps are installed
        // afterwards.
        tapUntilToast(login, R.id.iv_qq, text(R.string.no_qq));
        installApp(SHARE_MEDIA.QQ);
        installApp(SHARE_MEDIA.WEIXIN);

        // new openid: choose → register a new account
        signIn(login, R.id.iv_qq, "qq-1");
        // The account lookup answers asynchronously, so the test waits for the choose screen to be
        // requested.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ThirdPartyChooseActivity choose = AppRun.next(login, ThirdPartyChooseActivity.class);
        assertEquals("Alice", field(choose, R.id.tv_name));
        choose.findViewById(R.id.btn_register).performClick();
        ThirdPartyRegisterActivity register = AppRun.next(choose, ThirdPartyRegisterActivity.class);
        fillCodeForm(register, B, "secret2");
        // Results travel back in order: register to choose, which then finishes, and choose to
        // login, which starts the main screen.
        returnResult(choose, register);
        assertTrue(choose.isFinishing());
        returnResult(login, choose);
        assertEquals(MainActivity.class.getName(), started(login));

        // known openid: straight to the main screen
        LoginActivity again = loginScreenAgain();
        // The openid qq-1 is now linked, so sign-in goes straight to the main screen with no
        // choose step.
        signIn(again, R.id.iv_qq, "qq-1");
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), started(again));

        // new openid: choose → bind to the existing account
        LoginActivity third = loginScreenAgain();
        // A new WeChat openid is bound to account A with A's password instead of registering a new
        // account.
        signIn(third, R.id.iv_wechat, "wx-1");
        waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        choose = AppRun.next(third, ThirdPartyChooseActivity.class);
        choose.findViewById(R.id.btn_link).performClick();
        ThirdPartyBindActivity bind = AppRun.next(choose, ThirdPartyBindActivity.class);
        type(bind, R.id.et_phone, A);
        type(bind, R.id.et_pwd, "secret1");
        tapUntilToast(bind, R.id.btn_link, text(R.string.link_success));
        assertTrue(bind.isFinishing());
        returnResult(choose, bind);
        returnResult(third, choose);
        assertEquals(MainActivity.class.getName(), started(third));
    }
}
