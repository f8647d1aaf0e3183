package com.gartafen.believe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part, as the shop's earlier screens do: opens the form with the sample of stubs/shipOption.json,
 * beside the stand-in shop server that each test starts.
 */
abstract class Shop {
    ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(Paths.get("stubs/lockers.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    static JSONObject sample() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shipOption.json")), UTF_8));
    }

    static marketShipOptionDetail open(ShopServer server, String shippingType) throws Exception {
        settings().edit().putString("severLink", server.link()).commit();
        JSONObject sample = sample();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), marketShipOptionDetail.class)
                .putExtra("shipOption", sample.getJSONArray("shipOption").toString())
                .putExtra("selectedShippingType", shippingType);
        for (String extra : new String[] {"paymentRequest", "comeInCoupon", "comeInPromotionCode"}) {
            intent.putExtra(extra, sample.getString(extra));
        }
        return Robolectric.buildActivity(marketShipOptionDetail.class, intent).setup().get();
    }

    /** The value field of the form's row at that position. */
    static EditText row(marketShipOptionDetail screen, int position) {
        return screen.getViewByPosition(position, screen.list).findViewById(R.id.shipInput);
    }

    /** Runs the main looper, where loopj delivers its answers, until done, for 15 s at the most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
