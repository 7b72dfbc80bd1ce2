/*
 * Downloads a minimum valid version code on a background thread and compares it on the UI thread
 * with the installed versionCode. A fetched code is cached with ObjectStorage under "validCode".
 * If the fetch fails, the result is 0 and onPostExecute falls back to the cached value. When the
 * installed version is lower, it calls AppDialogs.showLicenseError. The raw AsyncTask type passes
 * parameters and results as Object, so they are cast.
 */
package gr.teltezo.rotationmanager.Utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

final class VersionCheckTask extends AsyncTask {
    final Activity activity;

    VersionCheckTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Expects the first line of the response to be an integer. Any exception, such as a network
     * error, an empty body giving a null line, or a non-numeric value, makes the result 0, which
     * onPostExecute treats as a failed fetch.
     */
    private Integer fetchValidVersionCode() {
        int validVersionCode;
        try {
            URL validVersionDropBox = new URL("https://updates.example/rotation_manager_verification_versionCode?dl=1");
            BufferedReader br = new BufferedReader(new InputStreamReader(validVersionDropBox.openStream()));
            validVersionCode = Integer.parseInt(br.readLine());
            br.close();
            // Cached only after a successful parse, so a failed fetch keeps the last good value.
            ObjectStorage.saveObject(activity.getApplicationContext(), "validCode", validVersionCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            validVersionCode = 0;
        }
        return validVersionCode;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchValidVersionCode();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is always an Integer, because doInBackground returns the boxed value from
        // fetchValidVersionCode.
        int validVersionCode = (Integer) result;
        super.onPostExecute((Integer) result);
        try {
            int currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            new StringBuilder("validVersionCode: ").append(validVersionCode);
            String logTag = AppDialogs.tag;
            //Fall back to the last stored code when the download failed
            if (validVersionCode == 0) {
                // On a failed download the cached code is used. If loading or casting it throws,
                // the catch below skips the check.
                validVersionCode = ((Integer) ObjectStorage.loadObject(activity.getApplicationContext(), "validCode")).intValue();
            }
            // Example: installed 12 and valid 15 shows the license error; installed 12 and valid
            // 12 returns quietly.
            if (currentVersion >= validVersionCode) {
                return;
            }
            AppDialogs.showLicenseError(activity);
        } catch (Exception ex) {
            // Any failure here, including the package lookup, prints the trace and shows no
            // dialog.
            ex.printStackTrace();
        }
    }
}
