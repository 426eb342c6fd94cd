package com.meltevel.applock.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meltevel.applock.util.AppUtils;

/**
 * Registered by AppLockService (action 12) while the screen filter overlay is shown: shaking the
 * device removes the overlay (which in turn sends action 13 to unregister this listener).
 */
public class ShakeSensorListener implements SensorEventListener {

	// acceleration, in g, that counts as a shake
	static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	// shakes closer together than this count once
	static final long SHAKE_SLOP_MS = 1000;

	private final Context context;
	private long lastShakeTime = 0;

	public ShakeSensorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			if (lastShakeTime + SHAKE_SLOP_MS > now) {
				return;
			}
			lastShakeTime = now;
			AppUtils.removeOverlayView(context);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
