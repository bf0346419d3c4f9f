/*
 * Robolectric tests of the podcast screens: opening the programs from the drawer and a program's
 * episodes, going back, playing an episode with its seek bar and position label, seeking by drag
 * and reaching the end. Programs and feeds come from the shared test server, whose first program
 * is Marcador with three episodes.
 */
package es.syritia.radiomarca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import es.syritia.radiomarca.podcast.PodcastPrograma;
import es.syritia.radiomarca.podcast.Programas;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import radioserver.RadioServer;

public class PodcastTest extends RadioMarcaTest {

    Fragment mostrado() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    boolean indicador() {
        // Reads the activity's private mDrawerToggle by reflection; the drawer indicator is off
        // while episodes show and back on in the program list.
        return ReflectionHelpers.<ActionBarDrawerToggle>getField(activity, "mDrawerToggle").isDrawerIndicatorEnabled();
    }

    /** Waits until the fragment that holds the list is shown and the list is filled. */
    ListView mostrada(int id) {
        // Both lists stay hidden until their loads finish, so visibility marks the end of the
        // download.
        esperar(() -> lista(id) != null && visible(id));
        return lista(id);
    }

    /** Opens the programs from the drawer and the first program's episodes. */
    ListView episodios() {
        start();
        ListView menu = lista(R.id.list_slidermenu);
        // Drawer row 1 opens Programas in frame_container.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        ListView programas = mostrada(R.id.programasListView);
        assertEquals("Marcador", ((TextView) programas.getChildAt(0)).getText());
        programas.performItemClick(programas.getChildAt(0), 0, 0);
        return mostrada(R.id.podcastListView);
    }

    /** Taps the first episode and waits for the podcast controls. */
    void reproducirPrimero() {
        ListView lista = episodios();
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        esperar(() -> visible(R.id.ac_botonpause_podcast));
    }

    @Test
    public void aProgramOpensItsEpisodesAndBackReturns() {
        ListView lista = episodios();
        assertTrue(mostrado() instanceof PodcastPrograma);
        assertFalse(indicador());
        // The progress view is gone once the feed has been handed to the client.
        assertFalse(visible(R.id.podcast_progress));
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Marcador 13/12/2026", ((TextView) lista.getChildAt(1)).getText());

        activity.onBackPressed();
        esperar(() -> mostrado() instanceof Programas);
        assertTrue(indicador());
        // Programas keeps its adapter, so the list shows again without a new download.
        assertTrue(visible(R.id.programasListView));
    }

    @Test
    public void anEpisodePlaysWithThePodcastControls() {
        reproducirPrimero();
        assertEquals(DataSource.toDataSource(RadioServer.base(server)
                + "/radiomarca/podcast/marcador-20261214.mp3"), fuente());
        // The seek bar counts seconds: a DURACION of 1,800,000 ms gives a maximum of 1800.
        assertEquals(DURACION / 1000, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
        assertTrue(visible(R.id.seekbar) && visible(R.id.ac_posicionActual));
        avanzar(5500);
        // 5500 ms of play shows as 5 whole seconds, against the 30-minute total.
        assertEquals("0:00:05/0:30:00", ((TextView) activity.findViewById(R.id.ac_posicionActual)).getText());

        pausarYReanudar(R.id.ac_botonpause_podcast, R.id.ac_botonplay_podcast);

        // A live station picked while the episode is paused leaves only the station's buttons.
        activity.findViewById(R.id.ac_botonpause_podcast).performClick();
        ListView menu = lista(R.id.list_slidermenu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ListView emisoras = mostrada(R.id.emisorasListView);
        emisoras.performItemClick(emisoras.getChildAt(1), 1, 1);
        esperar(() -> visible(R.id.ac_botonpause));
        assertFalse(visible(R.id.ac_botonplay_podcast) || visible(R.id.seekbar));
    }

    @Test
    public void aDragSeeksAndTheEndResets() {
        reproducirPrimero();
        SeekBar seekbar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Passing fromUser as true makes the activity seek to second 600, as a drag would.
        activity.onProgressChanged(seekbar, 600, true);
        // While the seek runs, only the podcast progress bar shows; the pause button returns once
        // onSeekComplete reaches the activity.
        assertTrue(visible(R.id.ac_progressBar_podcast));
        assertFalse(visible(R.id.ac_botonpause_podcast) || visible(R.id.ac_botonplay_podcast));
        esperar(() -> visible(R.id.ac_botonpause_podcast));
        assertFalse(visible(R.id.ac_progressBar_podcast));
        assertEquals(600, service.getCurrentPosition() / 1000);

        // Advancing by the full duration plays past the end, which shows play and resets the seek
        // bar to 0.
        avanzar(DURACION);
        assertTrue(visible(R.id.ac_botonplay_podcast));
        assertFalse(visible(R.id.ac_botonpause_podcast));
        assertEquals(0, seekbar.getProgress());
    }
}
