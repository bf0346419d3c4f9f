package es.syritia.radiomarca.slidingmenu;

/**
 * Interfaz que debe implementar la activity para que el adapter de la lista del
 * menu pueda ejecutar sus funciones
 */
public interface IDrawerMenuListAdapter {

	/**
	 * Both callbacks take no arguments, so no item position is passed.
	 */
	void openSleepDialog();

	void sleepDisabled();
}
