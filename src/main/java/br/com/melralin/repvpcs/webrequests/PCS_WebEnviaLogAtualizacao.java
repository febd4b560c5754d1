/*
 * Reports each stored update record to the web services and marks the accepted ones.
 * doInBackground loads the services and the records, sends each record through
 * EnviaLogAtualizacao, and sets status 1 on acceptance inside a database transaction.
 * ConectaLogAtualizacao turns the HTTP reply into content, null or an exception. Errors are
 * appended to "logNew.txt" through CordovaApp.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.LogAtualizacao;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class PCS_WebEnviaLogAtualizacao extends AsyncTask<Context, Void, Void> {
	private Context appContext;

	@Override
	protected Void doInBackground(Context... params) {
		this.appContext = params[0];

		try {
			final DatabaseManager dm = DatabaseManager.getInstance(appContext);
			final List<WebService> listaWebService = dm.ListarWebServices();
			List<LogAtualizacao> listaLogAtualizao = dm.listaLogAtualizao();


			for (final LogAtualizacao log : listaLogAtualizao) {


				// A rejected record is skipped and the loop goes on. An exception from the
				// transaction call reaches the outer catch and stops the remaining records.
				if (EnviaLogAtualizacao(log,listaWebService)){
					dm.executarComoTransacao(new Callable<DatabaseManager.StatusTransacao>() {
						@Override
						public DatabaseManager.StatusTransacao call() throws Exception {
							// A false result from the status update returns Falha, so the
							// transaction helper gets an explicit failure rather than a silent
							// skip.
							if (dm.atualizaStatusLogAtualizacao(1, log)) {
								return DatabaseManager.StatusTransacao.Sucesso;
							}
							return DatabaseManager.StatusTransacao.Falha;
						}
					});
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			CordovaApp.gravaLogTxtStatic("logNew.txt","Erro ao montar json PCS_WebEnviaLogAtualizacao "+e.getMessage(),true);
		}
		return null;
	}

	private boolean EnviaLogAtualizacao(LogAtualizacao pLog,List<WebService> listaWebService  ) {

		try {

			JSONObject obj = new JSONObject();
			// Each field is sent as a JSON string. A total of 3 becomes "3".
			obj.put("atualizacao",String.valueOf(pLog.getExisteAtu()));
			obj.put("totalAtualizado",String.valueOf(pLog.getTotalAtu()));
			obj.put("dataAtualizacao",String.valueOf(pLog.getDataAtu()));

			String jsonEntrada = obj.toString();

			for (WebService webService : listaWebService) {

				try {
					String token = new GeradorToken().GeraToken(appContext,
							webService.getURL());

					String retorno = ConectaLogAtualizacao(
							webService.getURL() + "/" + appContext.getString(R.string.LOG_ATUALIZACAO_MOBILE),
							jsonEntrada, token);
					// Any reply that returns ends the loop: content containing "true" gives true,
					// and other content or null gives false. Later services are tried only after
					// earlier ones throw.
					if(retorno != null) {
						if (retorno.contains("true")) {
							return true;
						}
						return false;
					}
					return false;
				} catch (Exception ex) {
					CordovaApp.gravaLogTxtStatic("logNew.txt","Erro EnviaLogAtualizacao PCS_WebEnviaLogAtualizacao "+ex.getMessage(),true);
					ex.printStackTrace();
				}
			}
			// If every service threw, or there are none, the log stays pending for the next send.
			return false;
		} catch (Exception ex) {
			CordovaApp.gravaLogTxtStatic("logNew.txt","Erro ao montar json PCS_WebEnviaLogAtualizacao "+ex.getMessage(),true);
			return false;
		}
	}

	private String ConectaLogAtualizacao(String pURL, String pJSON, String pToken) throws IOException {

		RequestData req = new RequestData(pToken, pURL, pJSON);

		ResponseData resp = HttpClient.Connect(req);

		if (resp.getStatusCode() >= 400) {
			throw new IOException("Http " + resp.getStatusCode());
		} else if (resp.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
			return null;
		} else if (TextUtils.isEmpty(resp.getContent())) {
			return null;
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
