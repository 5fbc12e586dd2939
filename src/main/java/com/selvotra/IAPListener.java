/*
 * Receives the purchase SDK's asynchronous results and routes them: billing outcomes go to the
 * IAPChinaMobile callbacks, the init outcome is posted as a message to IAPHandler, and query and
 * unsubscribe outcomes are only printed. Each billing, query or unsubscribe result also dismisses
 * the wait dialog the wrapper showed, while the init result does not. The apply and download hooks
 * do nothing.
 */
package com.selvotra;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

    private final String TAG = "IAPListener";
    private IAPHandler iapHandler;
    private IAPChinaMobile context;

    public IAPListener(IAPChinaMobile context, IAPHandler iapHandler) {
        this.context = context;
        this.iapHandler = iapHandler;
    }

    public void onAfterApply() {
    }

    public void onAfterDownload() {
    }

    public void onBeforeApply() {
    }

    public void onBeforeDownload() {
    }

    public void onBillingFinish(int code, HashMap map) {
        Log.d(TAG, "billing finish, status code = " + code);
        String result = "订购结果：订购成功";
        String paycode = null;
        // 102, 104 and 1001 are treated as a successful order
        if (code == 102 || code == 104 || code == 1001) {
            // 订购结果
            if (map != null) {
                String leftday = (String) map.get("LeftDay");
                if (leftday != null && leftday.trim().length() != 0) {
                    result += ",剩余时间 ： " + leftday;
                }
                String orderID = (String) map.get("OrderId");
                if (orderID != null && orderID.trim().length() != 0) {
                    result += ",OrderID ： " + orderID;
                }
                // The paycode from the result map decides which item billingSuccessCallback
                // credits, not the paycode stored when ordering.
                paycode = (String) map.get("Paycode");
                if (paycode != null && paycode.trim().length() != 0) {
                    result += ",Paycode:" + paycode;
                }
                String tradeID = (String) map.get("TradeID");
                if (tradeID != null && tradeID.trim().length() != 0) {
                    result += ",tradeID:" + tradeID;
                }

                String ordertype = (String) map.get("OrderType");
                if (ordertype != null && ordertype.trim().length() != 0) {
                    result += ",ORDERTYPE:" + ordertype;
                }

            }
            context.billingSuccessCallback(paycode);
        } else {
            // Every other code is reported with the SDK's reason text and handled as a cancel.
            result = "订购结果：" + Purchase.getReason(code);
            context.billingCancelCallback();
        }

        // Runs after both branches, so the wait dialog is closed on success and failure alike.
        context.dismissProgressDialog();
        System.out.println(result);
    }

    public void onInitFinish(int code) {
        Log.d(TAG, "Init finish, status code = " + code);
        // 初始化结果
        String result = "初始化结果：" + Purchase.getReason(code);
        // 发送Handler消息
        Message message = iapHandler.obtainMessage(10000);
        message.obj = result;
        message.sendToTarget();

    }

    public void onQueryFinish(int code, HashMap map) {
        Log.d(TAG, "license finish, status code = " + code);
        // 查询订购关系返回结果
        String result = "查询成功,该商品已购买";
        // Only code 101 counts as a found purchase, and only then is the map read for its fields.
        if (code != 101) {
            result = "查询结果：" + Purchase.getReason(code);
        } else {
            // 订购关系处理
            String leftday = (String) map.get("LeftDay");
            if (leftday != null && leftday.trim().length() != 0) {
                result += ",剩余时间 ： " + leftday;
            }
            String orderID = (String) map.get("OrderId");
            if (orderID != null && orderID.trim().length() != 0) {
                result += ",OrderID ： " + orderID;
            }
            String paycode = (String) map.get("Paycode");
            if (paycode != null && paycode.trim().length() != 0) {
                result += ",Paycode:" + paycode;
            }
        }
        System.out.println(result);
        context.dismissProgressDialog();
    }

    public void onUnsubscribeFinish(int code) {
        // 退订结果
        String result = "退订结果：" + Purchase.getReason(code);
        System.out.println(result);
        context.dismissProgressDialog();
    }

}
