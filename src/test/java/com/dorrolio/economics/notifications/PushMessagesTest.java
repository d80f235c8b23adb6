/*
 * Drives the app's Firebase messaging service with hand-built remote messages and inspects the
 * notification it posts. The checks cover its title and text, the back stack its pending intent
 * starts, and which report screen sits on top. The screen chosen depends on the report type, the
 * PDF link and the device width, and some combinations post nothing. Other tests check that the
 * manifest routes both Firebase actions to the app's services, and that a token refresh saves the
 * current token to the default preferences.
 */
package com.dorrolio.economics.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dorrolio.economics.App;
import com.dorrolio.economics.AppTestCase;
import com.dorrolio.economics.R;
import com.dorrolio.economics.navdrawer.NavDrawerActivity;
import com.dorrolio.economics.report.PdfReportActivity;
import com.dorrolio.economics.report.ReportActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Push messages become notifications that open the report; a refreshed token is stored. */
public class PushMessagesTest extends AppTestCase {
    private static final String PDF = "http://127.0.0.1/files/outlook-december.pdf";

    /** The screen the posted notification opens (null when none is posted), checking its texts and stack. */
    private static Intent opened(String reportType, String pdfLink) {
        // A new service is used per call, and every notification is cancelled first, so a null
        // lookup means this message posted none rather than an earlier one lingering.
        FirebaseMessageServiceManager service = Robolectric.buildService(FirebaseMessageServiceManager.class).create().get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        manager.cancelAll();
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New report");
        bundle.putString("gcm.n.body", "Outlook for December");
        bundle.putString("report_id", "report_103");
        bundle.putString("report_type", reportType);
        // Left out when null, to cover a report that names no PDF.
        if (pdfLink != null) {
            bundle.putString("report_pdf_link", pdfLink);
        }

        service.onMessageReceived(new RemoteMessage(bundle));

        // Looked up by the fixed id the service posts under; null ends the check early.
        Notification notification = shadowOf(manager).getNotification(3224965);
        if (notification == null) {
            return null;
        }
        assertEquals("New report", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Outlook for December", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent starts a stack: the nav drawer sits at the bottom so back leads home,
        // and the last intent is the report screen itself.
        List<Intent> stack = Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
        assertEquals(NavDrawerActivity.class.getName(), stack.get(0).getComponent().getClassName());
        Intent screen = stack.get(stack.size() - 1);
        assertEquals("report_103", screen.getStringExtra("BUNDLE_REPORT_ID"));
        return screen;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void messagesOpenTheScreenOfTheirReportType() {
        // Traced cases: type pdf with a link opens the PDF screen and passes the link on; type 2
        // opens the full report; type 1 with a link opens the PDF on a phone; type 1 without a
        // link, and type link, post nothing.
        Intent pdf = opened("pdf", PDF);
        assertEquals(PdfReportActivity.class.getName(), screen(pdf));
        assertEquals(PDF, pdf.getStringExtra("BUNDLE_PDF_URL"));
        assertEquals(ReportActivity.class.getName(), screen(opened("report type 2", null)));
        assertEquals(PdfReportActivity.class.getName(), screen(opened("report type 1", PDF)));
        assertNull(opened("report type 1", null));
        assertNull(opened("link", PDF));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void reportType1OpensTheReportOnATablet() {
        // With the wide qualifier above, the same type 1 message opens the full report instead of
        // its PDF.
        assertEquals(ReportActivity.class.getName(), screen(opened("report type 1", PDF)));
    }

    @Test
    public void bothServicesAreRegisteredForTheirActions() {
        assertEquals(FirebaseMessageServiceManager.class.getName(), service("com.google.firebase.MESSAGING_EVENT"));
        assertEquals(FirebaseMessageService.class.getName(), service("com.google.firebase.INSTANCE_ID_EVENT"));
    }

    private static String service(String action) {
        // Limiting the lookup to the app's package means only the app's own services can match;
        // with no match, resolveService gives null and the test fails on serviceInfo.
        Intent intent = new Intent(action).setPackage(App.getInstance().getPackageName());
        return App.getInstance().getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    @Test
    public void refreshedTokenIsStored() throws Exception {
        // The token Firebase's instance id holds for the app's sender once a registration has finished
        // (its token store is a private static that outlives the test's application).
        FirebaseInstanceId.getInstance();
        // The store is a private static, so it is read with a null target after getInstance has
        // created it.
        Field field = FirebaseInstanceId.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        // saveToken is found by its five string parameters and called reflectively to plant
        // token-7 under the app's sender id and the * scope.
        Method save = store.getClass().getMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        save.invoke(store, "", App.getInstance().getString(R.string.gcm_defaultSenderId), "*", "token-7", "41");

        // The refresh callback must read the planted token and write it to the default preferences
        // under firebaseToken.
        Robolectric.buildService(FirebaseMessageService.class).create().get().onTokenRefresh();

        assertEquals("token-7", PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("firebaseToken", null));
    }
}
