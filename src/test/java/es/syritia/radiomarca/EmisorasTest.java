/*
 * Robolectric tests of the station list against the local test server. They cover the rows' names
 * and icons, the seven built-in stations when the server has none or can't be reached, playing a
 * tapped station, and the favourite star that chooses what plays at start.
 */
package es.syritia.radiomarca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.util.DataSource;

import radioserver.RadioServer;

public class EmisorasTest extends RadioMarcaTest {

    /**
     * The stream address that the row at position 1 is expected to play.
     */
    static final String BARCELONA = "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/"
            + "0_8i9p0yhe/format/applehttp/protocol/http/a.m3u8";

    @Rule
    public TemporaryFolder datos = new TemporaryFolder();

    /**
     * The child index equals the adapter position only while the list has not scrolled.
     */
    View fila(int position) {
        return lista(R.id.emisorasListView).getChildAt(position);
    }

    int imagen(View fila, int id) {
        // Reads back which drawable resource the image was created from, so icons can be compared
        // by id.
        return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheServersStationsWithIconAndStar() {
        start();
        assertEquals("Radio Marca Madrid",
                ((TextView) fila(2).findViewById(R.id.TextViewEmisorasList)).getText());
        assertEquals(R.drawable.ic_emisora_2, imagen(fila(2), R.id.ImageEmisorasList));
        // At start the first row is the favourite, with the filled star, and the others show the
        // empty one.
        assertEquals(R.drawable.ic_action_favorite_ok, imagen(fila(0), R.id.ImageEmisorasFavList));
        assertEquals(R.drawable.ic_action_favorite, imagen(fila(2), R.id.ImageEmisorasFavList));
    }

    @Test
    public void aServerWithoutStationsGivesTheSevenBuiltIn() throws Exception {
        datos.newFile("emisoras.txt");
        // An empty emisoras.txt in a temporary folder, served from any free port, gives a server
        // with no stations; the property points the app at it, and the finally block stops the
        // server whatever start does.
        HttpServer vacio = RadioServer.start(0, datos.getRoot().toPath());
        System.setProperty("radiomarca.server", RadioServer.base(vacio));
        try {
            start();
        } finally {
            vacio.stop(0);
        }
        ListView list = lista(R.id.emisorasListView);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Radio Marca Valencia", ((Map<?, ?>) list.getAdapter().getItem(6)).get("nombre"));
    }

    @Test
    public void anUnreachableServerGivesTheSevenBuiltIn() throws Exception {
        HttpServer cerrado = RadioServer.start(0, datos.getRoot().toPath());
        // Stopping the server at once leaves an address that refuses connections, so the app's
        // request fails.
        cerrado.stop(0);
        System.setProperty("radiomarca.server", RadioServer.base(cerrado));
        start();
        assertEquals(7, lista(R.id.emisorasListView).getAdapter().getCount());
    }

    @Test
    public void aTapPlaysTheRowsStationAndPausePlayWork() {
        start();
        ListView list = lista(R.id.emisorasListView);
        list.performItemClick(fila(1), 1, 1);
        // The progress bar shows while the stream prepares, and the pause button replaces it once
        // it plays.
        assertTrue(visible(R.id.ac_progressBar));
        esperar(() -> visible(R.id.ac_botonpause));
        assertEquals(DataSource.toDataSource(BARCELONA), fuente());

        pausarYReanudar(R.id.ac_botonpause, R.id.ac_botonplay);
    }

    @Test
    public void theStarStoresTheFavouriteForTheNextStart() {
        start();
        fila(1).findViewById(R.id.ImageEmisorasFavList).performClick();
        esperar(() -> visible(R.id.ac_botonpause));
        assertEquals(DataSource.toDataSource(BARCELONA), fuente());
        assertEquals(R.drawable.ic_action_favorite_ok, imagen(fila(1), R.id.ImageEmisorasFavList));
        assertEquals(R.drawable.ic_action_favorite, imagen(fila(0), R.id.ImageEmisorasFavList));

        // The activity is taken through to destroy, so the next start builds a fresh one that has
        // to read the stored favourite.
        controller.pause().stop().destroy();
        start();
        assertEquals(DataSource.toDataSource(BARCELONA), fuente());
        assertEquals(R.drawable.ic_action_favorite_ok, imagen(fila(1), R.id.ImageEmisorasFavList));
    }
}
