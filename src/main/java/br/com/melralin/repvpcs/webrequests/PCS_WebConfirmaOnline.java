/*
 * Tells each configured web service that the app is online, posting a JSON body that holds only
 * the installed version name. A token is generated per service before posting. A null token ends
 * the whole run, while an HTTP error or other exception on one service is printed and the loop
 * continues with the next.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.List;

public class PCS_WebConfirmaOnline extends AsyncTask<Context, Void, Void> {

	@Override
	protected Void doInBackground(Context... params) {

		Context contexto = params[0];
		DatabaseManager dbManager = DatabaseManager.getInstance(contexto);

		List<WebService> webServices = dbManager.ListarWebServices();

		PackageInfo pkInfo = null;
		try {
			pkInfo = contexto.getPackageManager().getPackageInfo(
					contexto.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback used when the package lookup throws, so the body is still sent.
		String versaoApp = "Indisponivel";
		if (pkInfo != null) {
			versaoApp = pkInfo.versionName;
		}
		String json = "{\"versaoApp\":\"" + versaoApp + "\"}";

		for (int contWs = 0; contWs < webServices.size(); contWs++) {
			try {
				String token = new GeradorToken().GeraToken(contexto, webServices.get(contWs).getURL());

				// Returning here also skips every service after this one, not only the current
				// one.
				if (token == null){
					return null;
				}

				String url = webServices.get(contWs).getURL() + "/"
						+ contexto.getString(R.string.CONFIRMA_ONLINE);

				this.Connect(url, token, json);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void Connect(String url, String token, String json) throws IOException {
		RequestData requestData = new RequestData(token, url, json);
		ResponseData responseData = HttpClient.Connect(requestData);

		// Status 400 or above becomes an IOException, caught per service in doInBackground; the
		// response body is never read.
		if (responseData.getStatusCode() >= 400) {
			throw new IOException("Http " + responseData.getStatusCode());
		}

	}
}
