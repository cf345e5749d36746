package com.dranotix.presence;

import android.content.Context;
import android.content.Intent;

/**
 * Status broadcasts, delivered only inside this app's own package.
 */
public final class Broadcasts {

    public static void send(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
