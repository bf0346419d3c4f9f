/*
 * Brings up the activity through start(), then reads what it shows: the station list with the
 * favourite position from SharedPreferencesRadio marked by "*", whether that favourite is what is
 * playing, and whether the pause button and progress bar are visible. Last, it renders the
 * window's decor view into a bitmap and writes it out as PNG. Every read comes after start(), in
 * that order.
 */
package es.syritia.radiomarca;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

/**
 * The README's start: launches RadioMarcaActivity under Robolectric against the server replacement,
 * prints what the screen shows and saves a picture of it as target/pantalla.png. Not one of the
 * tests: run it with -Dtest=StartRadioMarca.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRadioMarca extends RadioMarcaTest {

    @Test
    public void arrancar() throws IOException {
        start();
        ListView emisoras = lista(R.id.emisorasListView);
        SharedPreferencesRadio preferencias = new SharedPreferencesRadio(activity);
        int favorita = preferencias.getPosEmisoraFavorita();
        // Each adapter item is cast to a Map and its "nombre" entry printed; a favourite position
        // outside 0..count-1 leaves every row unmarked.
        for (int i = 0; i < emisoras.getAdapter().getCount(); i++) {
            System.out.println((i == favorita ? "* " : "  ")
                    + ((Map<?, ?>) emisoras.getAdapter().getItem(i)).get("nombre"));
        }
        String url = preferencias.getUrlEmisoraFavorita();
        // "(sonando)" needs both the player's source to equal the favourite URL as a DataSource
        // and the service to report started; if either fails it prints "(parada)".
        System.out.println("Favorita: " + url + (fuente().equals(DataSource.toDataSource(url))
                && service.isStarted() ? " (sonando)" : " (parada)"));
        System.out.println("Botón de pausa visible: " + visible(R.id.ac_botonpause)
                + ", cargando: " + visible(R.id.ac_progressBar));

        View pantalla = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be
        // measured and laid out at this point.
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode; Robolectric's
        // legacy mode does not render views.
        pantalla.draw(new Canvas(bitmap));
        // The path is relative to the working directory and fails with FileNotFoundException if
        // target/ is missing; the PNG quality of 100 is ignored because PNG is lossless.
        try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagen de la pantalla: target/pantalla.png");
    }
}
