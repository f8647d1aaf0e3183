package com.gartafen.believe;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/** The form and its pickers, used from the screen as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {
    ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(Paths.get("stubs/lockers.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensWithDeliveryMethodAndStoredValues() throws Exception {
        Shop.settings().edit().putString("ship_fill_POST_1", "12/F").commit();
        marketShipOptionDetail screen = Shop.open(server, "POST");
        assertEquals("SF Express: to a locker or to your door", ((TextView) screen.findViewById(R.id.textView46)).getText().toString());
        assertEquals(2, screen.list.getCount());
        assertEquals("", Shop.row(screen, 0).getText().toString());
        assertEquals("12/F", Shop.row(screen, 1).getText().toString());
    }
}
