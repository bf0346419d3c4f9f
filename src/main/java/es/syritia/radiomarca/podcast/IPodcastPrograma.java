/*
 * Receives the parsed feed once PodcastPrograma's download ends, even when it failed.
 */
package es.syritia.radiomarca.podcast;

/**
 * Callback de PodcastPrograma: el feed del programa, ya descargado y parseado.
 */
public interface IPodcastPrograma {

	void processFinish(RSSHandler output);
}
