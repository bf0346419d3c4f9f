/*
 * Binds DrawerMenuItem objects to drawer_list_item rows and keeps each item's switch state in the
 * item itself, so recycled rows show the right state. The client set with setClient gets
 * openSleepDialog when the user turns a switch on and sleepDisabled when the user turns it off.
 * setSleepCheked lets the owner change the state without those calls.
 */
package es.syritia.radiomarca.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import es.syritia.radiomarca.R;

import java.util.ArrayList;

/**
 * Adapter del menú lateral: icono y título de cada item, y el switch del item
 * que lo muestra (sleep), que avisa al cliente al cambiarlo el usuario.
 */
public class DrawerMenuListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DrawerMenuItem> navDrawerItems;
	private IDrawerMenuListAdapter client;

	public DrawerMenuListAdapter(Context context, ArrayList<DrawerMenuItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	public void setClient(IDrawerMenuListAdapter client) {
		this.client = client;
	}

	/**
	 * Records the state of the items with a switch and redraws them, without calling the client.
	 */
	public void setSleepCheked(boolean isChecked) {
		for (DrawerMenuItem item : navDrawerItems) {
			if (item.getSwitchVisibility()) {
				item.setChecked(isChecked);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public DrawerMenuItem getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, so every view below is set again and nothing from
			// its previous item remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		// Declared final so the listener below writes to the item of this binding.
		final DrawerMenuItem item = navDrawerItems.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());

		Switch switchSleep = (Switch) convertView.findViewById(R.id.switchSleep);
		// The listener is dropped while the stored state is shown, so only the user's change
		// reaches the client.
		switchSleep.setOnCheckedChangeListener(null);
		switchSleep.setVisibility(item.getSwitchVisibility() ? View.VISIBLE : View.GONE);
		switchSleep.setChecked(item.getSwitchisCheked());
		switchSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The new state is stored in the item first, so the row keeps it when it is
				// recycled or redrawn.
				item.setChecked(isChecked);
				if (isChecked) {
					client.openSleepDialog();
				} else {
					client.sleepDisabled();
				}
			}
		});
		return convertView;
	}
}
