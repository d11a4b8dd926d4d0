/*
 * Starts the app's messaging service with intents shaped like push messages and reads what the
 * notification manager holds. A data-only message posts nothing, while two messages with a body
 * leave one notification that carries the later text, is titled with the app's name and opens
 * MainActivity when tapped.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.MyAndroidFirebaseMsgService;

public class PushTest extends AppTest {

    /**
     * Builds and starts the service once per message; startCommand(0, 1) passes no flags and start
     * id 1.
     */
    private static void push(String body) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", body);
        Robolectric.buildService(MyAndroidFirebaseMsgService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void messageBecomesOneNotificationThatOpensTheApp() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A data-only message has no notification part and shows none.
        Robolectric.buildService(MyAndroidFirebaseMsgService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("jadwal", "natal")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        push("Ibadah Natal pukul 18.00");
        push("Ibadah Natal dimajukan pukul 17.00");

        // Two pushes leave one notification holding the later text, so the second message replaces
        // the first instead of adding another.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Gereja Contoh", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ibadah Natal dimajukan pukul 17.00", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }
}
