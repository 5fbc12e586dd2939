/*
 * Stand-in for the listener of China Mobile's MM billing SDK (no registry serves the SDK):
 * the answers that the Purchase stand-in beside it gives.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap map);
}
