/*
 * Robolectric tests of the main activity's two bottom bars. They check which bar a guest, an
 * on-site user and an agent see, which item is highlighted, and how pressing back twice exits.
 * Each test starts the activity through the base class, logging in first where needed. The bar is
 * then read through the titles and chosen helpers, which both reach each item's label through
 * text.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.Widget.BottomBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    /**
     * Text color of the highlighted bar item. chosen compares every label against it, so a change
     * to the bar's selected color must be made here too.
     */
    private static final int CHOSEN = Color.parseColor("#5e8ada");

    @Test
    public void openShowsFirstBarWithHomeChosen() {
        MainActivity main = start(MainActivity.class);
        BottomBar bar = main.findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar2).getVisibility());
        assertEquals(List.of("首页", "房源库", "客户", "我的"), titles(bar));
        assertEquals(0, chosen(bar));
        assertTrue(main.findViewById(R.id.txt_city).isShown());
        // Clicking the fourth item (index 3) moves the highlight there. It also swaps the home
        // content, which held the city label, for the content holding lay_news.
        bar.getChildAt(3).performClick();
        waitFor(() -> main.findViewById(R.id.lay_news).isShown());
        assertEquals(3, chosen(bar));
        assertFalse(main.findViewById(R.id.txt_city).isShown());
    }

    @Test
    public void onsiteUserGetsSecondBarOnMe() {
        login(ONSITE, PASSWORD);
        MainActivity main = start(MainActivity.class);
        View me = main.findViewById(R.id.fl_container2);
        // Waiting for the user name to load shows the profile has answered before the bars and the
        // position label are read.
        waitFor(() -> ((TextView) me.findViewById(R.id.txt_usename)).getText().toString().equals("李娜"));
        BottomBar bar2 = main.findViewById(R.id.bottom_bar2);
        assertEquals(View.VISIBLE, bar2.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(List.of("首页", "工作台", "审核", "我的"), titles(bar2));
        // An on-site login lands with the fourth item of the second bar highlighted, not the home
        // item.
        assertEquals(3, chosen(bar2));
        assertEquals("驻场", ((TextView) me.findViewById(R.id.txt_position)).getText().toString());
    }

    @Test
    public void agentKeepsFirstBarOnMe() {
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        View me = main.findViewById(R.id.fl_container);
        waitFor(() -> ((TextView) me.findViewById(R.id.txt_usename)).getText().toString().equals("王立"));
        BottomBar bar = main.findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar2).getVisibility());
        assertEquals(3, chosen(bar));
        assertEquals("经纪人", ((TextView) me.findViewById(R.id.txt_position)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        MainActivity main = start(MainActivity.class);
        SecurityManager old = System.getSecurityManager();
        // System.exit would end the test JVM. This manager lets every permission through but turns
        // exit into a SecurityException carrying the status, so the test can catch it.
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
            back(main);
            assertEquals("再按一次退出系统", toast());
            // Sleeping past the two-second window makes the next press count as a first press
            // again, so it shows a second toast instead of exiting.
            Thread.sleep(2100);
            back(main);
            assertEquals(2, ShadowToast.shownToastCount());
            // The third press comes within the window, so the activity calls System.exit(0), which
            // surfaces here as the exception with "exit 0".
            SecurityException exit = assertThrows(SecurityException.class, () -> back(main));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the old manager in finally keeps the exit trap out of later tests, even
            // when an assertion fails.
            System.setSecurityManager(old);
        }
    }

    private static void back(MainActivity main) {
        // Sending both the down and the up event mirrors a real key press, whichever of the two
        // the activity acts on.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static List<String> titles(BottomBar bar) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            out.add(text(bar, i).getText().toString());
        }
        return out;
    }

    /**
     * Returns the index of the single item whose label has the CHOSEN color, or -1 when none has
     * it. The inner assert fails the test if two items share the color, e.g. items 0 and 3 both
     * highlighted.
     */
    private static int chosen(BottomBar bar) {
        int found = -1;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (text(bar, i).getCurrentTextColor() == CHOSEN) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private static TextView text(BottomBar bar, int i) {
        // Each bar item is a ViewGroup whose label is child 1. A layout change there breaks both
        // titles and chosen.
        return (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
    }
}
