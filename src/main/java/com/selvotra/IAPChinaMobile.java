/*
 * Wraps the carrier purchase SDK for a game: the constructor initialises the SDK, shows a wait
 * dialog and loads saved purchase and play-time state from shared preferences. Purchase requests
 * go through a confirmation dialog, or straight to buy, which places the order on the UI thread.
 * IAPListener reports results back through the billing callbacks, which persist the bought item
 * and credit it to the game. A play-time counter accumulates until a fixed limit and is saved with
 * a payment flag. Analytics events, pause and resume are forwarded to MobileAgent while dataUflag
 * is set.
 */
package com.selvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.chinaMobile.MobileAgent;

import mm.purchasesdk.Purchase;

public class IAPChinaMobile {
    // 应用ID
    private static final String APPID = "YOUR_APP_ID";
    // 应用KEY
    private static final String APPKEY = "YOUR_APP_KEY";
    // 商品资料(对应商品数量，商品编码，商品名称，商品金额)
    private static final int PRODUCT_NUM = 1;
    public static final String[] ITEMS_PAYCODE = { "30000818286901",
            "30000818286902", "30000818286903", "30000818286904",
            "30000818286905", "30000818286906", "30000818286907" };
    public static final String[] ITEMS_NAME = { "10金币", "50金币", "150金币",
            "休眠骷髅", "无敌闪电", "终极炸弹" };
    public static final float[] ITEMS_PRICE = { 2.00f, 5.00f, 8.00f, 6.00f,
            8.00f, 10.00f };
    /**
     * One bought flag per priced item, indexed like ITEMS_NAME and ITEMS_PRICE, and filled from
     * preferences by initializeTime.
     */
    private boolean[] itemsStatus = new boolean[ITEMS_PRICE.length];
    private boolean payFlag;
    String paycode = null;
    /**
     * Static, so every instance shares one SDK handle; each constructor replaces it with
     * Purchase.getInstance().
     */
    public static Purchase purchase;
    Context ctx;
    private IAPListener mListener;
    private int mProductNum = PRODUCT_NUM;
    private String mPaycode;
    private ProgressDialog mProgressDialog;
    boolean dataUflag = true;
    Activity activity;

    /**
     * Play-time limit in the same unit as consumingTime; isTimeUp clamps the running total to this
     * value.
     */
    static final long TIME_LIMIT = 180000;
    static final String TIME_KEY = "TIME_KEY";
    static final String SMS_KEY = "SMS_KEY";
    
    public long consumingTime;
    public long startTime;

    long consumingTimeSummation;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    public IAPChinaMobile(Activity activity) {
        super();
        this.activity = activity;
        // The listener gets both this wrapper, for billing callbacks and dialog dismissal, and the
        // handler, for the init result message.
        IAPHandler iapHandler = new IAPHandler(this);
        mListener = new IAPListener(this, iapHandler);
        purchase = Purchase.getInstance();
        // App info is set before init; each step catches its own exception, so a failure is only
        // logged and construction still finishes.
        try {
            purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            purchase.init(activity, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The wait dialog stays up until a listener callback calls dismissProgressDialog.
        showProgressDialog();
        // Loads saved state so isItemBuyed and isTimeUp see earlier sessions' values before any
        // purchase call.
        initializeTime();
    }

    public void billingSuccessCallback(String paycode) {
        for (int i = 0; i < ITEMS_PAYCODE.length; i++) {
            // A matched paycode logs a "<paycode>_success" event, persists the item's bought flag
            // and then credits the item to the game.
            if (paycode.equals(ITEMS_PAYCODE[i])) {
                this.eventReport(activity, ITEMS_PAYCODE[i] + "_success");
                saveItemsStatus(i);
                MyCanvas.addGold(i);
            }
        }

    }

    public void billingFailedCallback(String paycode) {
    }

    public void billingCancelCallback() {
        for (int i = 0; i < ITEMS_PAYCODE.length; i++) {
            if (paycode.equals(ITEMS_PAYCODE[i])) {

            }
        }
    }

    public void buy(final int index) {
        // The order is skipped only when the item is already bought and costs under 1; otherwise a
        // click event is logged first.
        if (isItemBuyed(index) && ITEMS_PRICE[index] < 1) {

        } else {
            this.eventReport(activity, ITEMS_PAYCODE[index] + "_click");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The order runs on the UI thread, and paycode is recorded only after
                        // order returns, so a thrown exception leaves the previous paycode in
                        // place.
                        purchase.order(activity, ITEMS_PAYCODE[index],
                                mListener);
                        paycode = ITEMS_PAYCODE[index];
                    } catch (Exception e) {
                        System.out.println("e=" + e);
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Same guard as buy, but shows a confirmation dialog instead of ordering straight away.
     */
    public void buyDialogShow(final int index) {

        if (isItemBuyed(index) && ITEMS_PRICE[index] < 1) {

        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    buyDialog(index);
                }
            });
        }

    }

    private void buyDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // For index 0 the message reads "购买《10金币》需要2.0元", as the float price is concatenated
        // directly.
        builder.setMessage("购买《" + ITEMS_NAME[index] + "》需要" + ITEMS_PRICE[index]
                + "元");
        builder.setTitle(ITEMS_NAME[index]);
        builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBuyButton(index);
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onCancleButton(index);
                    }
                });
        builder.create().show();
    }

    private void onBuyButton(int index) {
        // Only indexes 0, 1 and 2 start an order; any other index reaches default and nothing
        // happens.
        switch (index) {
        case 0:
            this.buy(0);
            break;
        case 1:
            this.buy(1);
            break;
        case 2:
            this.buy(2);
            break;

        default:
            break;
        }
    }

    private void onCancleButton(int index) {
        switch (index) {
        case 0:

            break;
        case 1:

            break;
        case 2:

            break;

        default:
            break;
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused, and show is skipped when it is already visible.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("请稍候.....");
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void initializeTime() {

        ctx = activity;

        // All state lives in the private preferences file "SP": time and payment flag under fixed
        // keys, and each item's flag keyed by its name.
        sp = ctx.getSharedPreferences("SP", Context.MODE_PRIVATE);

        consumingTimeSummation = sp.getLong(TIME_KEY, 0);

        payFlag = sp.getBoolean(SMS_KEY, false);

        for (int i = 0; i < itemsStatus.length; i++) {
            itemsStatus[i] = sp.getBoolean(ITEMS_NAME[i], false);
        }
    }

    private void saveItemsStatus(int index) {
        itemsStatus[index] = true;
        // commit writes synchronously, so the bought flag is on disk before the game is credited.
        editor = sp.edit();
        editor.putBoolean(ITEMS_NAME[index], itemsStatus[index]);
        editor.commit();
    }

    public boolean isItemBuyed(int index) {
        return itemsStatus[index];
    }

    public boolean isTimeUp() {
        // Each call adds the current consumingTime once; for example 170000 plus 15000 gives
        // 185000, which is clamped to 180000, saved, and returns true.
        consumingTimeSummation += consumingTime;
        if (consumingTimeSummation >= TIME_LIMIT) {
            consumingTimeSummation = TIME_LIMIT;
            saveTime();
            return true;
        }
        // Below the limit the total is kept in memory only and not saved.
        return false;

    }

    public void saveTime() {
        editor = sp.edit();
        editor.putLong(TIME_KEY, consumingTimeSummation);
        editor.putBoolean(SMS_KEY, payFlag);
        editor.commit();
    }

    public boolean isPayed(int index) {
        // Returns the stored payment flag for every index; the argument is not used.
        return payFlag;
    }

    public void exit() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                exitDialog();
            }
        });
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否退出游戏？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishes the activity, then System.exit ends the whole process.
                activity.finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void onPause(Activity activity) {
        // dataUflag starts true; clearing it turns off all MobileAgent reporting from this class.
        if (dataUflag) {
            MobileAgent.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        if (dataUflag) {
            MobileAgent.onResume(activity);
        }
    }

    public void eventReport(Activity activity, String eventId) {
        if (dataUflag) {
            MobileAgent.onEvent(activity, eventId);
        }
    }

}
