/*
 * Callbacks through which PlayerService reports loading, playing, errors, finished seeks and
 * stream end to its one client.
 */
package es.syritia.radiomarca.player;

/**
 * Callbacks de PlayerService hacia la activity que lo ha bindeado.
 */
public interface IPlayerServiceClient {

	/**
	 * Called when a stream starts loading.
	 */
	void onInitializePlayerStart(String stringMessage);

	/**
	 * Called when the stream is prepared and has started playing.
	 */
	void onInitializePlayerSuccess();

	void onError();

	void OnSeekCompleted();

	void OnCompletionPlayer();
}
