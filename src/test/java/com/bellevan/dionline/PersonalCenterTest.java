/*
 * Drives the home screen's personal-centre tab against the test backend. personal() logs in
 * through HomeTest.home, switches the tab host to index 4 and waits until the total-car count has
 * text, and every test here starts from it. The tests then work the push switch, the update check,
 * the password change and the logout. They assert on toasts, dialogs, started intents, preferences
 * and the backend's JSON state, which user() reads back. image() and find() are static helpers for
 * checking an icon by resource name and locating a view by its exact text.
 */
package com.bellevan.dionline;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellevan.dionline.activity.FixPwdActivity;
import com.bellevan.dionline.activity.HomeActivity;
import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.tools.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre tab, the password change and the logout. */
public class PersonalCenterTest extends AppTest {

    /** Logs in and opens the 个人中心 tab once its counts have arrived. */
    static HomeActivity personal(int platform, String name, String password) {
        // platform selects the login platform, as the tests use it: 0 for the main platform, 1 for
        // the old one, each with its own credentials.
        HomeActivity home = HomeTest.home(platform, name, password);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // The view lookup is null-checked first because the tab's fragment may not have inflated
        // its layout when the wait starts; non-empty text means the counts request has answered,
        // so count assertions don't race the network.
        waitUntil(() -> home.findViewById(R.id.tv_totalcar) != null
                && LoginTest.text(home, R.id.tv_totalcar).length() > 0);
        return home;
    }

    /**
     * Maps the ImageView's drawable back to the resource entry name Robolectric recorded when
     * creating it, so a switch state is compared by icon name, e.g. "icon_kaiguan" for on.
     */
    static String image(ImageView v) {
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; a view is tested
     * before its children, and null comes back when nothing matches. Buttons are TextViews, so
     * dialog buttons such as 确定 are found this way.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        // The ViewGroup test sits in the loop condition, so a leaf view runs no iterations and
        // falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads key from the first entry of the backend's data.users. String.valueOf gives the
     * element's JSON text, so a numeric 0 reads "0" and a JSON null reads "null", the form the
     * logout test waits for. A missing key gives Java null, which also reads "null".
     */
    private String user(String key) {
        return String.valueOf(backend.state().getAsJsonObject("data").getAsJsonArray("users")
                .get(0).getAsJsonObject().get(key));
    }

    /**
     * The group name and counts come from the backend's data for dyadmin: 4 vehicles, 3 of them
     * online today. Each click flips the icon at once, but the backend's isPush changes only after
     * the request, so every icon check is followed by a wait on the backend.
     */
    @Test
    public void countsAndPushSwitch() {
        HomeActivity home = personal(0, "dyadmin", "dy123456");
        assertEquals("递谊物流", LoginTest.text(home, R.id.tv_groupName));
        assertEquals("4辆", LoginTest.text(home, R.id.tv_totalcar));
        assertEquals("3辆", LoginTest.text(home, R.id.tv_todayonlie));

        ImageView pushSwitch = home.findViewById(R.id.img_alarm);
        assertEquals("icon_kaiguan", image(pushSwitch));
        pushSwitch.performClick();
        assertEquals("icon_unkaiguan", image(pushSwitch));
        waitUntil(() -> user("isPush").equals("0"));
        pushSwitch.performClick();
        assertEquals("icon_kaiguan", image(pushSwitch));
        waitUntil(() -> user("isPush").equals("1")); // also lets ButterKnife's click debounce end

    }

    /** 检查更新 asks the server: its own version is the latest; a newer one downloads in the popup, then the signature check refuses it. */
    @Test
    public void updateCheck() {
        HomeActivity home = personal(0, "dyadmin", "dy123456");
        // The version is set on Robolectric's mutable package info so the app reads a chosen
        // value; with "2.3" the server's version counts as not newer and the up-to-date toast
        // shows.
        PackageInfo app = shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName());
        app.versionName = "2.3";
        home.findViewById(R.id.update_version).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        app.versionName = "1.0";
        home.findViewById(R.id.update_version).performClick();
        // ShadowToast wasn't reset, so three toasts in all means the first check's toast plus 下载完成
        // and then 安装包校验失败 from this run.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.showedToast("下载完成"));
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        // After the refused package the popup is closed, and the progress bar's private mProgress,
        // read by reflection, still shows 100, so the download ran to its end before the check.
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertFalse(popup.isShowing());
        View bar = popup.getContentView().findViewById(R.id.numbercircleprogress_bar);
        assertEquals(100, (int) LocationTest.field(bar, "mProgress"));
    }

    /** The old platform's counts come from /account/PersonalCenter on :7289. */
    @Test
    public void oldPlatformCounts() {
        HomeActivity home = personal(1, "keyun", "ky123456");
        assertEquals("递谊物流", LoginTest.text(home, R.id.tv_groupName));
        assertEquals("4辆", LoginTest.text(home, R.id.tv_totalcar));
    }

    @Test
    public void passwordChangeChecksThenChanges() {
        HomeActivity home = personal(0, "dyadmin", "dy123456");
        // The click only records the intent; the test starts FixPwdActivity itself from it, after
        // checking it names that screen.
        home.findViewById(R.id.fix_pwd).performClick();
        Intent intent = LoginTest.started(home);
        assertEquals(FixPwdActivity.class.getName(), intent.getComponent().getClassName());
        FixPwdActivity fix = start(FixPwdActivity.class, intent);
        // Each row is old password, new password, repeat and expected toast. The refused cases
        // come first and the successful change last, because that change alters the backend's
        // password and finishes the screen.
        String[][] cases = {{"", "n1", "n1", "旧密码不能为空!"}, {"dy123456", "", "", "新密码不能为空!"},
                {"dy123456", "n1", "n2", "新密码不一致!"}, {"wrong", "n1", "n1", "原密码错误"},
                {"dy123456", "new888", "new888", "修改成功"}};
        for (String[] c : cases) {
            // Resetting before every case makes the wait below see this case's toast, not the one
            // left by the previous row.
            ShadowToast.reset();
            ((TextView) fix.findViewById(R.id.et_oldpwd)).setText(c[0]);
            ((TextView) fix.findViewById(R.id.et_newpwd)).setText(c[1]);
            ((TextView) fix.findViewById(R.id.et_againpwd)).setText(c[2]);
            fix.findViewById(R.id.ly_submit).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(fix.isFinishing());
        // With the password changed, the old one is refused with 密码错误 and the new one logs in,
        // shown by the login screen finishing.
        LoginTest.tryLogin(0, "dyadmin", "dy123456");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginTest.tryLogin(0, "dyadmin", "new888").isFinishing());
    }

    @Test
    public void logoutAsksThenClearsTheSession() {
        HomeActivity home = personal(0, "dyadmin", "dy123456");
        // The client id must be set before logging out, so the final wait proves the logout
        // cleared it rather than it never having been set.
        waitUntil(() -> !user("clientId").equals("null"));
        home.findViewById(R.id.exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected string lists every text of the dialog's views in order, each followed by a
        // newline: title, question and both buttons.
        assertEquals("操作提示\n您确定要退出当前账号吗？\n确定\n取消\n", texts(dialog.getWindow().getDecorView()));
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), LoginTest.started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The default "x" tells a removed key from a cleared one: "" means the value was written
        // as empty.
        assertEquals("", SharedPreferencesUtil.getData(home, "token", "x"));
        assertEquals("", SharedPreferencesUtil.getData(home, "role", "x"));
        waitUntil(() -> user("clientId").equals("null"));
    }
}
