/*
 * Uploads traceability records still marked unsent (StatusEnvio 0) and flags each one as sent (1)
 * once the server confirms it. doInBackground loads the pending records and the service list, then
 * calls enviaDados per record. enviaDados builds the body with montaJson, posts it through Conecta
 * and reads the boolean under "d". Unless the task was created with manual set to true, it runs
 * only when the LogRepv setting equals "1". Records that fail keep status 0 and are picked up
 * again on a later run.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Rastreabilidade;
import br.com.melralin.repvpcs.model.WebService;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class PCS_WebEnviaDadosDatabase extends AsyncTask<Context, Void, Void> {

	private Context context;
	/**
	 * When true the LogRepv check is skipped; the no-argument constructor leaves it false.
	 */
	private boolean manual = false;


	public PCS_WebEnviaDadosDatabase(){
		this.manual = false;
	}
	public PCS_WebEnviaDadosDatabase(boolean manual){
		this.manual = manual;
	}

	@Override
	protected Void doInBackground(Context... params) {
		// Kept in a field because enviaDados needs it for the token and the URL resource.
		this.context = params[0];
		DatabaseManager dbManager = DatabaseManager.getInstance(context);
		try {
			if(!this.manual) {
				// Any value other than "1" ends an automatic run before any record is read.
				if (!dbManager.getConfiguracao("LogRepv").getValor().equals("1"))
					return null;
			}
			List<Rastreabilidade> rastreio = dbManager.ListarQuando(Rastreabilidade.class, "StatusEnvio", 0);
			List<WebService> webServices = dbManager.ListarWebServices();

			boolean enviado;

			for (Rastreabilidade registro : rastreio) {
				enviado = enviaDados(registro, webServices);
				if (enviado) {
					registro.setStatusEnvio(1);
					// Each record is saved right after its own confirmation, so a failure later in
					// the loop does not undo earlier confirmed records.
					dbManager.InserirOuAtualizar(registro);
				}
			}
		}catch(OutOfMemoryError err){
			err.printStackTrace();
			CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS_WebEnviaDadosDatabase OutOfMemoryError" + err.getMessage(), true);

		}catch (Exception ex){
			CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS_WebEnviaDadosDatabase exception" + ex.getMessage(), true);
			ex.printStackTrace();
		}
		return null;
	}

	private boolean enviaDados(Rastreabilidade r, List<WebService> webServices) {

		try {

			boolean p = false;

			// Only the first configured service is used, and a fresh token is requested for every
			// record; an empty service list throws here, the catch returns false and the record
			// stays pending.
			String token = new GeradorToken().GeraNovoToken(context, webServices.get(0).getURL());

			String json;
			json = montaJson(r);

			String url = webServices.get(0).getURL() + "/"
					+ context.getString(R.string.ENVIO_DADOS_RASTREIO);
			String result = Conecta(url, json, token);
			JSONObject jT = new JSONObject(result);
			// getBoolean throws if "d" is missing or not boolean-like, which also counts as not
			// sent.
			p = jT.getBoolean("d");

			if(p)
				return true;

			return false;
		}catch (Exception e){
			CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS_WebEnviaDadosDatabase enviaDados" + e.getMessage(), true);
		}

		return false;
	}

	private String montaJson(Rastreabilidade r) {

		// Stays empty if building the object fails, and enviaDados still posts that empty body.
		String json = "";
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();

			jsonObj.put("HoraLocal", r.getHoraLocal());
			jsonObj.put("FusoLocal", r.getFusoLocal());
			jsonObj.put("HoraSincronizacao", r.getHoraSincronizacao());
			jsonObj.put("ProvedorSincronizacao", r.getProvedorSincronizacao());
			jsonObj.put("PrecisaoSincronizacao", r.getPrecisaoSincronizacao());
			jsonObj.put("LocFicticia", r.isLocFicticia());
			jsonObj.put("LatLong", r.getLatLong());
			jsonObj.put("Mensagem", r.getMensagem());
			jsonObj.put("MarcacaoID", r.getMarcacaoID());
			jsonObj.put("RelogioID", r.getRelogioID());
			jsonObj.put("Tipo", r.getTipo());


			json = jsonObj.toString();

		} catch (OutOfMemoryError ex) {

			CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS_WebEnviaDadosDatabase montaJson OutOfMemoryError " + ex.getMessage(), true);
			ex.printStackTrace();
		} catch (Exception e) {

			CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS_WebEnviaDadosDatabase montaJson exception " + e.getMessage(), true);
			e.printStackTrace();
		}

		return json;
	}

	private String Conecta(String url, String json, String token)
			throws IOException {

		RequestData requestData = new RequestData(token, url, json);
		ResponseData responseData = HttpClient.Connect(requestData);

		if (responseData.getStatusCode() >= 400)
			throw new IOException("Http " + responseData.getStatusCode());

		// A reply below 400 with no body is treated as a failure, because enviaDados must parse
		// it.
		if (TextUtils.isEmpty(responseData.getContent()))
			throw new IOException(
					"response.getEntity is null PCS_WebEnviaDadosDatabase "
							+ responseData.getStatusCode());

		try {
			// Hands the token returned with the response to GeradorToken; a failure there is
			// printed and does not discard the result.
			GeradorToken.recebeToken(responseData.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseData.getContent();
	}

}
