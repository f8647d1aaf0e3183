package com.gartafen.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Job 7: an SF locker row, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class SFLockerTest {
    ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(Paths.get("stubs/lockers.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static marketShipOptionDetail tapLockerRow(ShopServer server) throws Exception {
        marketShipOptionDetail screen = Shop.open(server, "SF");
        Shop.row(screen, 0).setText("Ann Lee");
        Shop.row(screen, 6).performClick();
        assertTrue(screen.dialog.isShowing());
        Shop.idleUntil(() -> !screen.dialog.isShowing());
        return screen;
    }

    @Test
    public void chosenLockerFillsTheRow() throws Exception {
        marketShipOptionDetail screen = tapLockerRow(server);
        assertEquals(View.VISIBLE, screen.mcTableParent.getVisibility());
        assertEquals(2, screen.mcTableView1.getCount());
        assertEquals(2, screen.mcTableView2.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.mcTableView1).performItemClick(1);
        assertEquals(1, screen.mcTableView2.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.mcTableView2).performItemClick(0);
        assertEquals("Langham Place Basement 2 H852101", Shop.row(screen, 6).getText().toString());
        assertEquals(View.GONE, screen.mcTableParent.getVisibility());
    }

    @Test
    public void chineseSettingAsksForChineseLockers() throws Exception {
        Shop.settings().edit().putString("lang", "zh").commit();
        marketShipOptionDetail screen = tapLockerRow(server);
        assertEquals("中環", ((News) screen.mcTableView1.getItemAtPosition(0)).getItemDetail1());
    }

    @Test
    public void secondTapUsesTheLoadedLockers() throws Exception {
        marketShipOptionDetail screen = tapLockerRow(server);
        ProgressDialog dialog = screen.dialog;
        screen.closePicker(null);
        server.stop();
        Shop.row(screen, 6).performClick();
        assertEquals(View.VISIBLE, screen.mcTableParent.getVisibility());
        assertSame(dialog, screen.dialog);
    }

    @Test
    public void noLockersTurnsTheRowIntoAPlainOne() throws Exception {
        Path noLockers = Files.createTempFile("lockers", ".json");
        Files.writeString(noLockers, "{\"stringEng\": []}");
        ShopServer empty = new ShopServer(noLockers);
        server.stop();
        for (ShopServer unreachableOrEmpty : new ShopServer[] {server, empty}) {
            marketShipOptionDetail screen = tapLockerRow(unreachableOrEmpty);
            Shop.idleUntil(() -> Shop.row(screen, 6).isFocusable());
            assertTrue(Shop.row(screen, 6).isFocusable());
            assertEquals(View.GONE, screen.mcTableParent.getVisibility());
            assertEquals("Ann Lee", Shop.row(screen, 0).getText().toString());
        }
        empty.stop();
    }
}
