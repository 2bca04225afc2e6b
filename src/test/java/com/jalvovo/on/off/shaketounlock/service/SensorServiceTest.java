/*
 * Robolectric tests for SensorService. Each test registers a fake accelerometer and proximity
 * sensor, makes the app an active device admin, and starts the service. It then feeds sensor
 * events and screen-off broadcasts and checks the keyguard, the wake lock, the vibrator, the
 * notification and saved preferences. Every input helper idles the main looper afterwards, so work
 * the service posts has run before the asserts. Time moves only through wait(), which also drives
 * the service's wall clock. The screen counts as on until a test sends ACTION_SCREEN_OFF.
 */
package com.jalvovo.on.off.shaketounlock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import com.jalvovo.on.off.shaketounlock.R;
import com.jalvovo.on.off.shaketounlock.receiver.MyDeviceAdmin;
import com.jalvovo.on.off.shaketounlock.ui.MainActivity;
import com.jalvovo.on.off.shaketounlock.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the service's System.currentTimeMillis() follows the looper's clock.
@Config(instrumentedPackages = "com.jalvovo.on.off.shaketounlock.service")
public class SensorServiceTest {
    /**
     * The tests send 0 for a covered proximity sensor and 5 for an uncovered one.
     */
    private static final float NEAR = 0f;
    private static final float FAR = 5f;
    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor proximity;
    private ShadowVibrator vibrator;
    private KeyguardManager keyguard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        sensors.addSensor(accelerometer);
        sensors.addSensor(proximity);
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Locking is only expected with an active admin, so it is granted for every test;
        // shake_withoutAdmin_doesNotLock removes it again.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, MyDeviceAdmin.class));
        // A phone's clock is long past the epoch; this one starts near zero.
        wait(4);
    }

    private ServiceController<SensorService> start() {
        // Flags 0 and start id 1; the stop test chains a second startCommand with id 2 on the
        // returned controller.
        return Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        // Delivery to the listener is synchronous; idling afterwards runs anything the service
        // posted to the main looper in response.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shake() {
        // Acceleration magnitude is sqrt(12² + 9² + 0²) = 15 m/s². The at-rest reading in the
        // weak-shake test, 9.8, must not lock.
        send(accelerometer, 12f, 9f, 0f);
    }

    private void screenOff() {
        // Reaches any ACTION_SCREEN_OFF receiver the service registered; the idle runs its
        // onReceive before the test asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Because of the instrumented package, idling also advances the time the service reads from
     * System.currentTimeMillis().
     */
    private void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void start_postsNotificationSavesStateAndVibratesAtScreenOff() {
        // Saved before start, so the 250 ms checked after screen-off must come from the
        // preference.
        PreferenceUtils.setVibrateStrength(250, app);
        start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, with id 1, on a channel whose id is "10001".
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(manager.getNotificationChannel("10001"));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.is_running), shadowOf(notification).getContentTitle().toString());
        // Tapping the notification opens MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Starting also marks the service as enabled in preferences and shows the started toast.
        assertTrue(PreferenceUtils.serviceEnabled(app));
        assertEquals(app.getString(R.string.the_app_started), ShadowToast.getTextOfLatestToast());

        screenOff();
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
    }

    @Test
    public void screenOff_withVibrateOff_doesNotVibrate() {
        // With vibration disabled, screen-off must not vibrate.
        PreferenceUtils.setVibrateEnabled(false, app);
        start();
        screenOff();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void shake_locksWithScreenOnAndWakesWithScreenOff() {
        start();
        // The screen is on after start, so a shake locks the keyguard.
        shake();
        assertTrue(keyguard.isKeyguardLocked());

        screenOff();
        // The shake comes 4 s after screen-off, because a shake right after screen-off is ignored,
        // as the next test shows.
        wait(4);
        shake();
        // With the screen off, a shake acquires a wake lock and vibrates.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void shake_doesNothingWhenOffWeakSoonAfterScreenOffOrNear() {
        start();
        // About 9.8 m/s² is a phone at rest, so nothing locks.
        send(accelerometer, 0f, 9.8f, 0f);
        assertFalse(keyguard.isKeyguardLocked());

        // With shake turned off, even the 15 m/s² shake does nothing.
        PreferenceUtils.setShakeOnOff(false, app);
        shake();
        assertFalse(keyguard.isKeyguardLocked());

        PreferenceUtils.setShakeOnOff(true, app);
        screenOff();
        // Straight after screen-off the shake acquires no wake lock.
        shake();
        assertNull(ShadowPowerManager.getLatestWakeLock());

        // The proximity sensor stays covered for the 4 s wait, and the shake after it still wakes
        // nothing and does not vibrate.
        send(proximity, NEAR);
        wait(4);
        shake();
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void shake_withoutAdmin_doesNotLock() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Without an active admin the shake leaves the keyguard unlocked.
        dpm.removeActiveAdmin(new ComponentName(app, MyDeviceAdmin.class));
        start();
        shake();
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void wave_nearForTheSwipeDurationLocksAndNearThenFarWakes() {
        start();
        // Covered for 2 s, the default 2000 ms swipe duration, which is enough to lock.
        send(proximity, NEAR);
        wait(2);
        assertTrue(keyguard.isKeyguardLocked());

        // Uncovering after the lock acquires a wake lock and vibrates.
        send(proximity, FAR);
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void wave_farBeforeTheSwipeDurationOrSwipeOff_doesNotLock() {
        start();
        send(proximity, NEAR);
        // Uncovered after 1 s, short of the 2000 ms, and still unlocked after 2 more seconds, so
        // uncovering drops the pending lock.
        wait(1);
        send(proximity, FAR);
        wait(2);
        assertFalse(keyguard.isKeyguardLocked());

        // With swipe turned off, 3 s covered is not enough to lock.
        PreferenceUtils.setSwipeLockUnlock(false, app);
        send(proximity, NEAR);
        wait(3);
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void wave_withinThreeSecondsOfScreenOff_doesNotWake() {
        PreferenceUtils.setVibrateEnabled(false, app);
        start();
        screenOff();
        // Cover and uncover straight after screen-off, within 3 s, must acquire no wake lock.
        send(proximity, NEAR);
        send(proximity, FAR);
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void stop_releasesSensorsReceiverAndNotification() {
        // Started twice, as a second tap or start does: each receiver must still be released.
        ServiceController<SensorService> controller = start().startCommand(0, 2);
        SensorService service = controller.get();
        controller.destroy();

        // After destroy, the service is no longer a sensor listener, no ACTION_SCREEN_OFF receiver
        // is left and the notification is gone.
        assertFalse(sensors.hasListener(service));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
