package com.gartafen.believe;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/** The start, not a test: opens the form in its host with the sample order and the stand-in shop server, and prints it. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        ShopServer server = new ShopServer(Paths.get("stubs/lockers.json"));
        marketShipOptionDetail screen = Shop.open(server, Shop.sample().getString("selectedShippingType"));
        System.out.println("Delivery: " + ((TextView) screen.findViewById(R.id.textView46)).getText());
        for (int i = 0; i < screen.list.getCount(); i++) {
            TextView name = screen.getViewByPosition(i, screen.list).findViewById(R.id.shipDetail1);
            System.out.println("  " + name.getText() + ": " + Shop.row(screen, i).getText());
        }
        server.stop();
    }
}
