/*
 * Runs the main screen: a navigation drawer swaps between a station list and a program list, and
 * picking a station or a podcast episode drives a bound player service. onCreate binds the service
 * and builds the drawer. Only when a network connection is found does it also wire ads, the live
 * and podcast play/pause buttons, a call-state listener and the seek bar. The isPodcast flag, set
 * before each initializePlayer call, decides whether the service's success callback shows the live
 * controls or the podcast controls, which have a seek bar and a one-second position loop on
 * mHandler. The exit dialog and the sleep countdown both end in cerrarAplicacion, which stops the
 * player, stops and unbinds the service and finishes the activity.
 */
package es.syritia.radiomarca;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import es.syritia.radiomarca.emisoras.Emisoras;
import es.syritia.radiomarca.emisoras.IEmisorasClient;
import es.syritia.radiomarca.player.IPlayerServiceClient;
import es.syritia.radiomarca.player.PlayerService;
import es.syritia.radiomarca.podcast.IPodcastPrograma;
import es.syritia.radiomarca.podcast.IProgramasClient;
import es.syritia.radiomarca.podcast.PodcastAdapter;
import es.syritia.radiomarca.podcast.PodcastPrograma;
import es.syritia.radiomarca.podcast.Programas;
import es.syritia.radiomarca.podcast.RSSHandler;
import es.syritia.radiomarca.sleep.ISleepDialogFragment;
import es.syritia.radiomarca.sleep.SleepDialogFragment;
import es.syritia.radiomarca.slidingmenu.DrawerMenuItem;
import es.syritia.radiomarca.slidingmenu.DrawerMenuListAdapter;
import es.syritia.radiomarca.slidingmenu.IDrawerMenuListAdapter;

import java.util.ArrayList;

/**
 * Actividad principal. Punto de entrada de los servicios y fragmentos del
 * proyecto. Gestiona el sliding menú y recoge las acciones de los fragmentos
 * para llamar a los servicios y otros fragmentos en respuesta.
 */
public class RadioMarcaActivity extends ActionBarActivity implements
        IPlayerServiceClient, IEmisorasClient, IProgramasClient,
        IPodcastPrograma, SeekBar.OnSeekBarChangeListener, IDrawerMenuListAdapter,
        ISleepDialogFragment {

    /**
     * Chooses which control pair (live or podcast) the player callbacks and the call listener show
     * or hide; it is set just before each initializePlayer call.
     */
    boolean isPodcast = false;

    /**
     * Created only when onCreate finds a connection; displayInterstitial is reached only from this
     * ad's load listener.
     */
    private InterstitialAd interstitial;

    private SharedPreferencesRadio preferencias;

    /**
     * Favorite station URL read in onCreate; onServiceConnected passes it to initializePlayer, so
     * the favorite starts playing once the service is connected.
     */
    private String urlEmisora;
    /**
     * Assigned only in the connected branch of onCreate; within each pair, the click handlers keep
     * just one of play or pause visible at a time.
     */
    private Button playButton, pauseButton, playPodcastButton,
            pausePodcastButton;
    private LinearLayout mDrawerLeft;
    /**
     * Replaced with a new runnable on every sleepActivado call; sleepDisabled and cerrarAplicacion
     * remove whichever one is current.
     */
    private Runnable mRunnableSleep;

    /**
     * Becomes true when the user chooses to close or the sleep timer runs out; it stops onPause
     * from posting a notification and makes onInitializePlayerSuccess stop the player instead of
     * showing controls.
     */
    private Boolean salir = false;

    private String[] navMenuTitles;
    /**
     * The same two fragment instances are reused by displayView, onBackPressed and the home
     * button, so each replace shows the same object; onCreate registers this activity as their
     * client.
     */
    private Emisoras emisoras = new Emisoras();
    private Programas programas = new Programas();

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerMenuListAdapter adapterMenu;

    // nav drawer title
    private CharSequence mDrawerTitle;
    // used to store app title
    private CharSequence mTitle;

    /**
     * Null until onServiceConnected and again after cerrarAplicacion; the button, station and
     * podcast handlers call it without a null check, so they rely on the service being connected.
     */
    private PlayerService mediaPlayer = null;

    /**
     * True between onServiceConnected and cerrarAplicacion; onDestroy uses it to decide whether
     * the service still has to be stopped and unbound.
     */
    private boolean mBound = false;

    /** Set in onCreate only with a connection, and unregistered in onDestroy. */
    private PhoneStateListener phoneStateListener;

    @Override
    protected void onPause() {
        // Any pause that is not part of closing, such as pressing home or choosing "Salir sin
        // cerrar", posts an ongoing notification built from this activity's launch intent.
        if (!salir) {

            Notificacion notificacion = new Notificacion(
                    getApplicationContext(), getIntent(),
                    "Está escuchando Radio Marca No Oficial");
            notificacion.notificar();
            Log.i("RadioMarcaActivity", "En pausa");
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The fragment now in frame_container decides what back does: from a podcast detail it
        // returns to the program list; anywhere else it asks what to do.
        Fragment f = getSupportFragmentManager().findFragmentById(
                R.id.frame_container);
        if (f instanceof PodcastPrograma) {
            final FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            // onClickPrograma turned the drawer indicator off while the podcast detail is shown,
            // so it is restored here.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            ft.replace(R.id.frame_container, programas);
            ft.commit();
        } else {
            // Three choices: close the app completely, cancel, or leave the app running in the
            // background.
            AlertDialog.Builder continuar = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            continuar.setTitle("Seguro que quieres cerrar la aplicación");

            continuar.setPositiveButton("Cerrar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes the notification before closing, so nothing is left pointing
                            // at a finished activity.
                            Notificacion notificacion = new Notificacion(
                                    getApplicationContext(), getIntent(),
                                    "Está escuchando Cadena Ser No Oficial");
                            notificacion.cancelNotificar();
                            // salir is set before cerrarAplicacion so that the onPause caused by
                            // finish() posts no new notification.
                            salir = true;
                            cerrarAplicacion();
                        }
                    });

            continuar.setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            continuar.setNeutralButton("Salir sin cerrar",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Only sends the task to the background; the activity and the player
                            // service keep running, and the onPause that follows posts the
                            // notification.
                            moveTaskToBack(true);
                        }
                    });
            continuar.show();
        }
    }

    /* Checkea el estado de la conexión */
    public boolean hasConection() {
        // Returns true if either the mobile or the Wi-Fi network is connected or connecting;
        // otherwise it shows a long toast and returns false.
        boolean wifi = false;

        boolean mobile = false;
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Each network type is null-checked because a device may lack it.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        }

        // With both false, onCreate skips every setup step that is guarded by this check.
        if (!mobile && !wifi) {
            Toast.makeText(
                    this.getApplicationContext(),
                    "La aplicación no funcionará sin conexión a internet. "
                            + "Debeía activar wifi o 3G", Toast.LENGTH_LONG)
                    .show();
            return false;
        } else {
            return true;
        }

    }

    /*
     * (non-Javadoc) Re implementación del método onCreate.
     * 
     * @see android.support.v7.app.ActionBarActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before the content view is added, so this call comes
        // ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        // Binding is asynchronous: mediaPlayer stays null until onServiceConnected runs on the
        // main thread after onCreate returns, by which time urlEmisora below has been read.
        bindToService();
        // Setea el layout del fragmento principal
        setContentView(R.layout.main_fragment);

        // Asocia la toolbar del layout con el objeto manejador de la actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        // Recupera las preferencias del sistema
        preferencias = new SharedPreferencesRadio(getApplicationContext());
        urlEmisora = preferencias.getUrlEmisoraFavorita();

        // The stored favorite position is handed to the station fragment, while the stored URL
        // (urlEmisora) is what actually plays first.
        emisoras.setPos_favorita(preferencias.getPosEmisoraFavorita());
        emisoras.setEmisorasClient(this);
        programas.setProgramaClient(this);

        // Both titles start as the activity title; setTitle later changes only mTitle, which the
        // drawer restores when it closes.
        mTitle = mDrawerTitle = getTitle();

        // cargo nombre a los items del menu lateral deslizante
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        // cargo iconos a los items del menu lateral deslizante
        TypedArray navMenuIcons = getResources().obtainTypedArray(
                R.array.nav_drawer_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(
                R.color.actionbar_background));
        mDrawerLeft = (LinearLayout) findViewById(R.id.drawer_left);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        // Items are added in the order that displayView's switch expects: 0 stations, 1 programs,
        // 2 rate, 3 share, 4 sleep.
        ArrayList<DrawerMenuItem> navDrawerItems = new ArrayList<DrawerMenuItem>();

        // Agrego los items ${navMenuTitles} con iconos ${navMenuIcons}
        navDrawerItems.add(new DrawerMenuItem(navMenuTitles[0], navMenuIcons
                .getResourceId(0, -1))); // Directos
        navDrawerItems
                .add(new DrawerMenuItem(navMenuTitles[1], navMenuIcons
                        .getResourceId(1, -1))); // Programas
        navDrawerItems
                .add(new DrawerMenuItem(navMenuTitles[2], navMenuIcons
                        .getResourceId(2, -1))); // Valorar
        navDrawerItems
                .add(new DrawerMenuItem(navMenuTitles[3], navMenuIcons
                        .getResourceId(3, -1))); // compartir

        navDrawerItems.add(new DrawerMenuItem(navMenuTitles[4], navMenuIcons
                .getResourceId(4, -1), true, false)); // sleep

        // The icon resource ids have already been copied into the items, and a TypedArray must not
        // be read after it is recycled.
        navMenuIcons.recycle();

        // Taps on drawer rows go to displayView with the row index.
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        adapterMenu = new DrawerMenuListAdapter(getApplicationContext(),
                navDrawerItems);
        // Lets the adapter call back into this activity, for example to open the sleep dialog.
        adapterMenu.setClient(this);
        mDrawerList.setAdapter(adapterMenu);

        // The action bar shows the custom actionbar_layout view in place of its standard title and
        // home button.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);

        // Both description strings are app_name; the overridden callbacks swap the title and
        // rebuild the options menu each time the drawer opens or closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.app_name, R.string.app_name) {

            /** Llamado cuando el menú se cierra */
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();

            }

            /** Llamado cuando el menú se abre */
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        // Setea el actionbartoggle para el menu deslizante
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // On a fresh start the station list is shown; after recreation the fragment manager
        // restores whichever fragment was in frame_container.
        if (savedInstanceState == null) {
            // al abrir la aplicación muestro por defecto
            displayView(0);
        }

        // Ads, buttons, the call listener and the seek bar are wired only when hasConection
        // succeeds, so these fields stay null without a connection.
        if (this.hasConection()) {

            // Crea el adView de admob y lo añade al layout de
            // ${main_fragment.xml}
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.admobUnitIntersticial));
            AdRequest adRequestIntersticial = new AdRequest.Builder()
			    .build();
			    interstitial.loadAd(adRequestIntersticial);
			    // The listener shows the interstitial as soon as it finishes loading.
			    interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				    displayInterstitial();
				    super.onAdLoaded();
				}
			    });

            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                .build();
            mAdView.loadAd(adRequest);

            playButton = (Button) findViewById(R.id.ac_botonplay);
            pauseButton = (Button) findViewById(R.id.ac_botonpause);
            pausePodcastButton = (Button) findViewById(R.id.ac_botonpause_podcast);
            playPodcastButton = (Button) findViewById(R.id.ac_botonplay_podcast);

            // Live play resumes the prepared stream and swaps this button for pause.
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mediaPlayer.startMediaPlayer();
                    v.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            });

            // Besides resuming, restarts the one-second seek bar loop; removing it first keeps
            // repeated taps from running two loops at once.
            playPodcastButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mediaPlayer.startMediaPlayer();
                    v.setVisibility(View.GONE);
                    pausePodcastButton.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, mInterval);
                }
            });

            // Pausing leaves the update loop in place, because mRunnable keeps rescheduling itself
            // while the player reports paused.
            pauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mediaPlayer.pauseMediaPlayer();
                    v.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            });

            pausePodcastButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mediaPlayer.pauseMediaPlayer();
                    v.setVisibility(View.GONE);
                    playPodcastButton.setVisibility(View.VISIBLE);
                }
            });

            // Detecta llamadas entrantes y silencia el player cuando la llamada
            // es contestada
            phoneStateListener = new PhoneStateListener() {
                // Set when a call pauses the player, so the call's end resumes only that pause.
                boolean pausadoPorLlamada = false;

                // Ringing and off-hook are handled the same way, so both incoming and outgoing
                // calls pause playback that is running. Example: if the user had paused before the
                // call, isStarted is false, the flag stays false, and idle does not resume.
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (mediaPlayer != null && mediaPlayer.isStarted()) {

                            mediaPlayer.pauseMediaPlayer();
                            pausadoPorLlamada = true;
                            if (isPodcast) {
                                pausePodcastButton.setVisibility(View.GONE);
                                playPodcastButton.setVisibility(View.VISIBLE);
                            } else {
                                pauseButton.setVisibility(View.GONE);
                                playButton.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    // For a call that is answered after ringing, the player is already paused, so
                    // isStarted is false and this branch changes nothing.
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (mediaPlayer != null && mediaPlayer.isStarted()) {
                            mediaPlayer.pauseMediaPlayer();
                            pausadoPorLlamada = true;
                            if (isPodcast) {
                                pausePodcastButton.setVisibility(View.GONE);
                                playPodcastButton.setVisibility(View.VISIBLE);
                            } else {
                                pauseButton.setVisibility(View.GONE);
                                playButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // When the call ends, a player that the call paused is started again and the
                    // pause button comes back.
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // Resumes only when this listener caused the pause and the player is still
                        // paused; a stream the user stopped or changed during the call is left
                        // alone.
                        if (pausadoPorLlamada && mediaPlayer != null && mediaPlayer.isPaused()) {
                            mediaPlayer.startMediaPlayer();
                            if (isPodcast) {
                                pausePodcastButton.setVisibility(View.VISIBLE);
                                playPodcastButton.setVisibility(View.GONE);
                            } else {
                                pauseButton.setVisibility(View.VISIBLE);
                                playButton.setVisibility(View.GONE);
                            }
                        }
                        // Cleared on every idle state so that a later call starts from a clean
                        // flag.
                        pausadoPorLlamada = false;
                    }
                }
            };
            // Registered only in this connected branch; onDestroy unregisters it with LISTEN_NONE.
            TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneMgr != null)
                phoneMgr.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);

            // The seek bar works in whole seconds: onInitializePlayerSuccess sets its max to the
            // duration divided by 1000, and onProgressChanged multiplies by 1000 again.
            seekbar = (SeekBar) findViewById(R.id.seekbar);
            seekbar.setOnSeekBarChangeListener(this);
            posicionActual = (TextView) findViewById(R.id.ac_posicionActual);

        }

    }

    /**
     * Método llamado cuando es pulsado un item de la lista del menú.
     */
    private class SlideMenuClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // The clicked row index maps directly to displayView's cases.
            displayView(position);
        }
    }

    /**
     * Gestiona la pulsación sobre un item del menú
     * 
     * @param position
     */
    private void displayView(int position) {
        // crea el fragmento para el contenido
        Fragment fragment = null;
        // Every drawer choice shows the drawer indicator again, undoing the state set by
        // onClickPrograma.
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Only 0 and 1 produce a fragment; 2 and 3 launch external actions and leave the current
        // content unchanged; 4 and any other index do nothing here.
        switch (position) {
        case 0:
            fragment = emisoras;
            break;
        case 1:
            fragment = programas;
            break;
        case 2:
            valorarApp();
            break;
        case 3:
            compartirApp();
            break;
        // El botón sleep, desde el menú lateral, no va a hacer nada
        case 4:
            break;
        default:
            break;
        }

        // When a fragment was chosen, it replaces frame_container and its row is marked as
        // checked.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            // primer argumento: dónde añadir el fragment (nuestro
            // FrameLayout), segundo argumento: dato a mostrar
            ft.replace(R.id.frame_container, fragment).commit();
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);

            // cierro el panel lateral deslizante
            mDrawerLayout.closeDrawer(mDrawerLeft);
        } else {

            // For rows that open no fragment, the checked row is put back on the content still
            // showing: 0 for the station list, and 1 for anything else, which includes the podcast
            // detail.
            Fragment f = getSupportFragmentManager().findFragmentById(
                    R.id.frame_container);
            if (f instanceof Emisoras) {
                mDrawerList.setItemChecked(0, true);
                mDrawerList.setSelection(0);
            } else {
                mDrawerList.setItemChecked(1, true);
                mDrawerList.setSelection(1);
            }
            mDrawerLayout.closeDrawer(mDrawerLeft);

        }
    }

    /*
     * (non-Javadoc) Re implementación del método setTitle.
     * 
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // mTitle is stored so that onDrawerClosed can put it back later.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // El sync del drawer toggle es importante para mostrar el ícono después
        // de que el estado del drawer esté restaurado.
        mDrawerToggle.syncState();
    }

    /**
     * Método llamado al cambiar la configuración.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pasa cualquier cambio de configuración al drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item that the toggle does not consume is reported as handled.
        boolean returnValue = true;

        // A tap that the drawer toggle consumes is passed on to the superclass, and its result is
        // returned.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
        // Home returns from the podcast detail to the program list and restores the drawer
        // indicator; execution then falls into default, which only breaks.
        case android.R.id.home:
            // Vuelve a la lista de programas
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.frame_container, programas).commit();
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        default:
            break;

        }

        return returnValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Callbacks de conexión con el servicio del player
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("RadioMarcaActivity", "Media Player service connected");
            // The cast works because the service hands back its PlayerBinder for this local
            // binding, which exposes the service object directly.
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            mediaPlayer = binder.getService();
            // Registers this activity for the service callbacks (onInitializePlayerSuccess,
            // OnSeekCompleted, OnCompletionPlayer and the others).
            mediaPlayer.setClient(RadioMarcaActivity.this);
            mBound = true;

            // Starts preparing the favorite station as soon as the connection exists; its success
            // arrives in onInitializePlayerSuccess.
            mediaPlayer.initializePlayer(urlEmisora);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared and a toast is shown; mediaPlayer keeps its reference to
            // the service.
            mBound = false;
            Log.d("RadioMarcaActivity", "Servicio media player desconectado");
            Toast.makeText(getApplicationContext(),
                    "Servicio MediaPlayer desconectado", Toast.LENGTH_SHORT)
                    .show();

        }
    };

    @Override
    public void onInitializePlayerStart(String stringMessage) {

    }

    @Override
    public void onInitializePlayerSuccess() {

        // Any running position loop is stopped first, so that the podcast branch below can start
        // exactly one new loop.
        mHandler.removeCallbacks(mRunnable);

        // If the user closed the app while the stream was still preparing, the newly prepared
        // player is stopped instead of being shown.
        if (!salir) {
            findViewById(R.id.ac_progressBar_podcast).setVisibility(View.GONE);
            findViewById(R.id.ac_progressBar).setVisibility(View.GONE);

            // Live streams show only the pause button; the seek bar and the position text are
            // hidden.
            if (!isPodcast) {
                findViewById(R.id.ac_botonpause).setVisibility(View.VISIBLE);
                findViewById(R.id.ac_botonpause_podcast).setVisibility(
                        View.GONE);
                findViewById(R.id.seekbar).setVisibility(View.GONE);
                findViewById(R.id.ac_posicionActual)
                        .setVisibility(View.GONE);
            } else {
                // The duration is in milliseconds and the bar is in seconds. Example: 5400000 ms
                // gives a max of 5400.
                seekbar.setMax(mediaPlayer.getDuration() / 1000);
                mHandler.postDelayed(mRunnable, mInterval);
                seekbar.setProgress(0);
                findViewById(R.id.ac_botonpause_podcast).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.seekbar).setVisibility(View.VISIBLE);
                findViewById(R.id.ac_posicionActual).setVisibility(
                        View.VISIBLE);
            }
        } else {
            mediaPlayer.stopMediaPlayer();

        }

    }

    @Override
    public void onError() {

    }

    /**
     * Returns true if any service in the running list has PlayerService's fully qualified class
     * name.
     */
    private boolean MediaPlayerServiceRunning() {
        ActivityManager manager = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("es.syritia.radiomarca.player.PlayerService"
                    .equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /** Bindea el servicio con la aplicación */
    public void bindToService() {
        Intent intent = new Intent(this, PlayerService.class);
        // Both branches bind; the service is started first only when it is not already running, so
        // that it stays a started service and is not tied to the binding alone.
        if (MediaPlayerServiceRunning()) {
            bindService(intent, mConnection, BIND_AUTO_CREATE);
        } else {
            startService(intent);
            bindService(intent, mConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClickEmisora(String url) {

        // A running player is stopped; any other state is released, before the new URL is
        // prepared.
        if (mediaPlayer.isStarted()) {
            mediaPlayer.stopMediaPlayer();
        } else {
            mediaPlayer.releaseMediaPlayer();
        }

        // While the new stream prepares, only the spinner is visible; onInitializePlayerSuccess
        // hides it again.
        findViewById(R.id.ac_progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.ac_botonpause).setVisibility(View.GONE);
        findViewById(R.id.ac_botonplay).setVisibility(View.GONE);
        findViewById(R.id.ac_botonpause_podcast).setVisibility(View.GONE);
        findViewById(R.id.ac_botonplay_podcast).setVisibility(View.GONE);
        findViewById(R.id.seekbar).setVisibility(View.GONE);
        findViewById(R.id.ac_posicionActual).setVisibility(
                View.GONE);
        // Cleared before initializePlayer, so the success callback shows the live controls.
        isPodcast = false;
        mediaPlayer.initializePlayer(url);

    }

    @Override
    public void onClickPrograma(String url) {

        // The feed URL is passed under the key "urlPodcast" in the arguments of the new fragment.
        Bundle arguments = new Bundle();
        arguments.putString("urlPodcast", url);
        PodcastPrograma podcastPrograma = new PodcastPrograma();
        Fragment fragmentPodcast = podcastPrograma.newInstance(arguments);
        podcastPrograma.setPodcastProgramaClient(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The drawer indicator is hidden while the detail is shown; back and home restore it
        // together with the program list.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        ft.replace(R.id.frame_container, fragmentPodcast);
        ft.commit();
    }

    @Override
    public void processFinish(RSSHandler output) {

        // Builds the episode list from the parsed feed; all the views are looked up in the current
        // layout, so the list is filled only if the podcast detail is on screen when parsing ends.
        final PodcastAdapter adapter = new PodcastAdapter(this,
                output.getFeed());

        final ListView listviewpodcast = (ListView) findViewById(R.id.podcastListView);

        if (findViewById(R.id.podcastListView) != null) {

            findViewById(R.id.podcastListView).setVisibility(View.VISIBLE);
            listviewpodcast.setAdapter(adapter);

            // Al hacer click sobre un ítem de podcast, se arranca
            // el player
            listviewpodcast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Whatever is playing is stopped, and every control is hidden behind the main
                    // spinner until the episode has prepared.
                    mediaPlayer.stopMediaPlayer();
                    findViewById(R.id.ac_progressBar).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.ac_progressBar_podcast).setVisibility(
                            View.GONE);
                    findViewById(R.id.ac_botonpause).setVisibility(View.GONE);
                    findViewById(R.id.ac_botonplay).setVisibility(View.GONE);
                    findViewById(R.id.ac_botonpause_podcast).setVisibility(
                            View.GONE);
                    findViewById(R.id.ac_botonplay_podcast).setVisibility(
                            View.GONE);
                    findViewById(R.id.seekbar).setVisibility(View.GONE);
                    findViewById(R.id.ac_posicionActual).setVisibility(
                            View.GONE);
                    // Set before initializePlayer, so the success callback shows the podcast
                    // controls and starts the position loop.
                    isPodcast = true;
                    Log.e("Onclick podcast",
                            ":" + adapter.getItem(position).getLink());

                    // The episode's link from the feed item is used as the stream URL.
                    mediaPlayer.initializePlayer(adapter.getItem(position)
                            .getLink());

                }
            });
        }

        // Escondo el progress spinner
        if (findViewById(R.id.podcast_progress) != null)
            findViewById(R.id.podcast_progress).setVisibility(View.GONE);

    }

    /**
     * Stays null when onCreate found no connection; mRunnable and OnCompletionPlayer check for
     * that before using it.
     */
    private SeekBar seekbar;
    TextView posicionActual;

    /*
     * Actualiza el texto de posición actual / duración total del podcast y,
     * si el cambio viene del usuario, mueve el player a esa posición.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // progress is in seconds and is split into h:mm:ss. Example: 3725 gives hora 1, restohora
        // 125, minuto 2, segundos 5, which shows as 1:02:05.
        int hora = progress / 3600;
        int restohora = progress % 3600;

        int minuto = restohora / 60;
        int segundos = restohora % 60;

        // The total is split from milliseconds. Example: 5400000 gives horatotal 1, remainder
        // 1800000, minutototal 30, segundostotal 0, which shows as 1:30:00.
        int horatotal = mediaPlayer.getDuration() / (60 * 60 * 1000);
        int restohoratotal = mediaPlayer.getDuration() % (60 * 60 * 1000);

        int minutototal = restohoratotal / (60 * 1000);
        int restominutostotal = restohoratotal % (60 * 1000);

        int segundostotal = restominutostotal / 1000;

        String horaString = String.valueOf(hora);
        String horastotalString = String.valueOf(horatotal);
        String minutoString, segundoString, minutototalString, segundostotalString;

        // For non-negative values, x / 10 < 1 means x < 10, so single digits get a leading zero;
        // hours are never padded.
        minutoString = (minuto / 10 < 1) ? "0" + String.valueOf(minuto)
                : String.valueOf(minuto);
        segundoString = (segundos / 10 < 1) ? "0" + String.valueOf(segundos)
                : String.valueOf(segundos);

        minutototalString = (minutototal / 10 < 1) ? "0"
                + String.valueOf(minutototal) : String.valueOf(minutototal);
        segundostotalString = (segundostotal / 10 < 1) ? "0"
                + String.valueOf(segundostotal) : String.valueOf(segundostotal);

        posicionActual.setText(horaString + ":" + minutoString + ":"
                + segundoString + "/" + horastotalString + ":"
                + minutototalString + ":" + segundostotalString);

        // Progress set by mRunnable arrives with fromUser false and only updates the text; a drag
        // by the user seeks and shows the podcast spinner until OnSeekCompleted.
        if (fromUser) {

            mediaPlayer.seekTo(progress * 1000);
            findViewById(R.id.ac_botonpause_podcast).setVisibility(View.GONE);
            findViewById(R.id.ac_botonplay_podcast).setVisibility(View.GONE);
            findViewById(R.id.ac_progressBar_podcast).setVisibility(
                    View.VISIBLE);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * After a seek the spinner is hidden and whichever of pause or play matches the player's state
     * comes back.
     */
    @Override
    public void OnSeekCompleted() {

        findViewById(R.id.ac_progressBar_podcast).setVisibility(View.GONE);
        if (mediaPlayer.isStarted()) {
            findViewById(R.id.ac_botonpause_podcast).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ac_botonplay_podcast).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Period in milliseconds of both the seek bar loop and its rescheduling.
     */
    final private int mInterval = 1000; // 1 segundo de intervalo

    @Override
    public void OnCompletionPlayer() {
        // At the end of an episode the play button is shown, the player is paused, the loop stops
        // and the bar goes back to zero.
        findViewById(R.id.ac_botonpause_podcast).setVisibility(View.GONE);
        findViewById(R.id.ac_botonplay_podcast).setVisibility(View.VISIBLE);
        if (mediaPlayer != null) {
            mediaPlayer.pauseMediaPlayer();
        }
        mHandler.removeCallbacks(mRunnable);
        if (seekbar != null) {
            seekbar.setProgress(0);
        }
    }

    private boolean isEmisorasLoaded = false;

    private final Handler mHandler = new Handler();
    /**
     * Moves the seek bar to the current position in seconds and posts itself again after mInterval
     * while the player is started or paused; in any other state the loop ends.
     */
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (seekbar != null && mediaPlayer.isStarted()) {
                seekbar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
            }
            if (mediaPlayer.isStarted()) {
                mHandler.postDelayed(mRunnable, mInterval);
            } else {
                if (mediaPlayer.isPaused()) {
                    mHandler.postDelayed(mRunnable, mInterval);
                }
            }

        }
    };

    @Override
    public void openSleepDialog() {

        // The dialog reports the user's choice back through sleepActivado or sleepDesactivado on
        // this activity.
        SleepDialogFragment dialog = new SleepDialogFragment();
        dialog.setmClient(this);
        // Not cancelable, so it can only be closed through one of its own choices.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "Sleep");

    }

    @Override
    public void sleepDisabled() {

        // Hides the countdown, drops any pending tick and clears the sleep mark in the drawer
        // menu.
        findViewById(R.id.ac_textviewSleep).setVisibility(View.GONE);
        mHandlerSleep.removeCallbacks(mRunnableSleep);
        adapterMenu.setSleepCheked(false);

    }

    private final Handler mHandlerSleep = new Handler();
    private int tiempoRestante = 0;

    @Override
    public void sleepActivado(final int sleepTime) {

        Log.d("CadenaSerNoOficial", "Sleep activado");
        // sleepTime counts minutes: one tick every 60 seconds decrements it.
        tiempoRestante = sleepTime;

        TextView textSleep = ((TextView) findViewById(R.id.ac_textviewSleep));
        textSleep.setVisibility(View.VISIBLE);
        textSleep.setText(tiempoRestante + "'");

        mRunnableSleep = new Runnable() {

            @Override
            public void run() {
                // Example: with 3 the ticks leave 2, then 1, then 0, and the third tick, after
                // three minutes, closes the app; a start value of 0 or less also closes on the
                // first tick.
                tiempoRestante--;

                if (tiempoRestante < 1) {
                    Notificacion notificacionSleep = new Notificacion(
                            getApplicationContext(), getIntent(),
                            "Sleep: Apagado automático");

                    notificacionSleep.notificar();

                    // cerrarAplicacion already removes the sleep callback and finishes, so the two
                    // lines after it only set the flag and remove it again.
                    cerrarAplicacion();
                    salir = true;
                    mHandlerSleep.removeCallbacks(mRunnableSleep);

                } else {
                    TextView textSleep = ((TextView) findViewById(R.id.ac_textviewSleep));
                    textSleep.setText(tiempoRestante + "'");
                    mHandlerSleep.postDelayed(mRunnableSleep,
                            1000 * 60);

                }
            }
        };

        // The menu item is marked and the first tick is scheduled one minute later, while the text
        // shows the full count until then.
        adapterMenu.setSleepCheked(true);
        mHandlerSleep.postDelayed(mRunnableSleep, 1000 * 60);
    }

    @Override
    public void sleepDesactivado() {

        // Both the disabled and the deactivated callbacks share one code path.
        sleepDisabled();

    }

    private void cerrarAplicacion() {
        Intent intent = new Intent(RadioMarcaActivity.this, PlayerService.class);

        // The update loop is removed before mediaPlayer is nulled, because the runnable
        // dereferences it. A running sleep countdown ends with the app.
        mHandler.removeCallbacks(mRunnable);
        mHandlerSleep.removeCallbacks(mRunnableSleep);
        // Stop if the player is started, release it otherwise, then drop the reference so later
        // callbacks see null.
        if (mediaPlayer != null) {
            if (mediaPlayer.isStarted()) {

                mediaPlayer.stopMediaPlayer();
            } else {

                mediaPlayer.releaseMediaPlayer();
            }
            mediaPlayer = null;
        }

        // Stopping as well as unbinding ends the started service; clearing mBound also keeps the
        // onDestroy that follows finish() from running this method a second time.
        if (mBound) {
            stopService(intent);
            unbindService(mConnection);
            mBound = false;

        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The call listener is unregistered so the telephony service no longer calls into this
        // destroyed activity.
        super.onDestroy();
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneMgr != null && phoneStateListener != null)
            phoneMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Still bound here means the activity is being destroyed without going through the exit
        // dialog or the sleep timer, so the service is stopped and unbound now.
        if (mBound) {

            cerrarAplicacion();

            Log.d("RadioMarcaActivity",
                    "On destroy is called.Desconectando servicio");
        }

    }

    /**
     * Shows the interstitial only if it has finished loading.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private void valorarApp() {

	// Opens the app's store listing for its own package name with ACTION_VIEW.
	String appPackageName = getPackageName();
	try {
	    startActivity(new Intent(
		Intent.ACTION_VIEW,
		Uri.parse("https://play.google.com/store/apps/details?id="
			+ appPackageName)));
	} catch (ActivityNotFoundException anfe) {
	    // When no app can handle the view intent, the error is logged and no crash follows.
	    Log.e("RadioMarcaActivity" ,"Error en método valorarApp");
	}
	
    }

    private void compartirApp(){
	    // Shares a fixed store link as plain text through the system chooser.
	    String link = "https://play.google.com/store/apps/details?id=es.syritia.radiomarca";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(intent, "Compartir con "));
    }
    
    @Override
    public void onFavoriteClick(int position) {

	// Stores both the position and the "url" field of the tapped station; onCreate reads them back
	// on the next launch as the starting station.
	preferencias.setEmisoraFavorita(position, emisoras.getAdapter().getItem(position).get("url"));
    }

}
