/*
 * Fetches the program list from the server's marca_programas.php with JSONParser on an AsyncTask
 * and shows each program's "nombre" in a list. The rows and the adapter are kept in fields across
 * view recreation, and a tap passes the row's "url" to the client set with setProgramaClient.
 * programasList is filled on the background thread and handed to an adapter only in onPostExecute,
 * so rows and list positions match one for one.
 */
package es.syritia.radiomarca.podcast;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import es.syritia.radiomarca.R;
import es.syritia.radiomarca.emisoras.Emisoras;
import es.syritia.radiomarca.jsonparser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lista los programas, cargados una vez del servidor, y pasa a su cliente la
 * url del feed del programa pulsado.
 */
public class Programas extends Fragment {

	private static final String TAG_PROGRAMAS = "programaslist";
	private static final String TAG_NAME = "nombre";
	private static final String TAG_URL = "url";
	private static final String TAG_SUCCESS = "success";

	/**
	 * Null until the first onCreateView, which creates it and starts the one load; non-null with a
	 * null adapter means a load is still running.
	 */
	ArrayList<HashMap<String, String>> programasList;
	SimpleAdapter adapterProgramas;
	IProgramasClient programaClient;
	ListView list;
	View progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.programas_tab, container, false);
		list = (ListView) v.findViewById(R.id.programasListView);
		progressBar = v.findViewById(R.id.programas_progress);

		// As in Emisoras, the list is downloaded once and shown again when the view is recreated. A
		// load still running fills this view when it ends.
		if (adapterProgramas == null) {
			if (programasList == null) {
				programasList = new ArrayList<HashMap<String, String>>();
				new LoadAllProgramas().execute();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			list.setAdapter(adapterProgramas);
			list.setVisibility(View.VISIBLE);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes programasList directly because the adapter is backed by
				// that same list.
				programaClient.onClickPrograma(programasList.get(position).get(TAG_URL));
			}
		});
		return v;
	}

	public void setProgramaClient(IProgramasClient programaClient) {
		this.programaClient = programaClient;
	}

	class LoadAllProgramas extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			JSONObject json = new JSONParser().makeHttpRequest(
					Emisoras.urlServidor() + "marca_programas.php", "GET",
					new ArrayList<NameValuePair>());
			try {
				// When the server can't be reached, JSONParser returns success 0, so this takes
				// the else branch and the list ends empty.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray programas = json.getJSONArray(TAG_PROGRAMAS);
					for (int i = 0; i < programas.length(); i++) {
						JSONObject c = programas.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_NAME, c.getString(TAG_NAME));
						map.put(TAG_URL, c.getString(TAG_URL));
						programasList.add(map);
					}
				} else {
					Log.d("Programas", "Programas php request failed");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// Runs even when the load failed, so the progress bar always goes and an empty or
			// partial list shows.
			progressBar.setVisibility(View.GONE);
			adapterProgramas = new SimpleAdapter(list.getContext(), programasList,
					android.R.layout.simple_list_item_1, new String[] { TAG_NAME },
					new int[] { android.R.id.text1 });
			list.setAdapter(adapterProgramas);
			list.setVisibility(View.VISIBLE);
		}
	}
}
