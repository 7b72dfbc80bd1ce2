/*
 * Builds the control notification for the current foreground app. A builder sets the texts,
 * minimum priority and a tap action that opens MainActivity, then a custom RemoteViews layout
 * replaces the content view. The layout shows the app's icon, portrait and landscape toggle
 * images, and a per-app inverse marker, all taken from RotationManager's per-app settings, plus an
 * image for the global state. Each control sends its own broadcast action, so clicks are handled
 * by a receiver elsewhere, and the notification must be rebuilt to show a new state.
 */
package gr.teltezo.rotationmanager.Utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.MainActivity;
import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;

public final class NotificationHelper {

    /**
     * Holds the notification from the latest build; every call replaces it.
     */
    private static Notification notification;

    public static Notification buildNotification(Context context) {
        Bitmap appIcon = loadAppIcon(context).getBitmap();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.nothing);
        builder.setTicker(context.getResources().getString(R.string.notification_text));
        builder.setContentTitle(context.getResources().getString(R.string.notification_title));
        builder.setContentText(context.getResources().getString(R.string.notification_context_text));
        builder.setWhen(0);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild reuse and update the same
        // PendingIntent instead of adding another.
        builder.setContentIntent(PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT));

        notification = builder.build();

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewBitmap(R.id.image, appIcon);

        // Configure the buttons
        if (RotationManager.isAppOrientationAllowed(OrientationService.getForegroundApp(), true)) {
            contentView.setImageViewResource(R.id.forced_port, R.drawable.port_on);
        } else {
            contentView.setImageViewResource(R.id.forced_port, R.drawable.port_off);
        }
        if (RotationManager.isAppOrientationAllowed(OrientationService.getForegroundApp(), false)) {
            contentView.setImageViewResource(R.id.forced_land, R.drawable.land_on);
        } else {
            contentView.setImageViewResource(R.id.forced_land, R.drawable.land_off);
        }
        if (RotationManager.isInversePerApp(OrientationService.getForegroundApp())) {
            contentView.setImageViewResource(R.id.notif_per_app_inverse, R.color.pressed_red);
        } else {
            contentView.setImageViewResource(R.id.notif_per_app_inverse, android.R.color.darker_gray);
        }

        // Only states 0–4, 7 and 8 have their own image. Any other value, for example 5 or 6,
        // falls back to the same auto-rotate-on image as state 0.
        int globalState = RotationManager.getGlobalState();

        switch (globalState) {
            case 0:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.notification_auto_rotate_on);
                break;
            case 1:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.notification_auto_rotate_off);
                break;
            case 2:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.notification_forced_portrait);
                break;
            case 3:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.notification_forced_landscape);
                break;
            case 4:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.notification_forced_auto);
                break;
            case 7:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.inverse_notification_forced_portrait);
                break;
            case 8:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.inverse_notification_forced_landscape);
                break;
            default:
                contentView.setImageViewResource(R.id.global_notification, R.drawable.notification_auto_rotate_on);
                break;
        }

        // All four broadcasts share request code 0 and flags 0, but each has a different action,
        // so each gets its own PendingIntent.
        contentView.setOnClickPendingIntent(R.id.forced_port, PendingIntent.getBroadcast(context, 0, new Intent("gr.teltezo.PORTRAIT_BUTTON"), 0));
        contentView.setOnClickPendingIntent(R.id.forced_land, PendingIntent.getBroadcast(context, 0, new Intent("gr.teltezo.LANDSCAPE_BUTTON"), 0));
        // Global Button
        contentView.setOnClickPendingIntent(R.id.global_notification,
                PendingIntent.getBroadcast(context, 0, new Intent("gr.teltezo.GLOBAL_BUTTON"), 0));
        // Inverse Button
        contentView.setOnClickPendingIntent(R.id.notif_per_app_inverse,
                PendingIntent.getBroadcast(context, 0, new Intent("gr.teltezo.PERAPP_INVERSE_BUTTON"), 0));
        // Assigned after build(), so this custom layout replaces the standard content view the
        // builder produced.
        notification.contentView = contentView;
        return notification;
    }

    /**
     * The special value "**LOCKED**" gets the lock icon. Otherwise the package manager supplies
     * the app's icon. Any failure falls back to the launcher icon, including an unknown package or
     * an icon that is not a BitmapDrawable and fails the cast.
     */
    private static BitmapDrawable loadAppIcon(Context context) {
        BitmapDrawable foregroundAppIcon;
        String foregroundApp = OrientationService.getForegroundApp();
        if (foregroundApp.equals("**LOCKED**")) {
            foregroundAppIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_lock);
        } else {
            try {
                foregroundAppIcon = (BitmapDrawable) context.getPackageManager().getApplicationIcon(foregroundApp);
            } catch (Exception exception) {
                foregroundAppIcon = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher);
                exception.printStackTrace();
            }
        }
        return foregroundAppIcon;
    }
}
