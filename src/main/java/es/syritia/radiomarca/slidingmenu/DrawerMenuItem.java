package es.syritia.radiomarca.slidingmenu;

/**
 * Clase para poder cargar en la lista del menu lateral, los titulos y su
 * respectivo icono
 */
public class DrawerMenuItem {

	private String title;
	private int icon;
	/**
	 * Both switch flags default to false, so items built with the default or two-argument
	 * constructor have a hidden, unchecked switch.
	 */
	private boolean isChecked = false;
	private boolean isSwitchVisible = false;

	// Default constructor.
	public DrawerMenuItem() {
	}

	/**
	 * Constructor parametrizado
	 *
	 * @param title
	 * @param icon
	 */
	public DrawerMenuItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	/**
	 * Constructor parametrizado
	 *
	 * @param title
	 * @param icon
	 * @param isSwitchVisible
	 * @param isChecked
	 */
	public DrawerMenuItem(String title, int icon, boolean isSwitchVisible,
			boolean isChecked) {
		// The two switch flags are set independently, so an item may be checked while its switch
		// is hidden.
		this.title = title;
		this.icon = icon;
		this.isSwitchVisible = isSwitchVisible;
		this.isChecked = isChecked;
	}

	public String getTitle()
	{
		return title;
	}

	public int getIcon()
	{
		return icon;
	}

	public boolean getSwitchisCheked()
	{
		return isChecked;
	}

	public boolean getSwitchVisibility()
	{
		return isSwitchVisible;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public void setChecked(boolean isCheked)
	{
		this.isChecked = isCheked;
	}

	public void setSwitchVisibility(boolean isSwitchVisible)
	{
		this.isSwitchVisible = isSwitchVisible;
	}
}
