package com.jalvovo.on.off.shaketounlock.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component. Its policies are in res/xml/device_admin.xml.
 */
public class MyDeviceAdmin extends DeviceAdminReceiver {
}
