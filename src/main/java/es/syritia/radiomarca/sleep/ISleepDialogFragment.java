package es.syritia.radiomarca.sleep;

/**
 * Interfaz para que la Activity implemente la funcionalidad del DialogFragment
 */
public interface ISleepDialogFragment {

	/**
	 * Método llamado al activar el temporizador para el sueño
	 *
	 * @param pSleepMinutes
	 */
	void sleepActivado(int pSleepMinutes);

	/**
	 * Called on Cancel, or on Accept with zero minutes.
	 */
	void sleepDesactivado();
}
