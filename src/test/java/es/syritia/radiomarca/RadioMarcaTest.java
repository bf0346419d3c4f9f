/*
 * Base class for the app's Robolectric tests. Before each test it points the app at a local HTTP
 * server, and start launches the activity and waits out its startup downloads. esperar and avanzar
 * drive the main looper's clock, and the other helpers read views, the bound service and the last
 * player's shadow.
 */
package es.syritia.radiomarca;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import es.syritia.radiomarca.player.PlayerService;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import radioserver.RadioServer;

/**
 * Starts RadioMarcaActivity against the server replacement of stubs/server, doing the host's part:
 * binding PlayerService as Android does and giving each stream a duration.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioMarcaTest {

    static final int DURACION = 30 * 60 * 1000;
    static HttpServer server;

    ActivityController<RadioMarcaActivity> controller;
    RadioMarcaActivity activity;
    PlayerService service;
    ShadowMediaPlayer reproductor;

    @Before
    public void host() throws Exception {
        // The server is static and started once, on a free port, then shared by every test in the
        // run.
        if (server == null) {
            server = RadioServer.start(0, Paths.get("stubs/server/data"));
        }
        System.setProperty("radiomarca.server", RadioServer.base(server));
        // Every data source reports DURACION as its length and a preparation delay of 0, so
        // onPrepared follows prepareAsync without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURACION, 0));
        // reproductor always holds the shadow of the latest MediaPlayer created, so fuente reads
        // the last stream given.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> reproductor = shadow);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PlayerService.class);
        // bindService for PlayerService then connects to this instance's binder, so the tests read
        // the same service that the activity drives.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    /** Launches the activity and waits for the station list and the favourite playing. */
    RadioMarcaActivity start() {
        controller = Robolectric.buildActivity(RadioMarcaActivity.class).setup();
        activity = controller.get();
        // The favourite station starts playing on launch, so a started service marks the end of
        // startup.
        esperar(() -> lista(R.id.emisorasListView).getVisibility() == View.VISIBLE && service.isStarted());
        return activity;
    }

    /** The stream that the last player was given. */
    DataSource fuente() {
        return reproductor.getDataSource();
    }

    ListView lista(int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Presses pause, then play, checking the player and which button shows after each. */
    void pausarYReanudar(int pausa, int play) {
        activity.findViewById(pausa).performClick();
        assertTrue(service.isPaused() && visible(play));
        activity.findViewById(play).performClick();
        assertTrue(service.isStarted() && visible(pausa));
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Runs the main looper while background tasks (the downloads) finish, then lets one more frame
     * lay the screen out.
     */
    static void esperar(BooleanSupplier condicion) {
        // At most 1000 rounds, each with 10 ms of looper time and 10 ms of real sleep; the sleep
        // gives background threads wall-clock time to reach the server. If the condition is still
        // false after that, the assertion below fails.
        for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++) {
            avanzar(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condicion.getAsBoolean());
        avanzar(20);
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void avanzar(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
