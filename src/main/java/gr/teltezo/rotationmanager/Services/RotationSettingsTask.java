/*
 * Runs a background polling loop that, each time the foreground app changes, puts back the
 * brightness, media volume and screen timeout it changed for the previous app. It then snapshots
 * the current values and applies any per-app values RotationManager returns for the new app.
 * onPreExecute resets the state and takes the first snapshot, and doInBackground polls while
 * RotationManager.isServiceUserRunning() is true. onPostExecute restores whatever is still
 * overridden. The tracked app is the static OrientationService.packageName, which is shared with
 * OrientationService, and the three flags record which settings the task itself changed.
 */
package gr.teltezo.rotationmanager.Services;

import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import gr.teltezo.rotationmanager.RotationManager;

public final class RotationSettingsTask extends AsyncTask {
    private int savedBrightness;
    /**
     * Starts at 0 and keeps its last value whenever the Settings lookup throws or the platform is
     * older than Froyo, so a restore then writes that older value back.
     */
    private int savedBrightnessMode = 0;
    private int savedScreenTimeout;
    private int savedVolume;
    final OrientationService service;
    /**
     * True only while a per-app brightness is applied; the next app switch or the end of the task
     * reads it to decide whether to restore.
     */
    private boolean brightnessOverridden;
    private boolean volumeOverridden;
    private boolean timeoutOverridden;

    public RotationSettingsTask(OrientationService service) {
        this.service = service;
    }

    private Void runMonitor() {
        while (RotationManager.isServiceUserRunning()) {
            // A change is detected by comparing the shared packageName with the current foreground
            // app. Going from app A to app B first undoes A's overrides, then snapshots, then
            // applies B's values.
            if (!OrientationService.currentForegroundApp.equals(OrientationService.packageName)) {
                OrientationService.packageName = OrientationService.currentForegroundApp;
                if (brightnessOverridden) {
                    restoreBrightness();
                }
                if (volumeOverridden) {
                    restoreVolume();
                }
                if (timeoutOverridden) {
                    restoreScreenTimeout();
                }
                // The snapshot comes after the restores, so it holds the user's own settings and
                // not the previous app's per-app values; taking it earlier would make those values
                // stick.
                saveSettings();
                // A getter result of -1 means the app has no value for that setting. Any other
                // value is applied and its flag is set, so it is undone later.
                if (RotationManager.getBrightnessValue(OrientationService.packageName) != -1) {
                    OrientationService.setScreenBrightness(RotationManager.getBrightnessValue(OrientationService.packageName));
                    brightnessOverridden = true;
                } else {
                    brightnessOverridden = false;
                }
                if (RotationManager.getMasterVolumeValue(OrientationService.packageName) != -1) {
                    OrientationService.setMediaVolume(RotationManager.getMasterVolumeValue(OrientationService.packageName));
                    volumeOverridden = true;
                } else {
                    volumeOverridden = false;
                }
                if (RotationManager.getTimeoutValue(OrientationService.packageName) != -1) {
                    OrientationService.setScreenTimeout(RotationManager.getTimeoutValue(OrientationService.packageName));
                    timeoutOverridden = true;
                } else {
                    timeoutOverridden = false;
                }
            }
            try {
                // A foreground change is noticed up to about 300 ms after it happens.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the saved brightness mode before the level, so automatic brightness comes back if it
     * was on. On Jelly Bean and older it also calls OrientationService.launchBrightnessActivity().
     */
    private void restoreBrightness() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            //bring back the auto brightness of the system
            Settings.System.putInt(OrientationService.rotationManager.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    savedBrightnessMode);
        }
        Settings.System.putInt(OrientationService.rotationManager.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                savedBrightness);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            OrientationService.launchBrightnessActivity();
        }
    }

    private void restoreVolume() {
        OrientationService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    private void restoreScreenTimeout() {
        Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
    }

    /**
     * Mode and level share one try, so if reading the mode throws, the level is not read either
     * and keeps its older value. The volume read is outside both tries.
     */
    private void saveSettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                savedBrightnessMode = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            }
            savedBrightness = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        savedVolume = OrientationService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        try {
            savedScreenTimeout = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runMonitor();
    }

    /**
     * Runs after the loop ends, so settings still at per-app values go back to the snapshot
     * instead of staying changed once monitoring stops.
     */
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (brightnessOverridden) {
            restoreBrightness();
        }
        if (volumeOverridden) {
            restoreVolume();
        }
        if (timeoutOverridden) {
            restoreScreenTimeout();
        }
    }

    /**
     * An empty packageName makes the first loop pass see a change for any non-empty foreground
     * app. Cleared flags mean that first switch restores nothing.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        OrientationService.packageName = "";
        brightnessOverridden = false;
        volumeOverridden = false;
        timeoutOverridden = false;
        saveSettings();
    }
}
