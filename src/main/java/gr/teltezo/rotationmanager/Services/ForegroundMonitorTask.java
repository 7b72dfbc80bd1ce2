/*
 * Background loop that polls the foreground package every 100 ms. On each change it classifies the
 * package and publishes a code to the UI thread, which sets the orientation requested by the
 * service's overlay window and, in some cases, the system auto-rotate setting. It shares the
 * service's static foregroundApp, previousForegroundApp, overlayParams, overlayView and
 * windowManager, so the service must have created the overlay before the first progress update.
 * Code 0 covers the package installer or a disabled app, code 1 covers an app with a per-app
 * portrait or landscape flag, and code 2 covers everything else, which follows the global state.
 * Clearing previousForegroundApp to "" anywhere forces re-evaluation on the next tick.
 */
package gr.teltezo.rotationmanager.Services;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Utils.NotificationHelper;

public final class ForegroundMonitorTask extends AsyncTask {

    /**
     * The owning service. The fields read through it are static in OrientationService, so every
     * instance sees the same values.
     */
    final OrientationService service;

    public ForegroundMonitorTask(OrientationService parent) {
        super();
        service = parent;
    }

    /**
     * Runs while the user-running preference is true and exits when that flag turns false or the
     * task is cancelled. It always returns null.
     */
    private Void pollForegroundApp() {
        while (RotationManager.isServiceUserRunning()) {
            service.updateForegroundApp();
            // Acts only on a change of package, so an unchanged app costs one poll per tick and no
            // UI work.
            if (!service.foregroundApp.equals(service.previousForegroundApp)) {
                service.previousForegroundApp = service.foregroundApp;
                // Re-posts the ongoing notification under the same id 1337 that onStartCommand
                // uses, so the existing notification is replaced rather than a second one added.
                if (RotationManager.isPermanentNotification()){
                    service.startForeground(1337,
                            NotificationHelper.buildNotification(service.getApplicationContext()));
                }
                // Code 0 lets the installer and disabled apps choose their own orientation. The
                // installer check comes first, so it wins even when the installer is not marked
                // disabled.
                if (service.foregroundApp.equals("com.android.packageinstaller") || RotationManager.isAppDisabled(service.foregroundApp)) {
                    publishProgress(new Integer[]{0});
                } else if (RotationManager.isAppOrientationAllowed(service.foregroundApp, true) || RotationManager.isAppOrientationAllowed(service.foregroundApp, false)){
                    publishProgress(new Integer[]{1});
                } else {
                    publishProgress(new Integer[]{2});
                }
            }
            // Cancellation is checked once per tick after the work. Because cancel(false) does not
            // interrupt, the loop exits within about one 100 ms sleep. An interrupt is only
            // printed, and the loop continues.
            if (isCancelled()) {
                break;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return pollForegroundApp();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the loop starts. The empty previous value makes the first
        // poll always count as a change, so orientation is applied immediately.
        service.previousForegroundApp = "";
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        // publishProgress received an Integer[], which the Object varargs takes as the array
        // itself, so this cast holds. Only the first element is used.
        Integer[] state = (Integer[]) values;
        // Code 0 sets the overlay to USER orientation and hides it.
        if (state[0] == 0) {
            // Each branch calls updateViewLayout only when the requested orientation differs, so
            // repeated states cause no relayout.
            if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_USER) {
                service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
            }
            if (service.overlayView.getVisibility() != View.GONE) {
                service.overlayView.setVisibility(View.GONE);
            }
        }
        if (state[0] == 1) {
            // Without inverse mode, both flags give USER with auto-rotate on, portrait alone gives
            // PORTRAIT, and landscape alone gives LANDSCAPE. If neither flag is still set, nothing
            // changes.
            if (!RotationManager.isInversePerApp(service.foregroundApp)) {
                if (RotationManager.isAppOrientationAllowed(service.foregroundApp, true) && RotationManager.isAppOrientationAllowed(service.foregroundApp, false)) {
                    if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_USER) {
                        service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                        service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                    }
                    if (service.overlayView.getVisibility() != View.VISIBLE) {
                        service.overlayView.setVisibility(View.VISIBLE);
                    }
                    // Writes the system auto-rotate setting to 1, so USER orientation follows the
                    // device rotation.
                    Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                } else if (RotationManager.isAppOrientationAllowed(service.foregroundApp, true)) {
                    if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                    }
                    if (service.overlayView.getVisibility() != View.VISIBLE) {
                        service.overlayView.setVisibility(View.VISIBLE);
                    }
                } else if (RotationManager.isAppOrientationAllowed(service.foregroundApp, false)) {
                    if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                    }
                    if (service.overlayView.getVisibility() != View.VISIBLE) {
                        service.overlayView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Inverse mode: portrait only gives REVERSE_PORTRAIT and landscape only gives
                // REVERSE_LANDSCAPE. Both flags give FULL_SENSOR.
                if (RotationManager.isAppOrientationAllowed(service.foregroundApp, true) && RotationManager.isAppOrientationAllowed(service.foregroundApp, false)) {
                    // Both flags in inverse mode give FULL_SENSOR, and auto-rotate is left as it
                    // is.
                    if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                        service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                        service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                    }
                    if (service.overlayView.getVisibility() != View.VISIBLE) {
                        service.overlayView.setVisibility(View.VISIBLE);
                    }
                } else if (RotationManager.isAppOrientationAllowed(service.foregroundApp, true)) {
                    // Only the reverse-portrait case turns auto-rotate on before setting the
                    // orientation.
                    Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                        service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                    }
                    if (service.overlayView.getVisibility() != View.VISIBLE) {
                        service.overlayView.setVisibility(View.VISIBLE);
                    }
                } else if (RotationManager.isAppOrientationAllowed(service.foregroundApp, false)) {
                    if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                    }
                    if (service.overlayView.getVisibility() != View.VISIBLE) {
                        service.overlayView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Code 2 follows the global state. Each value is tested separately, and values other than
        // 0, 1, 2, 3, 4, 7 and 8 match nothing, leaving the overlay unchanged.
        if (state[0] == 2) {
            // State 0 sets SENSOR, hides the overlay and turns auto-rotate on.
            if (RotationManager.getGlobalState() == 0) {
                if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                    service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                }
                if (service.overlayView.getVisibility() != View.GONE) {
                    service.overlayView.setVisibility(View.GONE);
                }
                Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
            // State 1 sets NOSENSOR, hides the overlay and turns auto-rotate off.
            if (RotationManager.getGlobalState() == 1) {
                if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
                    service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                }
                if (service.overlayView.getVisibility() != View.GONE) {
                    service.overlayView.setVisibility(View.GONE);
                }
                Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            }
            // State 4 shows the overlay with FULL_SENSOR and leaves auto-rotate as it is.
            if (RotationManager.getGlobalState() == 4) {
                if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                    service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                }
                if (service.overlayView.getVisibility() != View.VISIBLE) {
                    service.overlayView.setVisibility(View.VISIBLE);
                }
            }
            // State 2 forces PORTRAIT through the visible overlay.
            if (RotationManager.getGlobalState() == 2) {
                if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                }
                if (service.overlayView.getVisibility() != View.VISIBLE) {
                    service.overlayView.setVisibility(View.VISIBLE);
                }
            }
            // State 3 forces LANDSCAPE through the visible overlay.
            if (RotationManager.getGlobalState() == 3) {
                if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                }
                if (service.overlayView.getVisibility() != View.VISIBLE) {
                    service.overlayView.setVisibility(View.VISIBLE);
                }
            }

            // State 7 turns auto-rotate on and forces REVERSE_PORTRAIT, matching the per-app
            // inverse portrait case.
            if (RotationManager.getGlobalState() == 7) {
                Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                }
                if (service.overlayView.getVisibility() != View.VISIBLE) {
                    service.overlayView.setVisibility(View.VISIBLE);
                }
            }

            // State 8 forces REVERSE_LANDSCAPE without touching auto-rotate.
            if (RotationManager.getGlobalState() == 8) {
                if (service.overlayParams.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    service.overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
                }
                if (service.overlayView.getVisibility() != View.VISIBLE) {
                    service.overlayView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
