package com.galletra.onecontrol.Utils;

import android.app.Activity;

// Compile skeleton; the unpairing issue makes it unpair the gateway.
public class UnPairGatewayTask {

    public UnPairGatewayTask(Activity activity) {
    }
}
