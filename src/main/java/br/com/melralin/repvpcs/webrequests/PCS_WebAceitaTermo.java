/*
 * Background task that sends LGPD term acceptances still marked as unsent. For each pending term
 * id and timestamp it builds a JSON body with the id and the date reformatted. It posts that body
 * to each web service in turn, using a token from GeradorToken, until one returns a parsable body.
 * When the reply's d field is true the term is marked as sent. After all terms it stops the LGPD
 * task on ClockService and returns null.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PCS_WebAceitaTermo extends AsyncTask<Context, Void, Boolean> {

	private Context context;

	@Override
	protected Boolean doInBackground(Context... params) {
		// The context must be passed as the first argument to execute.
		context = params[0];

		DatabaseManager databaseManager = DatabaseManager.getInstance(context);
		databaseManager.getRelogio();

		// One object is reused for every term; both keys are overwritten on each pass, so no value
		// carries over.
		JSONObject json = new JSONObject();
		ResponseData response = null;
		JSONObject jsonResponse = null;

		for (Map.Entry<Integer, String> entry : databaseManager.termosNaoEnviados().entrySet()) {
			try {
				json.put("trbIdenti", entry.getKey());

				SimpleDateFormat formatadorA = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				SimpleDateFormat formatadorB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date dateFormated = null;
				try {
					dateFormated = formatadorA.parse(entry.getValue());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// An unparsable stored date is sent as the current time; the slash format is
				// rewritten with dashes.
				if (dateFormated == null) {
					dateFormated = new Date();
				}
				json.put("dataHora", formatadorB.format(dateFormated));

				for (WebService webService : databaseManager.ListarWebServices()) {
					try {
						// A null token is allowed; HttpClient then sends no Token header.
						String token = new GeradorToken().GeraToken(context, webService.getURL());

						//Pegar a url de post
						String postUrl = webService.getURL()
								.concat("/")
								.concat(context.getString(R.string.ACEITA_TERMO_LGPD));

						response = Conecta(postUrl, json.toString(), token);
						// Conecta returns null for an empty body, which is logged below
						if (response != null) {
							jsonResponse = new JSONObject(response.getContent());
						} else {
							jsonResponse = null;
						}

						if (jsonResponse != null) {
							// A missing or non-boolean d field throws, which the inner catch
							// absorbs, and the next server is tried.
							if (jsonResponse.getBoolean("d")) {
								//Marcar o termo como enviado no banco
								databaseManager.enviouTermoPeloId(entry.getKey());
							} else {
								CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "LGPD SEND FALSE: " + json.toString());
							}
						} else {
							CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "LGPD retornou null " + json.toString());
						}

						//Obteve resposta de um servidor, não tenta os demais
						if (jsonResponse != null) {
							// A parsed reply stops the loop even when d is false, so that term
							// stays unsent until the task runs again.
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (JSONException e) {
				// Only failures from json.put reach this catch; errors per server are handled
				// inside the loop.
				CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "LGPD CATCH: " + json.toString());
				CordovaApp.recuperaInstancia().gravaLogTxt("logNew.txt", "LGPD CATCH: " + e.getMessage());
				e.printStackTrace();
			}
		}

		ClockService clockService = ClockService.recuperaInstancia();
		// Runs once after all terms, whatever their outcome.
		clockService.paraTarefaLGPD();
		return null;
	}

	/**
	 * Status 400 or above throws; an empty body returns null. Since HttpClient reads a body only
	 * for status 200, other codes below 400 also give null. The token is cached only when there is
	 * a body.
	 */
	private ResponseData Conecta(String endereco, String json, String token)
			throws IOException {
		RequestData requestData = new RequestData(token, endereco, json);
		ResponseData response = HttpClient.Connect(requestData);
		if (response.getStatusCode() >= 400) {
			throw new IOException("Http " + response.getStatusCode());
		}
		if (!TextUtils.isEmpty(response.getContent())) {
			try {
				GeradorToken.recebeToken(response.getToken());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return response;
		}
		return null;
	}
}
