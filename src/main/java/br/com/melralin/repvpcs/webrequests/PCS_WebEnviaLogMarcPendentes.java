/*
 * Sends every pending marking log in one request and deletes the rows once a service accepts it.
 * doInBackground loads all LogMarcacaoPendente rows into the shared dm field. enviaLog joins their
 * text into a JSON array and posts it to each service in order until one replies with "true".
 * Conecta turns HTTP errors and empty bodies into IOException.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.LogMarcacaoPendente;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class PCS_WebEnviaLogMarcPendentes extends AsyncTask<Context, Void, Void> {

	private String PATH;

	private Context appContext;

	private ClockService clockService;

	private DatabaseManager dm;
	
	@Override
	protected Void doInBackground(Context... params) {
		this.appContext = params[0];
		this.dm = DatabaseManager.getInstance(appContext);
		try{
			List<LogMarcacaoPendente> listaLogs = this.dm.Listar(LogMarcacaoPendente.class);
			PATH = ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/" + appContext.getString(R.string.CAMINHO_LOG_MOBILE);

			// With no pending rows, no request is made.
			if (listaLogs.size() > 0) {
				if (enviaLog(listaLogs))
				{
					// Deletes exactly the list that was sent, so rows added during the upload stay
					// for the next run.
					dm.Deletar(listaLogs);
				}
			}
		}catch (Exception e) {
			e.printStackTrace(); 
		}

		return null;
	}
	
	private boolean enviaLog(List<LogMarcacaoPendente> listaLogs) {
		boolean resultado = false;
		try {
			List<WebService> listaWebService = dm.ListarWebServices();
			Date data = new Date();

			// The "prefixo" value is " LogMarcacao", with a leading space.
			String jsonLog = "{" + "\"dt\":" + "\"" + data.toString()
					+ "\"," +"\"prefixo\":" + "\" LogMarcacao"
					+ "\"," + "\"logs\": " + "[";

			if (listaLogs.size() > 0) {
				for (int i = 0; i < listaLogs.size(); i++) {
					// A comma follows every item except the last, so logs "a" and "b" give
					// ["a","b"].
					if (i < listaLogs.size() -1) {
						jsonLog += "\"" + listaLogs.get(i).getLog() + "\",";
					} else{
						jsonLog += "\"" + listaLogs.get(i).getLog() + "\"";
					}
				}

				// "isLogsPCS" is "false" here, while the file uploads send "true".
				jsonLog += "], \"isLogsPCS\": "
						+ "\"" + "false"
						+ "\"}";

				for (WebService aListaWebService : listaWebService) {
					try {
						String token = new GeradorToken().GeraToken(appContext,
								aListaWebService.getURL());
						int index = Conecta(
								aListaWebService.getURL()
										+ "/"
										+ appContext
										.getString(R.string.ENVIO_LOGS),
								jsonLog, token).indexOf("true");
						// Success needs "true" past the reply's first character. break keeps
						// resultado true, and a failing service only logs and moves on.
						if (index > 0) {
							resultado = true;
							break;
						}

					} catch (Exception e) {
						Log.e(PCS_WebEnviaLogMarcPendentes.class.getName(), e.getMessage());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultado;
	}

	private String Conecta(String pURL, String pJSON, String pToken)
			throws IOException {

		RequestData req = new RequestData(pToken, pURL, pJSON);

		ResponseData resp = HttpClient.Connect(req);

		if (resp.getStatusCode() >= 400) {
			throw new IOException("Http " + resp.getStatusCode());
		}
		if (TextUtils.isEmpty(resp.getContent())) {
			throw new IOException("response.getEntity is null");
		} else {
			try {

				GeradorToken.recebeToken(resp.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp.getContent();
		}
	}
}
