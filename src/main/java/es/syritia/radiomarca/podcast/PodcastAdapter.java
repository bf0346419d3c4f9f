/*
 * Shows each RSSItem through its toString, which is its title, in the platform's one-line list
 * row.
 */
package es.syritia.radiomarca.podcast;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter de los episodios de un programa: una fila con el título de cada uno.
 */
public class PodcastAdapter extends ArrayAdapter<RSSItem> {

	public PodcastAdapter(Context context, List<RSSItem> feed) {
		super(context, android.R.layout.simple_list_item_1, feed);
	}
}
