/*
 * Turns an incoming push message into one system notification, or none, whose tap target depends
 * on the message's report type and, for one type, on whether the device is a tablet.
 * onMessageReceived first makes sure the channel exists and reads four optional data keys, which
 * default to empty strings. It then picks an Intent for the target screen, and only if one was
 * chosen builds the notification with a back stack rooted at the report screen.
 */
package com.dorrolio.economics.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrolio.economics.R;
import com.dorrolio.economics.report.PdfReportActivity;
import com.dorrolio.economics.report.ReportActivity;

import dk.taltaren.controllers.NScreenParameters;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows a notification for incoming report push messages
 */
public class FirebaseMessageServiceManager extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationManager notificationManager;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before anything is posted, so the channel id set on the builder
        // below refers to an existing channel on Android O and later.
        createNotificationChannel(notificationManager);

        // Missing keys leave these empty, so the equals checks below never see null. A message
        // without report_type falls through to the last branch and opens ReportActivity with
        // whatever report id was sent, possibly empty.
        String reportId = "";
        String reportType = "";
        String reportUrlLink = "";
        String reportPdfLink = "";
        Intent notificationIntent = null;

        if (remoteMessage.getData().get("report_id") != null) {
            reportId = remoteMessage.getData().get("report_id");
        }
        if (remoteMessage.getData().get("report_type") != null) {
            reportType = remoteMessage.getData().get("report_type");
        }
        if (remoteMessage.getData().get("report_url_link") != null) {
            reportUrlLink = remoteMessage.getData().get("report_url_link");
        }
        if (remoteMessage.getData().get("report_pdf_link") != null) {
            reportPdfLink = remoteMessage.getData().get("report_pdf_link");
        }

        if (reportType.equals("link")) {
            // link reports get no notification
            return;
        } else if (reportType.equals("pdf")) {
            notificationIntent = new Intent(getApplicationContext(), PdfReportActivity.class);
            notificationIntent.putExtra("BUNDLE_REPORT_ID", reportId);
            notificationIntent.putExtra("BUNDLE_PDF_URL", reportPdfLink);
        } else if (reportType.equals("report type 1")) {
            // check if user is running on phone or tablet
            if (NScreenParameters.isTablet(getApplicationContext())) {
                notificationIntent = new Intent(getApplicationContext(), ReportActivity.class);
                notificationIntent.putExtra("BUNDLE_REPORT_ID", reportId);
            } else {
                // this is for phone - only open the pdf activity if reportPdfLink exists, otherwise show no notification
                if (reportPdfLink != null && StringUtils.isNotBlank(reportPdfLink)) {
                    notificationIntent = new Intent(getApplicationContext(), PdfReportActivity.class);
                    notificationIntent.putExtra("BUNDLE_REPORT_ID", reportId);
                    notificationIntent.putExtra("BUNDLE_PDF_URL", reportPdfLink);
                }
            }
        } else {
            // Any type not matched above, including an empty one, opens the report screen.
            notificationIntent = new Intent(getApplicationContext(), ReportActivity.class);
            notificationIntent.putExtra("BUNDLE_REPORT_ID", reportId);
        }

        if (notificationIntent != null) {
            // Title and body come from the message's notification payload, not its data map. The
            // pattern waits 0 ms, vibrates 500 ms, pauses 200 ms and vibrates 200 ms. Auto-cancel
            // removes the notification once it is tapped.
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setVibrate(new long[]{0, 500, 200, 200})
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("IATAnotifChannel");
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            // Places the parent activities declared for ReportActivity under the target Intent, so
            // Back from the opened screen steps through them.
            stackBuilder.addParentStack(ReportActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // With the fixed request code 0 and FLAG_UPDATE_CURRENT, a newer message reuses this
            // pending intent and overwrites its extras with its own report id and PDF link.
            PendingIntent pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.notification_transparent);
            } else {
                builder.setSmallIcon(R.drawable.notification);
            }
            // Every notification uses this one id, so a new report replaces the one on screen
            // instead of stacking beside it.
            int notificationId = 3224965;
            notificationManager.notify(notificationId, builder.build());
        }
    }

    private void createNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("IATAnotifChannel", "IATA", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
