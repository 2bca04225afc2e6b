/*
 * Main settings screen for the shake and swipe lock feature: it opens SplashActivity on top of
 * itself, then fills its toggles, seek bar and labels from PreferenceUtils and writes user changes
 * straight back there. Pressing the service icon either stops SensorService or starts it after two
 * gates: the storage permissions in PERMISSIONS, then device admin for MyDeviceAdmin. A denied
 * permission leads to a dialog that asks again or opens the app's system settings, and cancelling
 * that dialog closes the activity. The results come back through onRequestPermissionsResult and
 * onActivityResult, keyed by the request codes, and every success path ends in
 * startFunctionService. The ads SDK is set up only when the permissions are already granted at
 * creation.
 */
package com.jalvovo.on.off.shaketounlock.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvovo.on.off.shaketounlock.R;
import com.jalvovo.on.off.shaketounlock.listeners.AdminRequestListener;
import com.jalvovo.on.off.shaketounlock.listeners.DurationPickedListener;
import com.jalvovo.on.off.shaketounlock.listeners.PermissionRequestListener;
import com.jalvovo.on.off.shaketounlock.receiver.MyDeviceAdmin;
import com.jalvovo.on.off.shaketounlock.service.SensorService;
import com.jalvovo.on.off.shaketounlock.ui.dialogs.AdminRequestDialog;
import com.jalvovo.on.off.shaketounlock.ui.dialogs.DurationPickedDialog;
import com.jalvovo.on.off.shaketounlock.ui.dialogs.PermissionRequestDialog;
import com.jalvovo.on.off.shaketounlock.util.Ads;
import com.jalvovo.on.off.shaketounlock.util.PreferenceUtils;
import com.jalvovo.on.off.shaketounlock.util.Utils;
import com.znanotech.ZAndroidSDK;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes used to tell the permission prompt, the app-details settings screen and the
     * device-admin screen apart when their results come back.
     */
    private static final int PERMISSION_REQUEST_CODE = 11;
    private static final int INFORMATION_REQUEST_CODE = 12;
    private static final int DEVICE_ADMIN_REQUEST_CODE = 13;
    /**
     * Both storage permissions are checked and requested together; Utils.checkPermission is
     * compared to PERMISSION_GRANTED as a single result for the whole array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ToggleButton toggleShake, toggleSwipe, toggleVibrate;
    private ImageView imService;
    private LinearLayout layoutDurationSwipe;
    private LinearLayout layoutRemoveDeviceAdmin;
    private LinearLayout layout_rate_app;
    private SeekBar sbVibrateStrength;
    private TextView tvVibrationStrength;
    private TextView tvMinimumSwipe;
    private TextView tvRemoveDeviceAdmin;
    /**
     * Used only to play a preview buzz of the chosen strength when the user lets go of the seek
     * bar.
     */
    private Vibrator vibrator;
    private DevicePolicyManager mDeviceManager;
    /**
     * Identifies MyDeviceAdmin to DevicePolicyManager; the same component is checked, requested
     * and removed as admin.
     */
    private ComponentName compName;
    /**
     * Holds the activity itself, so it is valid for exactly as long as the activity.
     */
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The splash screen is started above this activity, so this activity still builds its
        // views underneath it.
        startActivity(new Intent(mContext, SplashActivity.class));
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mDeviceManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        compName = new ComponentName(this, MyDeviceAdmin.class);
        // The layout must be set before initUI, or every findViewById call there would return
        // null.
        setContentView(R.layout.activity_main);
        initUI();
        // Saved state is applied before initAction attaches listeners, so the setChecked calls in
        // declareUI do not fire onCheckedChanged and write the same values back.
        declareUI();
        initAction();
        // The ads SDK starts here only if the permissions were granted earlier; granting them
        // later in this session does not call initSDK.
        if (Utils.checkPermission(PERMISSIONS, mContext) == PackageManager.PERMISSION_GRANTED) {
            initSDK();
        }
    }

    private void initSDK() {
        ZAndroidSDK.init(this);
        // Ads and the banner are loaded only after the SDK has been told the permission is
        // granted.
        ZAndroidSDK.onPermissionGranted(this);

        RelativeLayout rlBanner = findViewById(R.id.layout_banner);
        Ads.loadFullScreenAds(this);
        Ads.loadBannerAds(this, rlBanner);
    }

    private void initUI() {
        imService = findViewById(R.id.im_service);
        toggleShake = findViewById(R.id.toggle_shake);
        toggleSwipe = findViewById(R.id.toggle_swipe);
        toggleVibrate = findViewById(R.id.toggle_vibrate);
        layoutDurationSwipe = findViewById(R.id.layout_duration_swipe);
        tvMinimumSwipe = findViewById(R.id.tv_minimum_swipe);
        layoutRemoveDeviceAdmin = findViewById(R.id.layout_remove_device_admin);
        tvRemoveDeviceAdmin = findViewById(R.id.tv_remove_device_admin);
        layout_rate_app = findViewById(R.id.layout_rate_app);
        sbVibrateStrength = findViewById(R.id.sb_vibrate_strength);
        tvVibrationStrength = findViewById(R.id.tv_vibration_strength);
    }

    @SuppressLint("SetTextI18n")
    private void declareUI() {
        if (PreferenceUtils.serviceEnabled(mContext)) {
            imService.setImageResource(R.drawable.ic_service_on);
        } else {
            imService.setImageResource(R.drawable.ic_service_off);
        }
        toggleShake.setChecked(PreferenceUtils.hasShakeToLockUnlock(mContext));
        toggleSwipe.setChecked(PreferenceUtils.hasSwipeLockUnlock(mContext));
        toggleVibrate.setChecked(PreferenceUtils.hasVibrateEnabled(mContext));
        long vibrateStrength = PreferenceUtils.getVibrateStrength(mContext);
        // The strength bar is usable only while vibration is enabled, matching what
        // onCheckedChanged does when the toggle changes.
        sbVibrateStrength.setEnabled(PreferenceUtils.hasVibrateEnabled(mContext));
        sbVibrateStrength.setMax(10);
        // Maps milliseconds to a bar position by strength / 50 - 1 with integer division, the
        // inverse of (progress + 1) * 50 in onProgressChanged; 200 ms gives position 3, and 120 ms
        // gives 120 / 50 = 2, so position 1. With max 10, the bar covers 50 to 550 ms.
        sbVibrateStrength.setProgress((int) (vibrateStrength / 50 - 1));
        tvVibrationStrength.setText(PreferenceUtils.getVibrateStrength(mContext) + " ms");
        // The stored duration is divided by 1000 and truncated to whole seconds; 1000 shows as "1
        // second", 2500 as "2 seconds".
        long swipeDuration = PreferenceUtils.getSwipeDuration(mContext) / 1000;
        if (swipeDuration == 1) {
            tvMinimumSwipe.setText(swipeDuration + " " + mContext.getString(R.string.second));
        } else {
            tvMinimumSwipe.setText(swipeDuration + " " + mContext.getString(R.string.seconds));
        }
        // The remove-admin row is shown only while this app really holds device admin, checked
        // live instead of from preferences.
        if (mDeviceManager.isAdminActive(compName)) {
            layoutRemoveDeviceAdmin.setVisibility(View.VISIBLE);
        } else {
            layoutRemoveDeviceAdmin.setVisibility(View.GONE);
        }
    }

    private void initAction() {
        imService.setOnClickListener(this);
        layoutDurationSwipe.setOnClickListener(this);
        tvRemoveDeviceAdmin.setOnClickListener(this);

        layout_rate_app.setOnClickListener(this);

        toggleShake.setOnCheckedChangeListener(this);
        toggleSwipe.setOnCheckedChangeListener(this);
        toggleVibrate.setOnCheckedChangeListener(this);

        // The listener only saves changes made by the user, so the setProgress call in declareUI
        // does not save a strength.
        sbVibrateStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Position 0 is stored as 50 ms and position 10 as 550 ms, in 50 ms steps.
                    PreferenceUtils.setVibrateStrength((progress + 1) * 50, mContext);
                    tvVibrationStrength.setText(PreferenceUtils.getVibrateStrength(mContext) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                long vibrateStrength = PreferenceUtils.getVibrateStrength(mContext);
                vibrator.vibrate(vibrateStrength);
            }
        });
    }

    /**
     * Starts SensorService only when device admin is already active and otherwise asks for it. The
     * permission check must come before this call, because every caller reaches it only after the
     * storage permissions are granted.
     */
    private void startFunctionService() {
        if (mDeviceManager.isAdminActive(compName)) {
            Ads.loadFullScreenAds(this);
            startService(new Intent(mContext, SensorService.class));
            imService.setImageResource(R.drawable.ic_service_on);
            layoutRemoveDeviceAdmin.setVisibility(View.VISIBLE);
        } else {
            // Accepting the dialog opens the system device-admin screen; its result arrives in
            // onActivityResult under DEVICE_ADMIN_REQUEST_CODE, which calls this method again if
            // admin is now active.
            AdminRequestDialog adminRequestDialog = new AdminRequestDialog(mContext, new AdminRequestListener() {
                @Override
                public void onAcceptClicked() {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
                    startActivityForResult(intent, MainActivity.DEVICE_ADMIN_REQUEST_CODE);
                }
            });
            adminRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            adminRequestDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the service icon, swipe-duration row, rate row and
        // remove-admin text, all registered in initAction.
        switch (view.getId()) {
            case R.id.im_service:
                // The stored service flag decides whether this press stops or starts the service.
                if (PreferenceUtils.serviceEnabled(mContext)) {
                    stopService(new Intent(mContext, SensorService.class));
                    PreferenceUtils.setServiceState(false, mContext);
                    imService.setImageResource(R.drawable.ic_service_off);
                    Toast.makeText(mContext, mContext.getString(R.string.has_been_stopped), Toast.LENGTH_SHORT).show();
                } else {
                    // Without the permissions the runtime prompt is shown, and the result
                    // continues in onRequestPermissionsResult. On versions below M nothing is
                    // requested at this point.
                    if (Utils.checkPermission(PERMISSIONS, mContext) == PackageManager.PERMISSION_GRANTED) {
                        startFunctionService();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(PERMISSIONS,
                                    MainActivity.PERMISSION_REQUEST_CODE);
                        }
                    }
                }
                break;
            case R.id.layout_duration_swipe:
                // The picked duration is saved first and then read back, so the label shows the
                // stored value, truncated to whole seconds in the same way as declareUI.
                DurationPickedDialog durationPickedDialog = new DurationPickedDialog(mContext, new DurationPickedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onOKClicked(long duration) {
                        PreferenceUtils.setSwipeDuration(duration, mContext);
                        long swipeDuration = PreferenceUtils.getSwipeDuration(mContext)/ 1000;
                        if (swipeDuration == 1) {
                            tvMinimumSwipe.setText(swipeDuration + " " + mContext.getString(R.string.second));
                        } else {
                            tvMinimumSwipe.setText(swipeDuration + " " + mContext.getString(R.string.seconds));
                        }
                    }
                });
                durationPickedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                durationPickedDialog.show();
                break;
            case R.id.layout_rate_app:
                Utils.rateApp(mContext);
                break;

            case R.id.tv_remove_device_admin:
                // Admin is removed before the service is stopped, and the success toast is shown
                // even if the stop block throws, because the exception is only printed.
                mDeviceManager.removeActiveAdmin(compName);
                layoutRemoveDeviceAdmin.setVisibility(View.GONE);
                try {
                    stopService(new Intent(mContext, SensorService.class));
                    imService.setImageResource(R.drawable.ic_service_off);
                    PreferenceUtils.setServiceState(false, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mContext, mContext.getString(R.string.remove_device_admin_success), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (Utils.checkPermission(PERMISSIONS, mContext) == PackageManager.PERMISSION_GRANTED) {
                    startFunctionService();
                } else {
                    // The dialog cannot be dismissed by back or by an outside touch, so the user
                    // must either accept, which asks again or opens settings, or cancel, which
                    // finishes the activity.
                    PermissionRequestDialog permissionRequestDialog = new PermissionRequestDialog(mContext, new PermissionRequestListener() {
                        @Override
                        public void onAcceptClicked() {
                            // If the system would show a rationale for every permission, asking
                            // again is still possible. Otherwise, such as after the user picked
                            // never ask again, a new request would not show a prompt, so the
                            // app-details settings screen is opened instead.
                            if (checkShowRationale()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(PERMISSIONS,
                                            MainActivity.PERMISSION_REQUEST_CODE);
                                }
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                                intent.setData(uri);
                                // When the user returns from the settings screen, onActivityResult
                                // re-checks under INFORMATION_REQUEST_CODE.
                                startActivityForResult(intent, INFORMATION_REQUEST_CODE);
                            }
                        }

                        @Override
                        public void onCancelClicked() {
                            finish();
                        }
                    });
                    permissionRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    permissionRequestDialog.setCancelable(false);
                    permissionRequestDialog.setCanceledOnTouchOutside(false);
                    permissionRequestDialog.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case DEVICE_ADMIN_REQUEST_CODE:
                if (mDeviceManager.isAdminActive(compName)) {
                    startFunctionService();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.not_granted), Toast.LENGTH_SHORT).show();
                }
                break;
            // Returning from the app settings screen: if the permissions are now granted the
            // service starts, otherwise the same non-cancelable dialog comes back, so the flow
            // repeats until the user grants or cancels.
            case INFORMATION_REQUEST_CODE:
                if (Utils.checkPermission(PERMISSIONS, mContext) == PackageManager.PERMISSION_GRANTED) {
                    startFunctionService();
                } else {
                    PermissionRequestDialog permissionRequestDialog = new PermissionRequestDialog(mContext, new PermissionRequestListener() {
                        @Override
                        public void onAcceptClicked() {
                            if (checkShowRationale()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(PERMISSIONS,
                                            MainActivity.PERMISSION_REQUEST_CODE);
                                }
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, INFORMATION_REQUEST_CODE);
                            }
                        }

                        @Override
                        public void onCancelClicked() {
                            finish();
                        }
                    });
                    permissionRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    permissionRequestDialog.setCancelable(false);
                    permissionRequestDialog.setCanceledOnTouchOutside(false);
                    permissionRequestDialog.show();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkShowRationale() {
        boolean shouldShowRationale = false;
        for (String PERMISSION : PERMISSIONS) {
            boolean shouldShow = shouldShowRequestPermissionRationale(PERMISSION);
            if (!shouldShow) {
                shouldShowRationale = false;
                break;
            }
            shouldShowRationale = true;
        }
        return shouldShowRationale;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.toggle_shake:
                PreferenceUtils.setShakeOnOff(b, mContext);
                break;
            case R.id.toggle_swipe:
                PreferenceUtils.setSwipeLockUnlock(b, mContext);
                break;
            case R.id.toggle_vibrate:
                PreferenceUtils.setVibrateEnabled(b, mContext);
                // Turning vibration off also disables the strength bar, keeping it in step with
                // the toggle, the same way declareUI does at startup.
                sbVibrateStrength.setEnabled(b);
                break;
        }
    }
}
