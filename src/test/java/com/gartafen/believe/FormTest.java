/*
 * Robolectric tests of the marketShipOptionDetail form driven through its views. They cover stored
 * values on open, typing, the list, date, time and date-time pickers, closing panels, the
 * no-network dialog, email checks, the keyboard margin and the progress dialog. Each test opens
 * the form via Shop.open and drives rows by position, relying on the sample's order for SF. Rows 0
 * and 1 are typeable, 2 is a list picker, 3 a date, 4 a time, 5 a date-time and 6 a locker lookup.
 */
package com.gartafen.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** The form and its pickers, used from the screen as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class FormTest extends Shop {
    @Test
    public void opensWithDeliveryMethodAndStoredValues() throws Exception {
        // This value is row 1 of type POST, stored under its ship_fill key before the form opens.
        settings().edit().putString("ship_fill_POST_1", "12/F").commit();
        marketShipOptionDetail screen = open(server, "POST");
        assertEquals("SF Express: to a locker or to your door", ((TextView) screen.findViewById(R.id.textView46)).getText().toString());
        assertEquals(2, screen.list.getCount());
        assertEquals("", row(screen, 0).getText().toString());
        assertEquals("12/F", row(screen, 1).getText().toString());
    }

    @Test
    public void typedTextReachesShippingFillReplay() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 1).setText("5551234");
        // No looper idle runs between setText and this check, so the edit must reach
        // shippingFillReplay synchronously from afterTextChanged.
        assertEquals("5551234", marketShipOptionDetail.shippingFillReplay.getString(1));
    }

    @Test
    public void listPickerPutsTheTappedItemIntoTheRow() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 0).setText("Ann Lee");
        row(screen, 2).performClick();
        assertEquals(View.VISIBLE, screen.pickerParent.getVisibility());
        assertEquals(3, screen.mcPicker.getCount());
        screen.adapter.notifyDataSetChanged(); // the rows bound again, as a scroll does, leave the picked row as it is
        // Lets the relayout run, so the rebound rows are in place before the item click.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.mcPicker).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Medium", row(screen, 2).getText().toString());
        // Row 0 keeping its text shows that the pick and the rebind changed only row 2.
        assertEquals("Ann Lee", row(screen, 0).getText().toString());
        assertEquals(View.GONE, screen.pickerParent.getVisibility());
    }

    /**
     * Reduces a time to a calendar day in the default zone, so the checks ignore the time of day
     * the picker bounds carry.
     */
    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(millis);
    }

    /**
     * The day that many days from now; Calendar.add rolls across month and year ends, e.g. from
     * the 30th of a 30-day month, today(7) lands on the 7th of the next.
     */
    static String today(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return day(c.getTimeInMillis());
    }

    @Test
    public void datePickerIsBoundedAndFillsTheRow() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 3).performClick();
        assertEquals(View.VISIBLE, screen.datePickerParent.getVisibility());
        // Both bounds are compared by calendar day.
        assertEquals(today(1), day(screen.datePicker.getMinDate()));
        assertEquals(today(7), day(screen.datePicker.getMaxDate()));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 3);
        screen.datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar months start at 0, hence the + 1. The row shows year/month/day without zero
        // padding.
        assertEquals(c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH),
                row(screen, 3).getText().toString());
    }

    @Test
    public void dateLimitsMayMissEitherEnd() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        // Each case is {shippInfoTypePick, expected min day, expected max day}. ",7" sets only a
        // max 7 days ahead, "2" only a min 2 days ahead, and "" neither; null marks an unbounded
        // end.
        String[][] limits = {{",7", null, today(7)}, {"2", today(2), null}, {"", null, null}};
        for (String[] limit : limits) {
            screen.jsonShippingOption.getJSONObject(3).put("shippInfoTypePick", limit[0]);
            row(screen, 3).performClick();
            long min = screen.datePicker.getMinDate(), max = screen.datePicker.getMaxDate();
            // An unbounded end is recognised by lying more than 1e12 ms (about 31.7 years) from
            // now, far beyond any offset tested.
            assertTrue(limit[1] == null ? min < System.currentTimeMillis() - 1e12 : limit[1].equals(day(min)));
            assertTrue(limit[2] == null ? max > System.currentTimeMillis() + 1e12 : limit[2].equals(day(max)));
        }
    }

    @Test
    public void timePickerFillsZeroPaddedTime() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 4).performClick();
        assertEquals(View.VISIBLE, screen.timePickerParent.getVisibility());
        screen.timePicker.setHour(7);
        screen.timePicker.setMinute(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Hour and minute are zero-padded to two digits: 7 and 5 give 07:05.
        assertEquals("07:05", row(screen, 4).getText().toString());
    }

    @Test
    public void dateTimePickerFillsDateAndTime() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 5).performClick();
        assertEquals(View.VISIBLE, screen.datetimePickerParent.getVisibility());
        screen.datetime_timePicker.setHour(9);
        screen.datetime_timePicker.setMinute(30);
        // Month 0 is January, so the date shows as 2027/1/5, then the padded time 09:30.
        screen.datetime_datePicker.updateDate(2027, 0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027/1/5 09:30", row(screen, 5).getText().toString());
    }

    @Test
    public void closeAndBackCloseAnOpenPanelElseLeave() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        row(screen, 2).performClick();
        screen.findViewById(R.id.pickerParentClose).performClick();
        assertEquals(View.GONE, screen.pickerParent.getVisibility());
        row(screen, 4).performClick();
        // Back is sent as a down and up pair. With a panel open it only hides that panel, and the
        // form stays open.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, screen.timePickerParent.getVisibility());
        assertFalse(screen.isFinishing());
        // With no panel open, the back button finishes the form with the left_to_right transition.
        screen.findViewById(R.id.backButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(R.anim.left_to_right, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void noNetworkDialogClosesWithItsButton() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        // Calls nonetwork directly, checks the title, message and button text, then dismisses the
        // dialog with its positive button.
        screen.nonetwork();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.nonetwork_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(screen.getString(R.string.nonetwork_word), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button close = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emailNeedsAnAtAndALongerTopLevelDomain() {
        assertTrue(marketShipOptionDetail.isEmailValid("ann.lee@shop.example.com"));
        // This address fails for having no @, and the next for a one-letter top-level domain.
        assertFalse(marketShipOptionDetail.isEmailValid("ann.lee.shop.com"));
        assertFalse(marketShipOptionDetail.isEmailValid("ann@shop.c"));
    }

    @Test
    public void keyboardRaisesTheList() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        float density = screen.getResources().getDisplayMetrics().density;
        // the keyboard takes 151 px of the visible window
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen.getWindow().getDecorView().getHeight() - 151);
        screen.list.requestLayout();
        // Shrinking the display by 151 px makes the visible window shorter than the decor view.
        // After 1.1 s of looper time, the list's bottom margin must equal 350 dp in pixels, e.g.
        // 700 at density 2.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals((int) (350 * density), ((ConstraintLayout.LayoutParams) screen.list.getLayoutParams()).bottomMargin);
    }

    @Test
    public void processFinishClosesTheProgressDialog() throws Exception {
        marketShipOptionDetail screen = open(server, "SF");
        // Tapping row 6 shows the progress dialog for a locker request; processFinish with empty
        // text and mode must dismiss it.
        row(screen, 6).performClick();
        assertTrue(screen.dialog.isShowing());
        screen.processFinish(new StringBuilder(), "");
        assertFalse(screen.dialog.isShowing());
    }
}
