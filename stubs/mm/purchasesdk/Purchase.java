/*
 * Stand-in for China Mobile's MM billing SDK (a billing service; no registry serves it).
 * Only what com.selvotra calls. Like the SDK it answers after the call returns, on the main
 * looper. It bills nothing: init answers INIT_OK, and every order answers ORDER_UNPAID, no map.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
    public static final int INIT_OK = 100;
    public static final int ORDER_UNPAID = 401;

    private static Purchase instance;

    protected Purchase() {
    }

    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        // nothing is billed here, so the app's id and key go nowhere
    }

    public void init(Context context, final OnPurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInitFinish(INIT_OK);
            }
        });
    }

    public void order(Context context, String paycode,
            final OnPurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onBillingFinish(ORDER_UNPAID, null);
            }
        });
    }

    public static String getReason(int code) {
        switch (code) {
        case INIT_OK:
            return "初始化成功";
        case ORDER_UNPAID:
            return "未付费，订购未完成";
        default:
            return "错误码 " + code;
        }
    }
}
