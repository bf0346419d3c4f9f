/*
 * Receives a tapped station's stream URL and a new favourite position.
 */
package es.syritia.radiomarca.emisoras;

public interface IEmisorasClient {
	
	void onClickEmisora(String url);
	
	void onFavoriteClick(int position);
}
