/*
 * Each time its view is created, the fragment downloads and SAX-parses the feed named by the
 * "urlPodcast" argument on an AsyncTask, then hands the RSSHandler to its client on the main
 * thread. Callers must call newInstance with the arguments and setPodcastProgramaClient before the
 * fragment is shown, since onCreateView reads the arguments and onPostExecute calls the client.
 */
package es.syritia.radiomarca.podcast;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.syritia.radiomarca.R;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Lista de episodios de un programa. Descarga y parsea el feed de "urlPodcast"
 * y se lo pasa a su cliente, que rellena la lista.
 */
public class PodcastPrograma extends Fragment {

	private IPodcastPrograma podcastProgramaClient;

	/**
	 * Gives this fragment the arguments and returns it, so the fragment shown is the one whose
	 * client is set.
	 */
	public Fragment newInstance(Bundle arguments) {
		setArguments(arguments);
		return this;
	}

	public void setPodcastProgramaClient(IPodcastPrograma podcastProgramaClient) {
		this.podcastProgramaClient = podcastProgramaClient;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list stays hidden behind podcast_progress until processFinish fills it.
		View v = inflater.inflate(R.layout.podcast_list, container, false);
		// No result is kept, so each recreated view starts a fresh download.
		new LoadFeed().execute(getArguments().getString("urlPodcast"));
		return v;
	}

	class LoadFeed extends AsyncTask<String, String, RSSHandler> {

		/**
		 * A feed that can't be read leaves the handler with the items parsed so far.
		 */
		protected RSSHandler doInBackground(String... urls) {
			RSSHandler handler = new RSSHandler();
			try (InputStream in = new URL(urls[0]).openStream()) {
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			} catch (Exception e) {
				Log.e("PodcastPrograma", "Error al leer el feed " + urls[0], e);
			}
			return handler;
		}

		protected void onPostExecute(RSSHandler handler) {
			podcastProgramaClient.processFinish(handler);
		}
	}
}
