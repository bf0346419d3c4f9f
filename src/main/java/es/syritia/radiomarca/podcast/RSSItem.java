/*
 * One parsed episode; RSSHandler sets its package-private fields, and either may be null when the
 * item lacked that element.
 */
package es.syritia.radiomarca.podcast;

/**
 * Un episodio del feed de un programa.
 */
public class RSSItem {

	String title;
	String link;

	/**
	 * The episode's audio address: the enclosure's url, else the item's link.
	 */
	public String getLink() {
		return link;
	}

	/**
	 * The title, which is what PodcastAdapter shows for the episode.
	 */
	@Override
	public String toString() {
		return title;
	}
}
