/*
 * Builds WelcomeActivity, checks its version label, and moves the main looper's clock 4 seconds on
 * so it finishes and starts StartActivity. AppRun.next then yields that StartActivity. Each test
 * then checks where StartActivity routes, depending on MyApplication's login flag.
 */
package com.talvefen.gamingchair;

import static com.talvefen.gamingchair.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.talvefen.gamingchair.activity.LoginActivity;
import com.talvefen.gamingchair.activity.MainActivity;
import com.talvefen.gamingchair.activity.StartActivity;
import com.talvefen.gamingchair.activity.WelcomeActivity;
import com.talvefen.gamingchair.app.MyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash screens route to the login screen, or to the main screen when logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private StartActivity splashes() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("vision:v1.1.5", ((TextView) welcome.findViewById(R.id.tv_vision)).getText().toString());
        // The 4 seconds must cover WelcomeActivity's delay before it finishes. With a shorter step
        // the isFinishing assertion below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(welcome.isFinishing());
        return next(welcome, StartActivity.class);
    }

    @Test
    public void routesToLoginWhenLoggedOut() {
        StartActivity start = splashes();
        AppRun.idle();
        next(start, LoginActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void routesToMainWhenLoggedIn() {
        // Set before the splashes are built, so StartActivity reads the logged-in flag when it
        // decides where to go.
        MyApplication.getInstance().setxHttpLogin(true);
        StartActivity start = splashes();
        AppRun.idle();
        // the main screen itself is built by MainScreenTest; its tabs are single instances
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
