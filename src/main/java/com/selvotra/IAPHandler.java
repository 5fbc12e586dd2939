/*
 * Main-thread handler for IAPChinaMobile: message code 10000 prints its payload and closes the
 * progress dialog, and every other code is dropped.
 */
package com.selvotra;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class IAPHandler extends Handler {

    private IAPChinaMobile context;

    public IAPHandler(IAPChinaMobile context) {
        // Bound to the main looper, so dismissing the dialog runs on the UI thread whichever
        // thread sends the message.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 10000:
            // 初始化结果
            System.out.println(msg.obj);
            context.dismissProgressDialog();
            break;

        default:
            break;
        }
    }
}
