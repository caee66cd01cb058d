// Stand-in for the keep-alive daemon library, which no registry serves: it only starts the given service.
package com.coolerfall.daemon;

import android.content.Context;
import android.content.Intent;

public class Daemon {
    public static void run(Context context, Class<?> daemonServiceClazz, int interval) {
        // The interval is ignored.
        context.startService(new Intent(context, daemonServiceClazz));
    }
}
