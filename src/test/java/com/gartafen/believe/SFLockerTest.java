/*
 * Robolectric tests of the SF locker row, row 6, against ShopServer's locker answers. tapLockerRow
 * fills row 0, taps row 6, checks that the progress dialog shows and waits until it closes, the
 * sign that the request was answered. The tests cover picking an area and then a locker, the
 * lockers' language, reusing loaded lockers on a second tap, and a plain typeable row when the
 * server is unreachable or has none.
 */
package com.gartafen.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

/** An SF locker row, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class SFLockerTest extends Shop {
    static marketShipOptionDetail tapLockerRow(ShopServer server) throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 0).setText("Ann Lee");
        row(screen, 6).performClick();
        assertTrue(screen.dialog.isShowing());
        idleUntil(() -> !screen.dialog.isShowing());
        return screen;
    }

    @Test
    public void chosenLockerFillsTheRow() throws Exception {
        marketShipOptionDetail screen = tapLockerRow(server);
        assertEquals(View.VISIBLE, screen.mcTableParent.getVisibility());
        assertEquals(2, screen.mcTableView1.getCount());
        assertEquals(2, screen.mcTableView2.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Picking area 1 narrows mcTableView2 to that area's single locker.
        shadowOf(screen.mcTableView1).performItemClick(1);
        assertEquals(1, screen.mcTableView2.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.mcTableView2).performItemClick(0);
        assertEquals("Langham Place Basement 2 H852101", row(screen, 6).getText().toString());
        assertEquals(View.GONE, screen.mcTableParent.getVisibility());
    }

    @Test
    public void chineseSettingAsksForChineseLockers() throws Exception {
        settings().edit().putString("lang", "zh").commit();
        marketShipOptionDetail screen = tapLockerRow(server);
        assertEquals("中環", ((News) screen.mcTableView1.getItemAtPosition(0)).getItemDetail1());
    }

    @Test
    public void secondTapUsesTheLoadedLockers() throws Exception {
        marketShipOptionDetail screen = tapLockerRow(server);
        ProgressDialog dialog = screen.dialog;
        // Stopping the server after closePicker means a second tap can only open the tables from
        // lockers already loaded; the unchanged dialog object shows no new request was started.
        screen.closePicker(null);
        server.stop();
        row(screen, 6).performClick();
        assertEquals(View.VISIBLE, screen.mcTableParent.getVisibility());
        assertSame(dialog, screen.dialog);
    }

    @Test
    public void noLockersTurnsTheRowIntoAPlainOne() throws Exception {
        Path noLockers = Files.createTempFile("lockers", ".json");
        // A locker file with an empty stringEng list, so the server answers 200 with no areas.
        Files.writeString(noLockers, "{\"stringEng\": []}");
        ShopServer empty = new ShopServer(noLockers);
        server.stop();
        // The stopped default server covers the unreachable case and the empty one the no-locker
        // case. Both must leave row 6 typeable, hide the tables and keep row 0's text.
        for (ShopServer unreachableOrEmpty : new ShopServer[] {server, empty}) {
            marketShipOptionDetail screen = tapLockerRow(unreachableOrEmpty);
            idleUntil(() -> row(screen, 6).isFocusable());
            assertTrue(row(screen, 6).isFocusable());
            assertEquals(View.GONE, screen.mcTableParent.getVisibility());
            assertEquals("Ann Lee", row(screen, 0).getText().toString());
        }
        empty.stop();
    }
}
