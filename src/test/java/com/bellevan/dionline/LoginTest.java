/*
 * Tests of the login activity: its platform list, a successful login that stores role, token and
 * user id and prefills the next start, a refusal from the server, the local refusal of a blank
 * field, every platform's home screen, and the two-press exit. The shared helpers started and
 * tryLogin are also used by HomeTest. tryLogin clears toasts, starts the screen, fills the form
 * and waits until the screen either finishes or shows a toast.
 */
package com.bellevan.dionline;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellevan.dionline.activity.HomeActivity;
import com.bellevan.dionline.activity.HomePersonActivity;
import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.tools.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen, its platforms and its refusals. */
public class LoginTest extends AppTest {

    /** The last activity (not a permission request) that the app started since the last call, or null. */
    static Intent started(android.app.Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    static LoginActivity tryLogin(int platform, String name, String password) {
        // Without this reset, the wait below could end at once on a toast left by an earlier
        // login.
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, platform, name, password);
        // Either outcome ends the wait: success finishes the screen, and a refusal shows a toast.
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginOpensHomeAndIsRememberedOnNextStart() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_plate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listview_platform);
        // The platform popup offers ten entries, checked here by the first and last labels.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("递谊智行3.0平台", list.getAdapter().getItem(0));
        assertEquals("绍兴汽运个人用户平台", list.getAdapter().getItem(9));

        fillLogin(login, 0, "dyadmin", "dy123456");
        waitUntil(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        // Platform 0 stores the role new_plantform (the spelling of the stored value), a non-empty
        // token and the user id "1".
        assertEquals("new_plantform", SharedPreferencesUtil.getData(login, "role", ""));
        assertNotEquals("", SharedPreferencesUtil.getData(login, "token", ""));
        assertEquals("1", SharedPreferencesUtil.getData(login, "userID", ""));

        // A new login screen opens prefilled with the name and password saved by the successful
        // login.
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals("dyadmin", text(again, R.id.et_name));
        assertEquals("dy123456", text(again, R.id.et_password1));
    }

    @Test
    public void refusedLoginShowsServerMessage() {
        LoginActivity login = tryLogin(0, "dyadmin", "wrong");
        // The server's refusal text is shown as the toast. The button is back to its login label,
        // the screen stays open and no activity is started.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", text(login, R.id.tv_login));
        assertFalse(login.isFinishing());
        assertNull(started(login));
    }

    @Test
    public void emptyFieldIsRefusedWithoutRequest() {
        // A password made of one space counts as empty. It is refused locally, and no user name
        // gets saved.
        LoginActivity login = tryLogin(0, "dyadmin", " ");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", SharedPreferencesUtil.getData(login, "username", ""));
    }

    /** Each platform's login path and bean: old platform (UserInfoBean on :7289), heke, wuhu, shaoxin, personal users. */
    @Test
    public void everyPlatformReachesItsHome() {
        // Each row holds the platform index, name, password and expected stored role. Platforms 1
        // to 3 share one account, as do platforms 4 and 6.
        String[][] cases = {
                {"1", "keyun", "ky123456", "old_plantform"}, {"2", "keyun", "ky123456", "old_plantform"},
                {"3", "keyun", "ky123456", "old_plantform"}, {"4", "heke", "hk123456", "heke_plantform"},
                {"5", "wuhu", "wh123456", "wuhu_plantform"}, {"6", "heke", "hk123456", "heke_plantform"},
                {"7", "13800000001", "123456", "3.0_user"}, {"8", "sxqy", "sx123456", "shaoxin_plantform"},
                {"9", "13900000002", "654321", "qy_user"}};
        for (String[] c : cases) {
            int platform = Integer.parseInt(c[0]);
            LoginActivity login = tryLogin(platform, c[1], c[2]);
            // The latest toast is part of the message, so a failed login shows why it failed.
            assertTrue("platform " + platform + ": " + ShadowToast.getTextOfLatestToast(), login.isFinishing());
            // Platforms 7 and 9 are personal-user platforms and open HomePersonActivity. All
            // others open HomeActivity.
            Class<?> home = platform == 7 || platform == 9 ? HomePersonActivity.class : HomeActivity.class;
            assertEquals(home.getName(), started(login).getComponent().getClassName());
            assertEquals(c[3], SharedPreferencesUtil.getData(login, "role", ""));
        }
        // a user of one platform is unknown to another
        tryLogin(8, "dyadmin", "dy123456");
        // The dyadmin account of platform 0 is rejected on platform 8 as an unknown user.
        assertEquals("用户名不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceExits() {
        LoginActivity login = start(LoginActivity.class, null);
        login.onBackPressed();
        assertFalse(login.isFinishing());
        // The toast ends with a full-width exclamation mark, unlike the ASCII one on the home
        // screen.
        assertEquals("再按一次，确认退出！", ShadowToast.getTextOfLatestToast());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
