/*
 * Robolectric tests of the Complete button and of marketShopConfirm, run against the ShopServer
 * that Shop starts fresh for each test. completeFilled fills rows 0 and 1 of type SF, clicks
 * Complete and returns the started intent. The tests check three things: an empty required row
 * blocks the step, filled values are stored and encoded into madeLink, and the confirmation shows
 * either the server's JSON order or the no-network text.
 */
package com.gartafen.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Completing the form opens the order confirmation, which creates the order on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CompleteTest extends Shop {
    @Before
    public void signIn() {
        // The password holds & and a space and the name holds + and @, so the expected link below
        // proves they arrive percent-encoded as %26, %20, %2B and %40.
        settings().edit().putString("Unm", "ann+shop@example.com").putString("Psw", "p&ss 1").putString("shopSubType", "2").commit();
    }

    /** Fills the required row and the phone, presses Complete and returns what it opened. */
    Intent completeFilled() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 0).setText("Ann Lee");
        row(screen, 1).setText("555 1234");
        screen.findViewById(R.id.completeButton).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void requiredRowLeftEmptyTurnsRedAndOpensNothing() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        screen.findViewById(R.id.completeButton).performClick();
        // A failed check shows as row 0's label turning the red80 color.
        TextView name = screen.getViewByPosition(0, screen.list).findViewById(R.id.shipDetail1);
        assertEquals(screen.getColor(R.color.red80), name.getCurrentTextColor());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void filledFormIsStoredAndOpensTheConfirmationWithTheOrderLink() throws Exception {
        Intent confirm = completeFilled();
        // Rows are stored under ship_fill_<type>_<position>. Row 6, left empty, is stored as an
        // empty string rather than skipped.
        assertEquals("Ann Lee", settings().getString("ship_fill_SF_0", null));
        assertEquals("", settings().getString("ship_fill_SF_6", null));
        assertEquals(marketShopConfirm.class.getName(), confirm.getComponent().getClassName());
        // The rows go last, from orderInforNeeded7 down to orderInforNeeded1, and empty rows still
        // appear as empty parameters.
        assertEquals(server.link() + "marketOrderCreate.php?payForWhat=shop&languge=stringEng&orderShipID=SF"
                + "&memberName=ann%2Bshop%40example.com&loginPW=p%26ss%201&subShop=2&coupon=WELCOME10&promotionCode=XMAS"
                + "&orderInforNeeded7=&orderInforNeeded6=&orderInforNeeded5=&orderInforNeeded4=&orderInforNeeded3="
                + "&orderInforNeeded2=555%201234&orderInforNeeded1=Ann%20Lee", confirm.getStringExtra("madeLink"));
        assertEquals("card", confirm.getStringExtra("paymentRequest"));
    }

    @Test
    public void chineseSettingAsksInChinese() throws Exception {
        settings().edit().putString("lang", "zh").commit();
        assertTrue(completeFilled().getStringExtra("madeLink").contains("&languge=stringChi&"));
    }

    @Test
    public void confirmationShowsTheOrderTheServerCreated() throws Exception {
        // The intent that Complete started goes straight into marketShopConfirm, so the real
        // madeLink reaches ShopServer.
        marketShopConfirm confirm = Robolectric.buildActivity(marketShopConfirm.class, completeFilled()).setup().get();
        idleUntil(() -> confirm.replyView.length() > 0);
        JSONObject order = new JSONObject(confirm.replyView.getText().toString());
        // Order number 1 holds because each test gets a new server with no orders.
        assertEquals(1, order.getInt("orderNumber"));
        assertEquals("SF", order.getString("orderShipID"));
        assertEquals("ann+shop@example.com", order.getString("memberName"));
        assertEquals("WELCOME10", order.getString("coupon"));
        assertEquals("Ann Lee", order.getString("orderInforNeeded1"));
    }

    @Test
    public void confirmationSaysSoWhenTheRequestFails() throws Exception {
        // ShopServer has no context for noSuchPage.php, so HttpServer answers 404, and onFailure
        // shows the no-network text.
        Intent intent = new Intent().putExtra("madeLink", server.link() + "noSuchPage.php");
        marketShopConfirm confirm = Robolectric.buildActivity(marketShopConfirm.class, intent).setup().get();
        idleUntil(() -> confirm.replyView.length() > 0);
        assertEquals(confirm.getString(R.string.nonetwork_word), confirm.replyView.getText().toString());
    }
}
