/*
 * Robolectric tests of the drawer menu and the activity's exit paths. They cover the sleep timer's
 * countdown, cancel and switch-off, the rate and share entries, the back-button dialog, and the
 * notification posted when the app goes to the background. Drawer rows are reached by child index:
 * 2 rates, 3 shares and 4 is sleep.
 */
package es.syritia.radiomarca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import es.syritia.radiomarca.player.PlayerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends RadioMarcaTest {

    Switch sleep() {
        // Row 4 of the drawer is the sleep row, the one that shows its switch.
        return (Switch) lista(R.id.list_slidermenu).getChildAt(4).findViewById(R.id.switchSleep);
    }

    /** Switches sleep on and answers the minutes dialog with the button given. */
    void sleep(int minutos, int boton) {
        // The click toggles the switch, which calls openSleepDialog through DrawerMenuListAdapter
        // when it turns on.
        sleep().performClick();
        avanzar(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.minutosSleep);
        // The picker's value is an index into its displayed strings, so 15 is looked up as the
        // text "15".
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(String.valueOf(minutos)));
        dialog.getButton(boton).performClick();
        avanzar(10);
    }

    TextView etiqueta() {
        return (TextView) activity.findViewById(R.id.ac_textviewSleep);
    }

    NotificationManager notificaciones() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    String texto(Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void sleepCountsDownAndClosesTheApp() {
        start();
        sleep(15, DialogInterface.BUTTON_POSITIVE);
        // The label shows the minutes left: 15' at once and 1' after 14 minutes. When the
        // fifteenth minute ends the activity finishes and posts notification 1.
        assertEquals("15'", etiqueta().getText());
        avanzar(14 * 60 * 1000);
        assertEquals("1'", etiqueta().getText());
        assertFalse(activity.isFinishing());
        avanzar(60 * 1000);
        assertTrue(activity.isFinishing());
        assertEquals("Sleep: Apagado automático", texto(shadowOf(notificaciones()).getNotification(1)));
    }

    @Test
    public void cancelOrSwitchingOffStopsTheTimer() {
        start();
        // Cancel leaves the timer off, hides the label and unticks the switch again.
        sleep(30, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(visible(R.id.ac_textviewSleep));
        assertFalse(sleep().isChecked());

        sleep(30, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sleep().isChecked() && visible(R.id.ac_textviewSleep));
        // A second click turns the switch off, which calls sleepDisabled; 30 minutes later the
        // activity is still open, so the timer was cancelled.
        sleep().performClick();
        assertFalse(visible(R.id.ac_textviewSleep));
        avanzar(30 * 60 * 1000);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateAndShareOpenTheStoreAndAChooser() {
        start();
        ListView menu = lista(R.id.list_slidermenu);
        // Row 2 sends a view intent to the app's store page; row 3 sends a chooser that wraps a
        // send intent whose text is that same address.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        Intent valorar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, valorar.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=es.syritia.radiomarca",
                valorar.getDataString());

        menu.performItemClick(menu.getChildAt(3), 3, 3);
        Intent elegir = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=es.syritia.radiomarca",
                enviar.getStringExtra(Intent.EXTRA_TEXT));
    }

    AlertDialog atras() {
        activity.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backAsksBeforeClosing() {
        start();
        // Pausing first posts the notification, so the last check shows that closing removes it.
        controller.pause();
        atras().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        avanzar(10);
        // Negative and neutral both dismiss the dialog and leave the activity running and the
        // stream playing.
        atras().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        avanzar(10);
        assertFalse(activity.isFinishing());
        assertTrue(service.isStarted());

        // Positive finishes the activity, stops the player and PlayerService, and clears every
        // notification.
        atras().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avanzar(10);
        assertTrue(activity.isFinishing());
        assertFalse(service.isStarted());
        assertEquals(PlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(notificaciones()).getAllNotifications().isEmpty());
    }

    @Test
    public void leavingTheAppPostsTheNotificationThatReopensIt() {
        start();
        controller.pause();
        // Notification 1 is posted on pause, and its content intent opens RadioMarcaActivity
        // again.
        Notification notification = shadowOf(notificaciones()).getNotification(1);
        assertEquals("Está escuchando Radio Marca No Oficial", texto(notification));
        assertEquals(RadioMarcaActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}
