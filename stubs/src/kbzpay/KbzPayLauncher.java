// Stand-in for the KBZPay wallet SDK (its AAR is served by no registry). startPay hands the signed
// order to the wallet app, which answers later through the app's CallbackResultActivity. No wallet app
// runs here, so every order stays unpaid; the last order handed over is kept for a look.
package kbzpay;

import android.app.Activity;

public final class KbzPayLauncher {

    public static volatile String lastOrder;

    private KbzPayLauncher() {
    }

    public static void startPay(Activity activity, String orderInfo, String sign, String signType) {
        lastOrder = orderInfo + "&sign=" + sign + "&sign_type=" + signType;
    }
}
