/*
 * Runs in the background and turns accelerometer and proximity readings into screen wake and
 * device lock actions, as the stored preferences allow. onCreate subscribes to both sensors. Each
 * onStartCommand posts a status notification and subscribes to screen on and off broadcasts, which
 * set screenOff and screenOffTime. onSensorChanged reads those fields with proximityNear to choose
 * between waking the screen and calling lockNow, and it locks only while the device admin
 * component is active. onDestroy releases the sensors, the receiver and the notification.
 */
package com.jalvovo.on.off.shaketounlock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.jalvovo.on.off.shaketounlock.R;
import com.jalvovo.on.off.shaketounlock.receiver.MyDeviceAdmin;
import com.jalvovo.on.off.shaketounlock.ui.MainActivity;
import com.jalvovo.on.off.shaketounlock.util.PreferenceUtils;

import java.util.Objects;

public class SensorService extends Service implements SensorEventListener {

  /**
   * Shake and uncover events within this many ms of the last screen-off are ignored, so the shake
   * that just locked cannot wake the screen at once. screenOffTime starts at 0, so nothing is held
   * back before the first screen-off.
   */
  private static final int MIN_TIME_BETWEEN_SHAKES_MILLIS = 3000;
  /**
   * Compared with horizontal acceleration minus gravity, in m/s². x 15 and y 0 give 15 - 9.81 =
   * 5.19, which counts; x 12 and y 8 give 14.42 - 9.81 = 4.61, which does not.
   */
  private static final float SHAKE_THRESHOLD = 5.0f;
  /**
   * Fixed ids, so each start replaces the one notification instead of adding another.
   */
  private static final String notificationChannelId = "10001";
  private static final int notificationId = 1;
  private Sensor accelerometerSensor;
  private Sensor proximitySensor;
  private Context mContext;
  private NotificationManager notificationManager;
  private NotificationCompat.Builder mBuilder;
  private Notification notification;
  private BroadcastReceiver mReceiver;
  private DevicePolicyManager mDeviceManager;
  private ComponentName compName;
  private SensorManager sensorManager;
  private Vibrator vibrator;
  private long screenOffTime;
  private boolean screenOff = false;
  /**
   * True while the proximity sensor reads covered; the delayed lock check reads it when it fires.
   */
  private boolean proximityNear = false;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mContext = getBaseContext();
    notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
    sensorManager = (SensorManager) mContext.getSystemService(SENSOR_SERVICE);
    vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

    mDeviceManager =
        (DevicePolicyManager) mContext.getSystemService(
            Context.DEVICE_POLICY_SERVICE);
    compName = new ComponentName(mContext, MyDeviceAdmin.class);

    // A device lacking either sensor never takes that branch in onSensorChanged.
    this.accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    if (this.accelerometerSensor != null) {
      sensorManager.registerListener(this, this.accelerometerSensor,
          SensorManager.SENSOR_DELAY_NORMAL);
    }
    if (this.proximitySensor != null) {
      sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  private void initNotification() {

    Intent notificationIntent = new Intent(mContext, MainActivity.class);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_ONE_SHOT lets this pending intent be sent only once.
    final PendingIntent pendingIntent =
        PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    String text = mContext.getString(R.string.touch_to_go_to_setting);
    mBuilder = new NotificationCompat.Builder(mContext, notificationChannelId);
    mBuilder.setContentTitle(mContext.getString(R.string.is_running))
            .setContentText(text)
            .setAutoCancel(false)
            .setSmallIcon(R.drawable.ic_service_on)
            .setLargeIcon(BitmapFactory.decodeResource(
                    mContext.getResources(),
                    R.mipmap.ic_launcher))
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentIntent(pendingIntent)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
    // From Android O a notification shows only through a channel, so the channel is created before
    // notify.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = "mNoti";
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel =
          new NotificationChannel(notificationChannelId, name, importance);
      mChannel.enableLights(true);
      mChannel.setLightColor(Color.RED);
      mChannel.enableVibration(true);

      mBuilder.setChannelId(notificationChannelId);
      notificationManager.createNotificationChannel(mChannel);
    }
    notification = mBuilder.build();
    Objects.requireNonNull(notificationManager).notify(notificationId, notification);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Runs on every start, re-posting the notification and marking the service as on in
    // preferences.
    initNotification();
    PreferenceUtils.setServiceState(true, mContext);

    Toast.makeText(mContext, mContext.getString(R.string.the_app_started), Toast.LENGTH_SHORT)
        .show();

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    // A repeated start replaces the receiver, so the earlier one is released first.
    if (mReceiver != null) {
      mContext.unregisterReceiver(mReceiver);
    }
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

        switch (Objects.requireNonNull(intent.getAction())) {
          case Intent.ACTION_SCREEN_OFF:
            screenOff = true;
            screenOffTime = System.currentTimeMillis();
            if (PreferenceUtils.hasVibrateEnabled(mContext)) {
              vibrator.vibrate(PreferenceUtils.getVibrateStrength(mContext));
            }

            break;
          case Intent.ACTION_SCREEN_ON:
            screenOff = false;
            break;
        }
      }
    };
    mContext.registerReceiver(mReceiver, intentFilter);
    // With START_NOT_STICKY the system does not recreate the service after killing it.
    return Service.START_NOT_STICKY;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {

    // A reading within 0.01 of zero counts as covered; anything else counts as uncovered.
    if (event.sensor == proximitySensor) {
      if (event.values[0] >= -0.01 && event.values[0] <= 0.01) {
        Log.d("Sensor", "Near");
        if (!this.proximityNear) {

          // Scheduled only on a change from uncovered to covered, so staying covered does not
          // stack timers. The runnable checks proximityNear again when it runs, so uncovering
          // first skips the lock. Example: with a swipe duration of 500 it locks only if still
          // covered 500 ms later.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (mDeviceManager.isAdminActive(compName)) {
                if (proximityNear && PreferenceUtils.hasSwipeLockUnlock(mContext)) {
                  mDeviceManager.lockNow();
                }
              }
            }
          }, PreferenceUtils.getSwipeDuration(mContext));
        }
        proximityNear = true;
      } else {

        // Uncovering wakes the screen only if it was covered before and at least 3000 ms have
        // passed since the last screen-off; screenOff is not checked here.
        if ((System.currentTimeMillis() - screenOffTime >= MIN_TIME_BETWEEN_SHAKES_MILLIS)) {
          if (proximityNear && PreferenceUtils.hasSwipeLockUnlock(mContext)) {
            wakeUpScreen(mContext);
            if (PreferenceUtils.hasVibrateEnabled(mContext)) {
              vibrator.vibrate(PreferenceUtils.getVibrateStrength(mContext));
            }
          }
        }
        proximityNear = false;
      }
    } else if (event.sensor == accelerometerSensor) {

      float x = event.values[0];
      float y = event.values[1];

      // The z axis is left out, so a device lying flat and still reads about -9.81 and never
      // triggers.
      double force = (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) - SensorManager.GRAVITY_EARTH);

      if (PreferenceUtils.hasShakeToLockUnlock(mContext) && (System.currentTimeMillis()
          - screenOffTime) > MIN_TIME_BETWEEN_SHAKES_MILLIS) {

        if (force > SHAKE_THRESHOLD) {
          // With the screen off, a shake wakes it unless the proximity sensor is covered; with the
          // screen on, a shake locks if the admin is active.
          if (screenOff) {
            if (!proximityNear) {
              wakeUpScreen(mContext);
              if (PreferenceUtils.hasVibrateEnabled(mContext)) {
                vibrator.vibrate(PreferenceUtils.getVibrateStrength(mContext));
              }
            }
          } else {
            if (mDeviceManager.isAdminActive(compName)) {
              mDeviceManager.lockNow();
            }
          }
        }
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (this.accelerometerSensor != null) {
      sensorManager.unregisterListener(this, this.accelerometerSensor);
    }

    if (this.proximitySensor != null) {
      sensorManager.unregisterListener(this, this.proximitySensor);
    }

    // mReceiver is set only in onStartCommand, so the check covers a service destroyed before any
    // start.
    if (this.mReceiver != null) {
      mContext.unregisterReceiver(this.mReceiver);
    }

    try {
      // Exceptions from cancel are printed, not thrown, so they do not escape onDestroy.
      notificationManager.cancel(notificationId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void wakeUpScreen(Context context) {
    PowerManager pm = (PowerManager) Objects.requireNonNull(
        context.getSystemService(Context.POWER_SERVICE));
    // ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on.
    PowerManager.WakeLock wl = pm.newWakeLock(
        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
        "TAG");
    wl.acquire(0);
  }
}
