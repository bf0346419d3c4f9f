/*
 * Owns at most one MediaPlayer at a time, made by initializePlayer and released before the next
 * one, on error and on destroy. Clients bind through PlayerBinder to get the service itself, call
 * setClient, then drive it with initializePlayer and the start, pause, seek and stop methods.
 * MediaPlayer's listeners come back through this class to the client. The started and paused flags
 * mirror the player for callers, and both are false while loading, after completion and after
 * release.
 */
package es.syritia.radiomarca.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Servicio que reproduce un stream cada vez con un MediaPlayer e informa a su
 * cliente. Duraciones y posiciones en milisegundos.
 */
public class PlayerService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

	private final IBinder binder = new PlayerBinder();
	private IPlayerServiceClient client;
	private MediaPlayer mediaPlayer;
	/**
	 * started and paused are never both true; both false means idle, loading, finished or
	 * released.
	 */
	private boolean started = false;
	private boolean paused = false;

	public class PlayerBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setClient(IPlayerServiceClient client) {
		this.client = client;
	}

	/**
	 * Releases any earlier player and prepares url without blocking; onPrepared starts it.
	 */
	public void initializePlayer(String url) {
		releaseMediaPlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			// Reached only if setDataSource and prepareAsync did not throw; client must already be
			// set, since it is called directly here and in every listener.
			client.onInitializePlayerStart("Cargando " + url);
		} catch (IOException e) {
			Log.e("PlayerService", "No se puede abrir " + url, e);
			client.onError();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		startMediaPlayer();
		client.onInitializePlayerSuccess();
	}

	public void startMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			started = true;
			paused = false;
		}
	}

	public void pauseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			started = false;
			paused = true;
		}
	}

	public void stopMediaPlayer() {
		// Only a started or paused player is stopped; one still loading or already finished goes
		// straight to release.
		if (started || paused) {
			mediaPlayer.stop();
		}
		releaseMediaPlayer();
	}

	public void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		started = false;
		paused = false;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isPaused() {
		return paused;
	}

	public int getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("PlayerService", "Error del MediaPlayer " + what + "/" + extra);
		releaseMediaPlayer();
		client.onError();
		// Returning true marks the error handled, so MediaPlayer does not call onCompletion after
		// it.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// paused stays false, so after the end both isStarted and isPaused are false.
		started = false;
		client.OnCompletionPlayer();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		client.OnSeekCompleted();
	}

	@Override
	public void onDestroy() {
		releaseMediaPlayer();
		super.onDestroy();
	}
}
