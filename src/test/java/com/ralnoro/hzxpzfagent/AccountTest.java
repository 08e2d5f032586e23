/*
 * Drives the login, SMS login, registration and me-page flows under Robolectric against the
 * per-test stub server, clicking and typing as a user would. The tests then check toasts, view
 * texts, the "login" preferences and MainActivity.cookies. Server answers arrive on other threads,
 * so results that need the network are awaited with waitFor, while refusals that need no server
 * are asserted right after the click. Screens are chained by opening each started Intent with
 * next, so a test follows one path through Login, Register and MainActivity.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Ui.Login;
import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment4;
import com.ralnoro.hzxpzfagent.Ui.Register;
import com.ralnoro.hzxpzfagent.Ui.Widget.BottomBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {

    /**
     * The "login" preferences where the app keeps its session; tests read cookies and userid from
     * it and write into it.
     */
    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
    }

    private static Login openLogin() {
        // Opens MainActivity and clicks the fourth bottom-bar tab, then settles so that the
        // committed Fragment is attached before txt_login is looked up.
        MainActivity main = start(MainActivity.class);
        ((BottomBar) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        settle(100);
        main.findViewById(R.id.txt_login).performClick();
        // shown lets Login's delayed note appear now, so that it cannot overwrite a toast the test
        // checks later.
        return shown(next(main, Login.class));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens the picker behind the view (again, until its options have come) and confirms the choice. */
    private static void pick(Activity screen, int id, int first, int second) {
        // Each try clicks the view and inspects the newest dialog; if the options are still
        // loading, an empty first column or too few second-column values makes it dismiss the
        // dialog, and waitFor tries again.
        waitFor(() -> {
            screen.findViewById(id).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            LinearLayout columns = (LinearLayout) shadowOf(dialog).getView();
            // The dialog's view is two NumberPickers side by side; first and second are the
            // indexes chosen in them.
            NumberPicker one = (NumberPicker) columns.getChildAt(0), two = (NumberPicker) columns.getChildAt(1);
            if (one.getDisplayedValues()[0].isEmpty() || two.getMaxValue() < second) {
                dialog.dismiss();
                return false;
            }
            one.setValue(first);
            two.setValue(second);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the positive button's handler, so the chosen text is in place when pick
            // returns.
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        });
    }

    @Test
    public void logInByPassword() {
        Login login = openLogin();
        type(login, R.id.edit_phone, AGENT);
        type(login, R.id.edit_password, "654321");
        login.findViewById(R.id.btn_determine).performClick();
        // A wrong password gets the server's refusal toast and leaves Login open.
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.btn_determine).performClick();
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        // The session cookie is the stub server's named cookie in name=value form, and the seeded
        // agent's userid 1 is saved in the preferences.
        assertTrue(MainActivity.cookies.startsWith(stubhost.StubServer.COOKIE + "="));
        assertEquals(1, session().getInt("userid", 0));
        View me = main.findViewById(R.id.fl_container);
        // The me page fills in the name once the profile request has answered.
        waitFor(() -> text(me, R.id.txt_usename).equals("王立"));
    }

    @Test
    public void logInBySmsCode() {
        Login login = openLogin();
        TextView mode = login.findViewById(R.id.txt_pwd);
        Button send = login.findViewById(R.id.btn_determine);
        // Switching to SMS mode relabels the switch as the way back to password login and hides
        // the password field.
        mode.performClick();
        assertEquals("密码登录", mode.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.edit_password).getVisibility());
        type(login, R.id.edit_phone, AGENT);
        // In SMS mode, the same button requests a code; the wait covers both the server recording
        // it and the countdown label.
        send.performClick();
        waitFor(() -> server.smsCode(AGENT) != null && send.getText().toString().endsWith("秒后重新获取验证码"));
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.edit_code).getVisibility());
        // No click follows: entering the code is enough for the screen to log in.
        type(login, R.id.edit_code, server.smsCode(AGENT));
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals(1, session().getInt("userid", 0));
        assertTrue(MainActivity.cookies.startsWith(stubhost.StubServer.COOKIE + "="));
    }

    @Test
    public void loginChecksPhoneAndPassword() {
        // Opened directly and with no waits, because each refusal toast comes before any network
        // call.
        Login login = start(Login.class);
        View ok = login.findViewById(R.id.btn_determine);
        ok.performClick();
        assertEquals("手机号不能为空", toast());
        // Ten digits starting with 2 fail the format check.
        type(login, R.id.edit_phone, "2380000000");
        ok.performClick();
        assertEquals("手机号格式不正确", toast());
        type(login, R.id.edit_phone, AGENT);
        ok.performClick();
        assertEquals("密码不能为空", toast());
    }

    @Test
    public void registerThenLogIn() {
        Login login = openLogin();
        login.findViewById(R.id.txt_register).performClick();
        Register register = next(login, Register.class);
        // Chooses index 0 in the first column and index 1 in the second; the label then shows the
        // chosen city.
        pick(register, R.id.lay_city, 0, 1);
        View page = register.findViewById(android.R.id.content);
        assertEquals("浙江省宁波市", text(page, R.id.txt_city));
        pick(register, R.id.lay_store, 0, 0);
        assertEquals("安居置业安居置业鄞州店", text(page, R.id.txt_store));
        String mobile = "13900000009";
        type(register, R.id.edit_phone, mobile);
        TextView code = register.findViewById(R.id.txt_code);
        code.performClick();
        // The code button turns into a countdown of digits followed by s and stays disabled while
        // it runs.
        waitFor(() -> code.getText().toString().matches("\\d+s"));
        assertFalse(code.isEnabled());
        // The stub server keeps each code it sends, so the test can type it.
        assertNotNull(server.smsCode(mobile));
        type(register, R.id.edit_code, server.smsCode(mobile));
        type(register, R.id.edit_pwd, "abc123");
        type(register, R.id.edit_name, "钱新");
        register.findViewById(R.id.btn_determine).performClick();
        waitFor(() -> "注册成功".equals(toast()));
        // The original Login instance is reused for the new account's password login.
        type(login, R.id.edit_phone, mobile);
        type(login, R.id.edit_password, "abc123");
        login.findViewById(R.id.btn_determine).performClick();
        waitFor(login::isFinishing);
        View me = next(login, MainActivity.class).findViewById(R.id.fl_container);
        waitFor(() -> text(me, R.id.txt_usename).equals("钱新"));
        // The profile reports the store chosen at registration.
        assertEquals("安居置业鄞州店", text(me, R.id.txt_login));
    }

    @Test
    public void registerChecksEachField() {
        Register register = start(Register.class);
        View ok = register.findViewById(R.id.btn_determine);
        // Two checks that need no server: a code request without a phone, and the store list
        // without a city.
        register.findViewById(R.id.txt_code).performClick();
        assertEquals("手机号不能为空", toast());
        register.findViewById(R.id.lay_store).performClick();
        assertEquals("请先选择所在城市!", toast());
        int[] fields = {R.id.edit_phone, R.id.edit_pwd, R.id.edit_code, R.id.edit_name};
        String[] refusals = {"请输入手机号", "请输入密码", "请输入验证码", "请输入姓名"};
        // Each submit names the first empty field in the order phone, password, code, name; that
        // field is then filled, the phone with AGENT and the rest with 1234, so the next submit
        // moves on.
        for (int i = 0; i < fields.length; i++) {
            ok.performClick();
            assertEquals(refusals[i], toast());
            type(register, fields[i], i == 0 ? AGENT : "1234");
        }
        // With every text field set, the city and then the store are still required.
        ok.performClick();
        assertEquals("请选择城市", toast());
        pick(register, R.id.lay_city, 0, 0);
        ok.performClick();
        assertEquals("请选择所属门店", toast());
        TextView code = register.findViewById(R.id.txt_code);
        code.performClick();
        // AGENT is already registered, so the code request is refused and the button returns,
        // enabled, to its idle label.
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
        register.findViewById(R.id.lay_city).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the city picker clears the city chosen earlier, so the store picker again
        // asks for a city first.
        assertEquals("", text(register.findViewById(android.R.id.content), R.id.txt_city));
        register.findViewById(R.id.lay_store).performClick();
        assertEquals("请先选择所在城市!", toast());
    }

    @Test
    public void meShowsProfileLogsOutAndExpires() {
        // Logs in through the helper, then opens a fresh MainActivity whose me page loads the
        // profile.
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        View me = main.findViewById(R.id.fl_container);
        waitFor(() -> text(me, R.id.txt_usename).equals("王立"));
        assertEquals("经纪人", text(me, R.id.txt_position));
        assertEquals("安居置业西湖店", text(me, R.id.txt_login));
        assertEquals("用心服务每一位客户", text(me, R.id.txt_personalized));
        // Kept so the logged-out cookie can be put back later.
        String cookie = MainActivity.cookies;
        me.findViewById(R.id.lay_logout).performClick();
        assertEquals("退出成功!", toast());
        waitFor(() -> text(me, R.id.txt_usename).equals("未登录"));
        assertEquals("请点击登录", text(me, R.id.txt_login));
        // Logout empties the stored cookie as well as the page.
        assertEquals("", session().getString("cookies", ""));
        me.findViewById(R.id.txt_login).performClick();
        next(main, Login.class);
        // With the old cookie and type 1 restored, reopening MainActivity gets the expiry toast,
        // because the server no longer accepts that session; the cookie is then cleared in memory
        // and in the preferences.
        session().edit().putString("cookies", cookie).putInt("type", 1).commit();
        start(MainActivity.class);
        waitFor(() -> "登录账户过期！请先登录".equals(toast()));
        assertEquals("", MainActivity.cookies);
        assertEquals("", session().getString("cookies", ""));
    }

    @Test
    public void changingTheCityDropsTheStoreChosenForTheOldOne() {
        Register register = start(Register.class);
        View page = register.findViewById(android.R.id.content);
        pick(register, R.id.lay_city, 0, 0);
        pick(register, R.id.lay_store, 0, 1);
        assertEquals("安居置业安居置业滨江店", text(page, R.id.txt_store));
        // Changing the city must drop the store chosen for the old one, which the submit below
        // proves by asking for a store.
        pick(register, R.id.lay_city, 0, 1);
        assertEquals("浙江省宁波市", text(page, R.id.txt_city));
        type(register, R.id.edit_phone, "13900000009");
        type(register, R.id.edit_pwd, "abc123");
        type(register, R.id.edit_code, "1234");
        type(register, R.id.edit_name, "钱新");
        register.findViewById(R.id.btn_determine).performClick();
        assertEquals("请选择所属门店", toast());
        // The store list now belongs to the new city.
        pick(register, R.id.lay_store, 0, 0);
        assertEquals("安居置业安居置业鄞州店", text(page, R.id.txt_store));
    }

    @Test
    public void registerWithTheServerAnsweringErrors() {
        // The stub server is told to fail requests with status 500.
        server.failAll(500);
        Register register = start(Register.class);
        // Gives the screen's first requests time to fail before the picker is opened.
        settle(300);
        register.findViewById(R.id.lay_city).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(register.findViewById(android.R.id.content), R.id.txt_city));
        type(register, R.id.edit_phone, "13900000009");
        TextView code = register.findViewById(R.id.txt_code);
        code.performClick();
        settle(500);
        // A failed code request must leave the button enabled with its idle label and no
        // countdown.
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
    }

    @Test
    public void logoutBeforeTheProfileHasCome() {
        login(AGENT, PASSWORD);
        // Drops the cached profile and stops the server, so MainActivity opens with no profile and
        // none can arrive.
        MyFragment4.profile = null;
        server.stop();
        View me = start(MainActivity.class).findViewById(R.id.fl_container);
        settle(300);
        // Logout needs no profile: it still clears the session at once.
        me.findViewById(R.id.lay_logout).performClick();
        assertEquals("退出成功!", toast());
        assertEquals("", MainActivity.cookies);
        assertEquals("", session().getString("cookies", ""));
    }
}
