package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Ui.Login;
import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import stubhost.StubServer;

/**
 * Each test gets a fresh replacement server (its own copy of the seed data), reached through the
 * JVM proxy setting as the app's calls go to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public abstract class AppTestBase {

    /** Robolectric's own TabHost never makes the tab views; these let the real one run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Seeded accounts of the replacement server. */
    protected static final String AGENT = "13800000001";
    protected static final String ONSITE = "13800000002";
    protected static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MainActivity.cookies = "";
        MainActivity.type = 0;
        MainActivity.userid = 0;
        MainActivity.instance = null;
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the main looper until the condition holds; network answers come on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep(50);
        }
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return start(screen, intent);
    }

    /** Calls the app's own Retrofit client has finished. */
    protected static long httpDone() {
        return ((ThreadPoolExecutor) ((OkHttpClient) BaseActivity.retrofit.callFactory()).dispatcher()
                .executorService()).getCompletedTaskCount();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Threads other than the main one that code of that class left in a Looper's loop. */
    protected static List<String> loopingIn(Class<?> c) {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> t.getKey() != Looper.getMainLooper().getThread())
                .filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))
                        && Arrays.stream(t.getValue()).anyMatch(f -> (f.getClassName() + "$").startsWith(c.getName() + "$")))
                .map(t -> t.getKey().getName()).collect(Collectors.toList());
    }

    /** Sends the app's calls to a back end of the test's own, which answers only when the test says so. */
    protected static ServerSocket ownBackEnd() throws IOException {
        ServerSocket back = new ServerSocket(0);
        back.setSoTimeout(10000);
        System.setProperty("http.proxyPort", String.valueOf(back.getLocalPort()));
        ((OkHttpClient) BaseActivity.retrofit.callFactory()).connectionPool().evictAll();
        return back;
    }

    /** Waits for the next call to the test's own back end and reads its request. */
    protected static Socket take(ServerSocket back) throws IOException {
        Socket call = back.accept();
        call.setSoTimeout(10000);
        InputStream in = call.getInputStream();
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            head.append((char) in.read());
        }
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
        return call;
    }

    protected static void reply(Socket call, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        call.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        call.getOutputStream().write(body);
        call.close();
    }

    /** Hands the home screen a location, as the phone's location service does. */
    protected static void locate(MainActivity main, int error, String city) {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(error);
        location.setCity(city);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment1) {
                ((MyFragment1) f).onLocationChanged(location);
            }
        }
    }

    /**
     * Lets the 300 ms pass after which the Login screen shows its own note, as a user's typing
     * does; else the note comes whenever the test's clock moves on, over a later toast.
     */
    protected static Login shown(Login login) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return login;
    }

    /** Logs in on the Login screen with the password, as a user does; waits for the session. */
    protected static void login(String mobile, String password) {
        Login login = shown(start(Login.class));
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_determine).performClick();
        waitFor(() -> !RuntimeEnvironment.getApplication()
                .getSharedPreferences("login", 0).getString("cookies", "").isEmpty());
        waitFor(login::isFinishing);
    }
}
