/*
 * Robolectric tests that launch MainActivity through the package's launcher intent and drive its
 * controls. They cover the service switch, the permission and device-admin requests, toggles, the
 * vibration seek bar, the swipe-duration dialog, rating and admin removal. The asserts check
 * preferences, started and stopped services, started intents, toasts and dialogs. Preferences and
 * shadow state are set before launch() because the activity reads them while it is being set up.
 * Any dialog that is not an AlertDialog is taken to be the full-screen ad, which only appears
 * after the main looper idles.
 */
package com.jalvovo.on.off.shaketounlock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvovo.on.off.shaketounlock.R;
import com.jalvovo.on.off.shaketounlock.receiver.MyDeviceAdmin;
import com.jalvovo.on.off.shaketounlock.service.SensorService;
import com.jalvovo.on.off.shaketounlock.ui.dialogs.AdminRequestDialog;
import com.jalvovo.on.off.shaketounlock.ui.dialogs.DurationPickedDialog;
import com.jalvovo.on.off.shaketounlock.ui.dialogs.PermissionRequestDialog;
import com.jalvovo.on.off.shaketounlock.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two storage permissions the activity requests, in the order that the permission-result
     * calls below pass back.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, MyDeviceAdmin.class);
    }

    /**
     * Permissions are always granted; admin activation is optional, so tests can cover the
     * non-admin path.
     */
    private void grantPermissionsAndAdmin(boolean adminActive) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        if (adminActive) {
            shadowOf(dpm).setActiveAdmin(admin);
        }
    }

    private MainActivity launch() {
        // Confirms MainActivity is the launcher entry before building it from that same intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Launching MainActivity also starts SplashActivity, and launch() consumes that intent so
        // later getNextStartedActivity calls see only newer ones.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return activity;
    }

    /**
     * Reads which drawable resource the service icon was built from, to tell the on image from the
     * off image.
     */
    private static int imageRes(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.im_service)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling first lets the full-screen ad's load callback show its dialog before the latest
     * dialog is read.
     */
    private static Dialog idleAndLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The app's own dialogs extend AlertDialog, so any other dialog is counted as the ad.
     */
    private static boolean isAd(Dialog dialog) {
        return dialog != null && !(dialog instanceof android.app.AlertDialog);
    }

    @Test
    public void start_showsSavedSettingsAndLoadsAds() {
        // Each saved value is set before launch so the screen is built from it: service on, shake
        // off, vibration off, 200 ms, 1000 ms.
        PreferenceUtils.setServiceState(true, app);
        PreferenceUtils.setShakeOnOff(false, app);
        PreferenceUtils.setVibrateEnabled(false, app);
        PreferenceUtils.setVibrateStrength(200, app);
        PreferenceUtils.setSwipeDuration(1000, app);
        grantPermissionsAndAdmin(true);
        MainActivity activity = launch();

        assertEquals(R.drawable.ic_service_on, imageRes(activity));
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggle_shake)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggle_swipe)).isChecked());
        SeekBar seekBar = activity.findViewById(R.id.sb_vibrate_strength);
        assertFalse(seekBar.isEnabled());
        // A strength of 200 ms shows as seek-bar progress 3; the drag test maps progress 5 to 300
        // ms.
        assertEquals(3, seekBar.getProgress());
        assertEquals("200 ms", text(activity, R.id.tv_vibration_strength));
        // 1000 ms is shown as the singular "1 second"; the default 2000 ms shows "2 seconds".
        assertEquals("1 second", text(activity, R.id.tv_minimum_swipe));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_remove_device_admin).getVisibility());
        // With permissions and admin, a banner is added to its layout and a full-screen ad dialog
        // appears after idling.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_banner)).getChildCount());
        assertTrue(isAd(idleAndLatestDialog()));
    }

    @Test
    public void start_withoutPermissionsOrAdmin_loadsNoAdsAndHidesAdminRow() {
        // With no permissions and no admin, the screen shows the off icon, hides the admin row and
        // loads no ads.
        MainActivity activity = launch();
        assertEquals(R.drawable.ic_service_off, imageRes(activity));
        assertEquals("2 seconds", text(activity, R.id.tv_minimum_swipe));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_remove_device_admin).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_banner)).getChildCount());
        assertNull(idleAndLatestDialog());
    }

    @Test
    public void splash_closesItselfAfterADelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Three idled seconds are longer than the splash delay of 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serviceOn_asAdmin_startsService() {
        grantPermissionsAndAdmin(true);
        MainActivity activity = launch();
        idleAndLatestDialog();
        // Clears the ad dialog shown at launch, so the ad checked below is the one shown by the
        // click.
        ShadowDialog.reset();
        // With admin and permissions already in place, one click starts SensorService, shows the
        // on icon and loads a full-screen ad.
        activity.findViewById(R.id.im_service).performClick();

        assertEquals(SensorService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_service_on, imageRes(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_remove_device_admin).getVisibility());
        assertTrue(isAd(idleAndLatestDialog()));
    }

    @Test
    public void serviceOn_notAdmin_asksForAdminThenStartsOnlyOnceGranted() {
        grantPermissionsAndAdmin(false);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.im_service).performClick();
        Dialog dialog = idleAndLatestDialog();
        assertTrue(dialog instanceof AdminRequestDialog);
        // Accept dismisses the dialog and starts the system's add-device-admin screen for a
        // result.
        dialog.findViewById(R.id.tv_accept).performClick();
        assertFalse(dialog.isShowing());

        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // The request names MyDeviceAdmin as the admin component.
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // A cancelled result shows the not-granted toast and starts no service.
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedService());

        activity.findViewById(R.id.im_service).performClick();
        idleAndLatestDialog().findViewById(R.id.tv_accept).performClick();
        request = shadow.getNextStartedActivityForResult().intent;
        // The admin is made active before the OK result is delivered, as the system would do.
        shadowOf(dpm).setActiveAdmin(admin);
        shadow.receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(SensorService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void permissions_missing_areAskedAndGrantStartsService() {
        shadowOf(dpm).setActiveAdmin(admin);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.im_service).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Without the storage permissions the click requests both with code 11 and starts no
        // service.
        assertEquals(11, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        assertNull(shadow.getNextStartedService());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Grant results of 0 are PERMISSION_GRANTED, and the activity then starts the service and
        // shows the on icon.
        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[]{0, 0});
        assertEquals(R.drawable.ic_service_on, imageRes(activity));
        assertEquals(SensorService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // Granted on the app's settings page: its return starts the service as well.
        idleAndLatestDialog();
        // -1 is PERMISSION_DENIED, which brings up the permission dialog whose accept opens the
        // app's settings page.
        shadowOf(app).denyPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[]{-1, -1});
        idleAndLatestDialog().findViewById(R.id.tv_accept).performClick();
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(SensorService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void permissions_denied_showsDialogThatAsksAgainOrOpensSettingsOrCloses() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // A denial shows the permission dialog, which cannot be cancelled, so it must be answered
        // with one of its buttons.
        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[]{-1, -1});
        Dialog dialog = idleAndLatestDialog();
        assertTrue(dialog instanceof PermissionRequestDialog);
        assertFalse(shadowOf(dialog).isCancelable());

        // No rationale may show: the app's settings page opens, and its return checks again.
        dialog.findViewById(R.id.tv_accept).performClick();
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Coming back from settings with the permissions still missing shows the permission dialog
        // again.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        dialog = idleAndLatestDialog();
        assertTrue(dialog instanceof PermissionRequestDialog);

        // A rationale may show for both: the system is asked again.
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        dialog.findViewById(R.id.tv_accept).performClick();
        // When a rationale may show, accept asks the system again with request code 11.
        assertEquals(11, shadow.getLastRequestedPermission().requestCode);
        assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivityForResult().intent.getAction());

        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[]{-1, -1});
        // Cancel on the permission dialog finishes the activity.
        idleAndLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceOff_stopsService() {
        PreferenceUtils.setServiceState(true, app);
        MainActivity activity = launch();
        // With the service saved as running, one click stops SensorService, saves it as disabled,
        // shows the off icon and shows the stopped toast.
        activity.findViewById(R.id.im_service).performClick();

        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceUtils.serviceEnabled(app));
        assertEquals(R.drawable.ic_service_off, imageRes(activity));
        assertEquals(app.getString(R.string.has_been_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toggles_saveTheirPreferences() {
        MainActivity activity = launch();
        // Each toggle starts checked by default, so one click turns its preference off.
        activity.findViewById(R.id.toggle_shake).performClick();
        activity.findViewById(R.id.toggle_swipe).performClick();
        activity.findViewById(R.id.toggle_vibrate).performClick();

        assertFalse(PreferenceUtils.hasShakeToLockUnlock(app));
        assertFalse(PreferenceUtils.hasSwipeLockUnlock(app));
        assertFalse(PreferenceUtils.hasVibrateEnabled(app));
        // Turning vibration off also disables the strength seek bar, and turning it back on
        // enables it again.
        assertFalse(activity.findViewById(R.id.sb_vibrate_strength).isEnabled());
        activity.findViewById(R.id.toggle_vibrate).performClick();
        assertTrue(PreferenceUtils.hasVibrateEnabled(app));
        assertTrue(activity.findViewById(R.id.sb_vibrate_strength).isEnabled());
    }

    @Test
    public void vibrationStrength_dragSavesAndReleaseVibrates() {
        MainActivity activity = launch();
        SeekBar seekBar = activity.findViewById(R.id.sb_vibrate_strength);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Progress 5 saves 300 ms and shows "300 ms"; releasing the bar vibrates for the saved
        // strength.
        listener.onProgressChanged(seekBar, 5, true);
        listener.onStopTrackingTouch(seekBar);

        assertEquals(300, PreferenceUtils.getVibrateStrength(app));
        assertEquals("300 ms", text(activity, R.id.tv_vibration_strength));
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void swipeDuration_pickedSecondsAreSavedAndShown() {
        MainActivity activity = launch();
        activity.findViewById(R.id.layout_duration_swipe).performClick();
        Dialog dialog = idleAndLatestDialog();
        assertTrue(dialog instanceof DurationPickedDialog);
        NumberPicker picker = dialog.findViewById(R.id.np_duration);
        // The picker starts at 2, the default 2000 ms shown in seconds.
        assertEquals(2, picker.getValue());
        picker.setValue(5);
        dialog.findViewById(R.id.tv_ok).performClick();

        // OK dismisses the dialog, saves 5 s as 5000 ms and shows "5 seconds".
        assertFalse(dialog.isShowing());
        assertEquals(5000, PreferenceUtils.getSwipeDuration(app));
        assertEquals("5 seconds", text(activity, R.id.tv_minimum_swipe));
    }

    @Test
    public void rateApp_opensTheStorePage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.layout_rate_app).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store intent is a VIEW intent whose data is this package's market: details URI.
        assertEquals("market://details?id=com.jalvovo.on.off.shaketounlock", intent.getDataString());
    }

    @Test
    public void removeDeviceAdmin_removesAdminAndStopsService() {
        PreferenceUtils.setServiceState(true, app);
        grantPermissionsAndAdmin(true);
        MainActivity activity = launch();
        // Removing the admin deactivates it, hides its row, stops the running service, saves it as
        // disabled, shows the off icon and shows the success toast.
        activity.findViewById(R.id.tv_remove_device_admin).performClick();

        assertFalse(dpm.isAdminActive(admin));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_remove_device_admin).getVisibility());
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_service_off, imageRes(activity));
        assertFalse(PreferenceUtils.serviceEnabled(app));
        assertEquals(app.getString(R.string.remove_device_admin_success), ShadowToast.getTextOfLatestToast());
    }
}
