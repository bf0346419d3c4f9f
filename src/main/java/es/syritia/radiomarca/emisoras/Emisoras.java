/*
 * Shows the list of radio stations in a fragment and reports taps to an IEmisorasClient. When the
 * view is first created, an AsyncTask fetches a JSON list from the server script and turns each
 * entry into a map of id, name, area and url. If the server answers without success, the task adds
 * a fixed list of seven stations instead. onPostExecute then wraps the list in the inner adapter.
 * The adapter draws each row with its name, an icon chosen by position and a heart that marks
 * pos_favorita. setEmisorasClient must be called before any tap, since both the row and heart
 * listeners call the client.
 */
package es.syritia.radiomarca.emisoras;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.syritia.radiomarca.R;
import es.syritia.radiomarca.jsonparser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Emisoras extends Fragment{
	
	/**
	 * Rows shared by the task and the adapter, each keyed by the TAG_* names. The background
	 * thread fills them, and the adapter reads them only after onPostExecute.
	 */
	ArrayList<HashMap<String, String>> emisorasList;
	/**
	 * Row position that shows the filled favourite icon. It stays 0 until setPos_favorita is
	 * called.
	 */
	private int pos_favorita;

	ProgressBar progressBar;
    EmisorasAdapter adapterEmisoras;
    IEmisorasClient emisorasClient;
	JSONParser jParser = new JSONParser();
	JSONArray emisoras = null;
	//array de datos a obtener del json
	private static final String TAG_EMISORAS = "emisoraslist";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "nombre";
	private static final String TAG_AREA = "area";
	private static final String TAG_URL = "url";
	/**
	 * The response's success value must equal 1 for the server's list to be used.
	 */
	private static final String TAG_SUCCESS = "success";
	ListView list;
	
	
	
	public int getPos_favorita() {
		return pos_favorita;
	}

	public void setPos_favorita(int pos_favorita) {
		this.pos_favorita = pos_favorita;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.emisoras_tab, null);
		list = (ListView) v.findViewById(R.id.emisorasListView);
		progressBar = (ProgressBar) v.findViewById(R.id.emisoras_progress);
		
		// The adapter outlives the view, so when the view is recreated the loaded list is shown
		// again without another download. A load still running fills this view when it ends.
		if(getAdapter() == null){
	        //El adapter no existe por primera vez, lo creamos
	        if(emisorasList == null){
	            emisorasList = new ArrayList<HashMap<String, String>>();
	            // The empty list is created before the task starts so doInBackground has a list to
	            // add to. Without it, a second onCreateView before the load ends would start
	            // another download.
	            new LoadAllEmisoras().execute();
	        }
	    }else{
	        //El adapter existe¡¡¡ Lo mostramos!!!
	        v.findViewById(R.id.emisoras_progress).setVisibility(View.GONE);
	        list.setAdapter(getAdapter());
	        list.setVisibility(View.VISIBLE);
	    }
		
		// Activamos el listener de los items
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The client receives the tapped row's stream address, not its position.
				emisorasClient.onClickEmisora(adapterEmisoras.getItem(position).get("url"));	
			}
			
		});
        
		return v;
		
	}
	
	/**
	 * Folder of the app's server scripts. The system property radiomarca.server replaces the
	 * server's address.
	 */
	public static String urlServidor() {
		// With the property unset, this is the default host followed by /radiomarca/. The task
		// appends the script name to it.
		return System.getProperty("radiomarca.server", "http://203.0.113.10") + "/radiomarca/";
	}

	public void setEmisorasClient(IEmisorasClient emisorasClient) {
		this.emisorasClient = emisorasClient;
	}
	
	class LoadAllEmisoras extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * getting all emisoras from url
		 * */
		protected String doInBackground(String... args) {
			String url_all_emisoras = urlServidor() + "marca_emisoras.php";

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			

			//json dades
			Log.d("Emisoras", "Json request");
			// Sent as a GET with an empty parameter list.
			JSONObject json = jParser.makeHttpRequest(url_all_emisoras, "GET", params);

			try {
				// getInt throws JSONException when success is missing. The catch below then ends
				// the task with the list still empty.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// emisoras found
					Log.d("Emisoras: ", "Emisoras encontradas en PHP:" + json.toString());
					// Getting Array of emisoras
					emisoras = json.getJSONArray(TAG_EMISORAS);

					// looping through All
					for (int i = 0; i < emisoras.length(); i++) {
						// Each entry needs all four fields. A missing one makes getString throw,
						// which stops the loop and keeps only the rows added before it.
						JSONObject c = emisoras.getJSONObject(i);

						// Storing each json item in variable
						
						String id = c.getString(TAG_ID);
						String nombre = c.getString(TAG_NAME);
						String area = c.getString(TAG_AREA);
						String url = c.getString(TAG_URL);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_ID, id);
						map.put(TAG_NAME, nombre);
						map.put(TAG_AREA, area);
						map.put(TAG_URL, url);

						// adding HashList to ArrayList
						emisorasList.add(map);	

					}
				} else {
					Log.d("Emisoras", "Emisoras php request failed");
					//Emisoras php request failed
					//We add the emisoras manually
					
					int i = 0;
					// The built-in rows carry no area key, so get("area") on them returns null.
					emisorasList.add(new HashMap<String, String>());
					emisorasList.get(i).put(TAG_ID, "0");
					emisorasList.get(i).put(TAG_NAME, "Radio Marca Nacional");
					emisorasList.get(i).put(TAG_URL, "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/0_71mmohqp/format/applehttp/protocol/http/a.m3u8");
					
					i++;
					emisorasList.add(new HashMap<String, String>());
					emisorasList.get(i).put(TAG_ID, "1");
					emisorasList.get(i).put(TAG_NAME, "Radio Marca Barcelona");
					emisorasList.get(i).put(TAG_URL, "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/0_8i9p0yhe/format/applehttp/protocol/http/a.m3u8");
					
					i++;
					emisorasList.add(new HashMap<String, String>());
					emisorasList.get(i).put(TAG_ID, "2");
					emisorasList.get(i).put(TAG_NAME, "Radio Marca Cantabria");
					emisorasList.get(i).put(TAG_URL, "http://91.121.77.67:8042");
					
					i++;
					emisorasList.add(new HashMap<String, String>());
					emisorasList.get(i).put(TAG_ID, "3");
					emisorasList.get(i).put(TAG_NAME, "Rardio Marca Coruña");
					emisorasList.get(i).put(TAG_URL, "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/0_93ass2r8/format/applehttp/protocol/http/a.m3u8");
					
					i++;
					emisorasList.add(new HashMap<String, String>());
					emisorasList.get(i).put(TAG_ID, "4");
					emisorasList.get(i).put(TAG_NAME, "Radio Marca Madrid");
					emisorasList.get(i).put(TAG_URL, "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/0_yv14izot/format/applehttp/protocol/http/a.m3u8");
					
					i++;
					emisorasList.add(new HashMap<String, String>());
					emisorasList.get(i).put(TAG_ID, "5");
					emisorasList.get(i).put(TAG_NAME, "Radio Marca Sevilla");
					emisorasList.get(i).put(TAG_URL, "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/0_zkamo5t3/format/applehttp/protocol/http/a.m3u8");

					i++;
					emisorasList.add(new HashMap<String, String>());
					emisorasList.get(i).put(TAG_ID, "6");
					emisorasList.get(i).put(TAG_NAME, "Radio Marca Valencia");
					emisorasList.get(i).put(TAG_URL, "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/0_2etpsqcw/format/applehttp/protocol/http/a.m3u8");
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The result is unused, so onPostExecute receives null.
			return null;
		}

		/**
		 * After completing background task hide the progress bar
		 * **/
		protected void onPostExecute(String file_url) {
			// hide the progress bar after getting all emisoras
			progressBar.setVisibility(View.GONE);
			
			/**
			 * Updating parsed JSON data into ListView
			 * */
			adapterEmisoras = new EmisorasAdapter(emisorasList);
			list.setAdapter(adapterEmisoras);
			list.setVisibility(View.VISIBLE);

		}

	}	
	
	/**
	 * Stays null until the first load finishes. onCreateView uses this to decide whether to start
	 * a load or reuse the list.
	 */
	public EmisorasAdapter getAdapter() {
        return adapterEmisoras;
    }

	
	/**
	 * Draws the shared list. It reads pos_favorita and the client from the fragment, so changing
	 * either takes effect on the next redraw.
	 */
	public class EmisorasAdapter extends BaseAdapter{
		 
		TypedArray imgs_emisoras;
	
	 	public EmisorasAdapter(ArrayList<HashMap<String, String>> listaEmisoras) {
	 		// Replaces the fragment's list with the one given. The task passes the same object, so
	 		// nothing is copied.
	 		Emisoras.this.emisorasList = listaEmisoras;
	 	}
	 	
	 	public ArrayList<HashMap<String, String>> getEmisoras() {
	        return emisorasList;
	    }
	 
	 	@Override
	 	public int getCount() {
	 		return emisorasList.size();
	 	}
	 
	 	@Override
	 	public HashMap<String, String> getItem(int position) {
	 		return emisorasList.get(position);
	 	}
	 
	 	@Override
	 	public long getItemId(int position) {
	 		// The row position is also used as its id.
	 		return position;
	 	}
	 
	 	@Override
	 	public View getView(final int position, View convertView, ViewGroup parent) {
	 		// Row text comes from the nombre key, which is the same key as TAG_NAME.
	 		String group = emisorasList.get(position).get("nombre");
	 		if (convertView == null) {
	 			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 			convertView = inflater.inflate(R.layout.emi_rowlistview, null);
	 		}
	 		TextView grouptxt = (TextView) convertView.findViewById(R.id.TextViewEmisorasList);
	 		ImageView imagenEmisora = (ImageView) convertView.findViewById(R.id.ImageEmisorasList);
	 		//obtenim array d'icones per a les emisores
	 		imgs_emisoras = getActivity().getResources().obtainTypedArray(R.array.emisoras_icons);
	 		ImageView imgFavEmisora = (ImageView) convertView.findViewById(R.id.ImageEmisorasFavList);
	 		
	 		// Only the row whose position equals pos_favorita gets the filled heart. Every other
	 		// row is reset to the empty one, which matters because rows are reused.
	 		if(pos_favorita == position){
	 			imgFavEmisora.setImageResource(R.drawable.ic_action_favorite_ok);
	 		}
	 		else{
	 			imgFavEmisora.setImageResource(R.drawable.ic_action_favorite);
	 		}
	 		
	 		imgFavEmisora.setOnClickListener(new View.OnClickListener() {
				  
				 @Override
				 public void onClick(View v) {
					 // The favourite is stored and all rows are redrawn before the client is told,
					 // so the heart moves at once. The client receives the position, then the URL
					 // of the same row.
					 setPos_favorita(position);
					 adapterEmisoras.notifyDataSetChanged();
					 emisorasClient.onFavoriteClick(position);
					 //the new favorite emisora is also selected
					 emisorasClient.onClickEmisora(adapterEmisoras.getItem(position).get("url"));
				 }
			});
	 		
	 		// Only positions 0 to 6 set an icon. Other rows keep whatever image their reused
	 		// convertView last showed, and getResourceId returns -1 when the array has no n-th
	 		// entry.
	 		switch (position) {
	 		case 0:
	 			imagenEmisora.setImageResource(imgs_emisoras.getResourceId(0,-1));
	 			break;
	 		case 1:
	 			imagenEmisora.setImageResource(imgs_emisoras.getResourceId(1,-1));
	 			break;
	 		case 2:
	 			imagenEmisora.setImageResource(imgs_emisoras.getResourceId(2,-1));
	 			break;
	 		case 3:
	 			imagenEmisora.setImageResource(imgs_emisoras.getResourceId(3,-1));
	 			break;
	 		case 4:
	 			imagenEmisora.setImageResource(imgs_emisoras.getResourceId(4,-1));
	 			break;
	 		case 5:
	 			imagenEmisora.setImageResource(imgs_emisoras.getResourceId(5,-1));
	 			break;
	 		case 6:
	 			imagenEmisora.setImageResource(imgs_emisoras.getResourceId(6,-1));
	 			break;
	 		default:
	 			break;
	 		}
	 		imgs_emisoras.recycle();
	 		grouptxt.setText(group);
	 		return convertView;
	 	}
	 
	}
}
