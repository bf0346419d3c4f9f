/*
 * SAX callbacks build an RSSItem for each item element, fill its title and link from the child
 * elements' text, and add it to feed when the item closes. texto collects the text of the element
 * opened most recently.
 */
package es.syritia.radiomarca.podcast;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler SAX que recoge los items de un feed RSS.
 */
public class RSSHandler extends DefaultHandler {

	private final List<RSSItem> feed = new ArrayList<RSSItem>();
	private final StringBuilder texto = new StringBuilder();
	private RSSItem item;

	public List<RSSItem> getFeed() {
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		texto.setLength(0);
		if ("item".equals(qName)) {
			item = new RSSItem();
		} else if (item != null && "enclosure".equals(qName)) {
			// The enclosure's url wins over the link element in either order, because it is set
			// here unconditionally and a link element is taken only while link is still null.
			item.link = attributes.getValue("url");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		texto.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Titles and links outside an item belong to the channel and are skipped.
		if (item == null) {
			return;
		}
		if ("title".equals(qName)) {
			item.title = texto.toString().trim();
		} else if ("link".equals(qName) && item.link == null) {
			item.link = texto.toString().trim();
		} else if ("item".equals(qName)) {
			feed.add(item);
			item = null;
		}
	}
}
