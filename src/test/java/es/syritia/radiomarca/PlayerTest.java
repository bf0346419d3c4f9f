/*
 * Robolectric tests of how the activity reacts to phone calls and to losing its PlayerService
 * binding.
 */
package es.syritia.radiomarca;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.telephony.TelephonyManager;

import es.syritia.radiomarca.player.PlayerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends RadioMarcaTest {

    @Test
    public void aCallPausesAndItsEndResumes() {
        start();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Each call state set through the shadow is reported to the app: ringing or off-hook
        // pauses the stream, idle resumes it, and the buttons follow.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(service.isPaused() && visible(R.id.ac_botonplay));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isStarted() && visible(R.id.ac_botonpause));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(service.isPaused() && visible(R.id.ac_botonplay));
    }

    @Test
    public void losingTheServiceShowsTheToast() {
        start();
        // The first bound connection is the activity's binding to PlayerService; its
        // onServiceDisconnected is called here the way the system would call it when the service
        // dies.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication())
                .getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(activity, PlayerService.class));
        assertTrue(ShadowToast.showedToast("Servicio MediaPlayer desconectado"));
    }
}
