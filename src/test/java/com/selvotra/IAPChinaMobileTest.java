/*
 * Robolectric tests that drive IAPChinaMobile through the Purchase and MobileAgent classes and
 * check what reaches the user: dialogs, lines printed to System.out, MobileAgent log lines, bought
 * flags, gold and saved trial time. Each test starts a fresh MainActivity, whose onCreate builds
 * the IAPChinaMobile under test, and captures System.out so that the listener's printed answers
 * can be matched. Billing answers arrive as posts on the main looper, so tests call idle() before
 * checking their effects.
 */
package com.selvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPChinaMobileTest {
    /**
     * JUnit makes a new test instance for each test, so this buffer only holds what the current
     * test printed.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so that restoreOut can put the real stream back after each test.
     */
    private final PrintStream systemOut = System.out;
    private MainActivity activity;
    private IAPChinaMobile iap;

    /** The paid answer, which the stand-in never gives: test code only. */
    static class PaidPurchase extends Purchase {
        /**
         * Posts the answer instead of calling the listener directly, so it arrives only after
         * order returns and the test idles. The map carries the Paycode and OrderId that the
         * printed success line repeats.
         */
        @Override
        public void order(Context context, final String paycode,
                final OnPurchaseListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Paycode", paycode);
                    map.put("OrderId", "order-1");
                    listener.onBillingFinish(102, map);
                }
            });
        }
    }

    @Before
    public void start() {
        // Autoflush makes every println reach out before the assertions read it.
        System.setOut(new PrintStream(out, true));
        // setup() takes the activity through onCreate and onResume, so activity.iap is built and
        // resumed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        iap = activity.iap;
        // gold is static and survives from one test to the next, so it is reset here.
        MyCanvas.gold = 0;
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    private void idle() {
        // Runs every message posted to the main looper so far, which is when billing answers and
        // dialog dismissals take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String text) {
        // Substring matching lets a caller look for the word resume or for one event id such as a
        // paycode with _click.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAgent")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initAnswerIsPrintedAndDismissesProgress() {
        // A second IAPChinaMobile on the same activity shows its own progress dialog, which stays
        // up until idle() runs its posted init answer.
        new IAPChinaMobile(activity);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        assertTrue(out.toString().contains("初始化结果：" + Purchase.getReason(Purchase.INIT_OK)));
        assertTrue(logged("resume"));
    }

    @Test
    public void buyDialogOrdersOnBuyAndNotOnCancel() {
        // Index 1 is the 50-gold item, and the dialog shows a price of 5.0.
        iap.buyDialogShow(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("50金币", shadowOf(dialog).getTitle().toString());
        assertEquals("购买《50金币》需要5.0元", shadowOf(dialog).getMessage().toString());
        // Cancel must close the dialog without ordering, which shows as no click event for that
        // paycode.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(logged(IAPChinaMobile.ITEMS_PAYCODE[1] + "_click"));

        iap.buyDialogShow(1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming logs the click event for the item's paycode.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(logged(IAPChinaMobile.ITEMS_PAYCODE[1] + "_click"));
    }

    @Test
    public void unpaidOrderBuysNothing() {
        // The default Purchase answers every order as unpaid with no map, so nothing may be marked
        // bought or credited.
        iap.buy(0);
        idle();
        assertTrue(out.toString().contains("订购结果：" + Purchase.getReason(Purchase.ORDER_UNPAID)));
        assertFalse(iap.isItemBuyed(0));
        assertEquals(0, MyCanvas.gold);
    }

    @Test
    public void paidOrderMarksBoughtAddsGoldAndOutlivesRestart() {
        // Setting the static purchase field makes IAPChinaMobile order through PaidPurchase.
        IAPChinaMobile.purchase = new PaidPurchase();
        iap.buy(2);
        idle();
        assertTrue(out.toString().contains("订购结果：订购成功,OrderID ： order-1,Paycode:"
                + IAPChinaMobile.ITEMS_PAYCODE[2]));
        assertTrue(logged(IAPChinaMobile.ITEMS_PAYCODE[2] + "_success"));
        assertTrue(iap.isItemBuyed(2));
        assertFalse(iap.isItemBuyed(1));
        // Index 2 adds 150 gold, as in MyCanvas.addGold.
        assertEquals(150, MyCanvas.gold);

        // A freshly built activity reads the bought flag back, so the flag is stored beyond the
        // instance, and only for the paid index.
        IAPChinaMobile restarted = Robolectric.buildActivity(MainActivity.class).setup().get().iap;
        assertTrue(restarted.isItemBuyed(2));
        assertFalse(restarted.isItemBuyed(0));
    }

    @Test
    public void trialTimeIsCappedAndSaved() {
        // The session time is set directly, and isTimeUp stays false until saveTime has moved it
        // into the saved total.
        iap.consumingTime = 100000;
        assertFalse(iap.isTimeUp());
        iap.saveTime();
        // A new instance reads the saved total back as exactly 100000, not yet capped.
        assertEquals(100000, new IAPChinaMobile(activity).consumingTimeSummation);
        // After saving, isTimeUp reports true and caps the total at TIME_LIMIT, which a later
        // instance then reads.
        assertTrue(iap.isTimeUp());
        assertEquals(IAPChinaMobile.TIME_LIMIT, iap.consumingTimeSummation);

        IAPChinaMobile restarted = new IAPChinaMobile(activity);
        assertEquals(IAPChinaMobile.TIME_LIMIT, restarted.consumingTimeSummation);
        // Running out of time does not count as having paid for index 0.
        assertFalse(restarted.isPayed(0));
    }

    @Test
    public void queryAndUnsubscribeAnswersArePrinted() {
        IAPChinaMobile starting = new IAPChinaMobile(activity);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The listener is driven directly here, with codes the test picks and no billing call.
        IAPListener listener = new IAPListener(starting, new IAPHandler(starting));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Paycode", IAPChinaMobile.ITEMS_PAYCODE[3]);
        // Code 101 with a Paycode entry prints the already-bought line and closes the progress
        // dialog.
        listener.onQueryFinish(101, map);
        assertTrue(out.toString().contains("查询成功,该商品已购买,Paycode:" + IAPChinaMobile.ITEMS_PAYCODE[3]));
        assertFalse(progress.isShowing());

        // Any other code prints getReason's text, here its fallback for an unknown code, and a
        // null map is accepted.
        listener.onQueryFinish(300, null);
        assertTrue(out.toString().contains("查询结果：" + Purchase.getReason(300)));
        listener.onUnsubscribeFinish(300);
        assertTrue(out.toString().contains("退订结果：" + Purchase.getReason(300)));
    }

    @Test
    public void exitCancelStays() {
        // exit only asks a question, and cancelling must leave the activity running.
        iap.exit();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
