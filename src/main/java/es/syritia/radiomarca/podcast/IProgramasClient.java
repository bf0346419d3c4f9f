/*
 * Receives the feed address of the program row the user tapped.
 */
package es.syritia.radiomarca.podcast;

/**
 * Callback de Programas: la url del feed del programa pulsado.
 */
public interface IProgramasClient {

	void onClickPrograma(String url);
}
