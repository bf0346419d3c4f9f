/*
 * Two Robolectric checks, each launching the activity through start() and asserting on the result:
 * one checks the default launch (title, list sizes, ad view, player controls and the default
 * favourite stream), the other removes all network info first and expects the no-connection toast.
 * Network setup must come before start(), since the launch is what reacts to it.
 */
package es.syritia.radiomarca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class StartTest extends RadioMarcaTest {

    @Test
    public void startShowsTheStationsAndPlaysTheDefaultFavourite() {
        start();
        assertEquals("Radio Marca No Oficial",
                ((TextView) activity.getSupportActionBar().getCustomView()).getText());
        assertEquals(4, lista(R.id.emisorasListView).getAdapter().getCount());
        assertEquals(5, lista(R.id.list_slidermenu).getAdapter().getCount());
        // Confirms the layout inflates the AdView class on the classpath.
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(visible(R.id.ac_botonpause));
        assertFalse(visible(R.id.ac_progressBar));
        assertEquals(DataSource.toDataSource("http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/"
                + "0_71mmohqp/format/applehttp/protocol/http/a.m3u8"), fuente());
    }

    @Test
    public void withoutNetworkTheToastShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi info are set to null, so neither type reports a connection when
        // start() runs.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        start();
        // showedToast matches the whole text exactly, so this string must stay character for
        // character the same as the app's.
        assertTrue(ShadowToast.showedToast(
                "La aplicación no funcionará sin conexión a internet. Debeía activar wifi o 3G"));
    }
}
