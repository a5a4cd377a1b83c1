// Stand-in for the liveness check (a device camera check: the user's live face before the wallet
// registration). No camera runs here, so every face passes at once. CBMUserRegistration starts it with
// its form under "bundle" ("registration", and "reqFrom": Register or Upgrade) and reads no result; the
// form goes on to MPIN, which reads it as "registrationdata" (with "from") and sends it with the new PIN.
package com.pelnora.selfcare.liveface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnora.selfcare.MPIN;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle form = getIntent().getBundleExtra("bundle");
        startActivity(new Intent(this, MPIN.class)
                .putExtra("registrationdata", form.getString("registration"))
                .putExtra("from", form.getString("reqFrom")));
        finish();
    }
}
