/*
 * Asks the configured web services, in stored order, for the server clock value and returns the
 * string under the JSON key "d". It returns an empty string when no service gives a usable answer.
 * doInBackground calls Connect for each service, and the first response that parses as JSON ends
 * the loop, so later services are tried only after a failure.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class PCS_WebClockRequest extends AsyncTask<Context, Void, String> {

	@Override
	public String doInBackground(Context... params) {

		Context contexto = params[0];

		DatabaseManager dbManager = DatabaseManager.getInstance(contexto);
		List<WebService> webServices = dbManager.ListarWebServices();
		for (int contWs = 0; contWs < webServices.size(); contWs++) {
			try {
				WebService currentWebService = webServices.get(contWs);

				String urlWs = currentWebService.getURL() + "/"
						+ contexto.getString(R.string.SINCRONIA_RELOGIO);
				// Connect yields "" on any non-200 status, which makes the JSONObject constructor
				// throw; the catch logs it and the loop moves to the next service.
				String jsonRetornoTempo = this.Connect(urlWs);

				JSONObject jsonCompleto = new JSONObject(jsonRetornoTempo);
				if (jsonCompleto.isNull("d")) {
					return "";
				}

				return jsonCompleto.getString("d");
			} catch (Exception e) {
				CordovaApp.gravaLogTxtStatic("logNew.txt", "Exception PCS_WebClockRequest "+ e.getMessage(), true);
				e.printStackTrace();
			}
		}

		return "";
	}

		
	private String Connect(String url) throws IOException {
		RequestData requestData = new RequestData(null, url, null);
		ResponseData responseData = HttpClient.Connect(requestData);

		if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
			return responseData.getContent();
		}

		return "";

	}

}
