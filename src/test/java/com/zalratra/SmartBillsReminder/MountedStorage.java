package com.zalratra.SmartBillsReminder;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounts the external storage before Robolectric creates the Application, as a device has it, so the app folder
 * lands in each test's own temporary external files dir and not in the fallback folder under /data.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
