package com.jaltenor.mx_audio_enhancer.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.jaltenor.mx_audio_enhancer.core.Boom;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.core.constants.Constants;
import com.jaltenor.mx_audio_enhancer.services.receivers.BoomReceiver;

/**
 * Applies the saved settings to the audio effects when it starts and after every save while it runs.
 */
public class BoomService extends Service {

	/**
	 * Lives only between onCreate and onDestroy, so saves are applied only while the service
	 * exists. Each broadcast runs enhance on a new Boom.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Boom(BoomService.this).enhance();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(updateReceiver, new IntentFilter(Constants.BOOM_UPDATE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Boom(this).enhance();
		// START_STICKY asks the system to recreate the service after it is killed, which applies
		// the effects again through this method.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must be unregistered here, paired with onCreate, or the system reports the receiver as
		// leaked.
		unregisterReceiver(updateReceiver);

		// While the power is on, the receiver starts the enhancer again
		if (Settings.load(this).boomStatus)
			sendBroadcast(new Intent(Constants.BOOM_RESTART_SERVICE).setClass(this, BoomReceiver.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
