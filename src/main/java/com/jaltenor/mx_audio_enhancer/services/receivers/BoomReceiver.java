/*
 * On every broadcast it receives, it starts BoomService and then runs the daemon library for the
 * same service class. It does not check the intent's action.
 */
package com.jaltenor.mx_audio_enhancer.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coolerfall.daemon.Daemon;
import com.jaltenor.mx_audio_enhancer.services.BoomService;

public class BoomReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BoomService.class));

		// Run new daemon service
		Daemon.run(context, BoomService.class, 0);
	}
}
