/*
 * Uploads the files in the app's mobile log folder to the configured web services. doInBackground
 * first requires a clock record and the "LogRepv" setting set to "1". It then passes each file to
 * enviaLog, which reads, compresses, Base64-encodes and wraps the file in JSON, then posts it to
 * each service in turn until one replies with "true". Accepted files are deleted, and the outcome
 * is recorded in the "logEnviadoSucesso" or "logVazio" setting. ListaLogManual repeats the upload
 * without any settings. The shared PATH field must be set before enviaLog or enviaLogManual builds
 * file paths.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.utils.CompactaArquivos;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.praxio.repvpcs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PCS_WebEnviaLog extends AsyncTask<Context, Void, Void> {

	/**
	 * Log folder path. doInBackground and ListaLogManual set it, and the send methods append each
	 * file name to it.
	 */
	private String PATH;

	/**
	 * Only doInBackground assigns this field. getLog and enviaLog read it, so on any other path it
	 * is still null.
	 */
	private Context appContext;

	private Configuracao configuracao;

    private ClockService clockService;

	@Override
	protected Void doInBackground(Context... params) {
		boolean status = false;
		this.appContext = params[0];
		DatabaseManager dm = DatabaseManager.getInstance(appContext);
		try{
			// validando a configuração
			if ((dm.getRelogio() == null)){
				return null;
			}

			boolean logRepv = false;
			Configuracao config = dm.getConfiguracao("LogRepv");

			// A missing "LogRepv" is stored as "0". logRepv then stays false, so this run takes
			// the branch that marks "logVazio". Any value other than "1" also leaves it false.
			if(config == null){
				config = new Configuracao();
				config.setChave("LogRepv");
				config.setValor("0");
				dm.InserirOuAtualizar(config);
			}else {
				if (config.getValor().equals("1")){
					logRepv = true;
				}else if(config.getValor().equals("0")) {
					logRepv = false;
				}

			}
			if(logRepv) {

				PATH = ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/"
						+ appContext.getString(R.string.CAMINHO_LOG_MOBILE);
				ArrayList<String> lista = ServicoArquivo.listaConteudo(PATH);

				// status ends as the result of the last file only. With files A (sent) and B
				// (failed) it ends false; with A failed and B sent it ends true.
				for (String arquivo : lista) {
					if (enviaLog(arquivo)) {
						ServicoArquivo.removeArquivo(PATH + "/" + arquivo);
						status = true;
					} else {
						// uma falha zera o status, mas os demais arquivos continuam sendo enviados
						status = false;
					}
				}

				// At least the last file was accepted, so the success flag is set to "1".
				if (status) {
					 config = dm.getConfiguracao("logEnviadoSucesso");
					config.setValor("1");
					dm.InserirOuAtualizar(config);
				}else if (lista.size() == 0 ){
					Configuracao configVazio = dm.getConfiguracao("logVazio");

					if(configVazio == null){
						configVazio = new Configuracao();
						configVazio.setChave("logVazio");
					}
					configVazio.setValor("1");
					dm.InserirOuAtualizar(configVazio);
				}
			}
			else{
				// With logging off, "logVazio" is set to "1", and the setting is created first if
				// it is missing.
				Configuracao configVazio = dm.getConfiguracao("logVazio");

				if(configVazio == null){
					configVazio = new Configuracao();
					configVazio.setChave("logVazio");
				}
				configVazio.setValor("1");
				dm.InserirOuAtualizar(configVazio);
			}


		}catch (OutOfMemoryError e){
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Runs on the calling thread with the caller's context. It skips the clock and settings checks
	 * and sets no flags; each file a service accepts is deleted.
	 */
	public void ListaLogManual(Context appContext) {
		PATH = ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/"
				+ appContext.getString(R.string.CAMINHO_LOG_MOBILE);
		ArrayList<String> lista = ServicoArquivo.listaConteudo(PATH);

		configuracao = new Configuracao();
		for (String arquivo : lista) {
			if (enviaLogManual(arquivo, appContext)) {
				ServicoArquivo.removeArquivo(PATH + "/" + arquivo);
			}
		}
	}

	private boolean enviaLogManual(String arquivo, Context appContext) {
		try {
			DatabaseManager dm = DatabaseManager.getInstance(appContext);
			List<WebService> listaWebService = dm.ListarWebServices();
			Date data = new Date();
			ArrayList<String> logs = new ArrayList<String>();
			String conteudo = "";
			File f = new File(PATH + "/" + arquivo);
			StringBuilder text = new StringBuilder();
			// Drops the last four characters of the name, so "log_01.txt" becomes "log_01". A
			// shorter name throws, and the catch returns false.
			String prefixo = arquivo.substring(0, arquivo.length() - 4);

			BufferedReader br = new BufferedReader(new FileReader(f));

			String line;
			line = br.readLine();
			// Lines are joined with no separator. In an empty file the first read is null, so the
			// body throws and the method returns false, keeping the file.
			do {
				// process the line.
				conteudo += line.toString();
				line = br.readLine();
			} while (line != null);

			byte[] compactado = CompactaArquivos.CompressString(conteudo);
			// Base64.DEFAULT breaks output into lines. Stripping "\r" and "\n" keeps the value on
			// one line inside the JSON string.
			String logBase64 = Base64.encodeToString(compactado, Base64.DEFAULT).replaceAll(
					"\r", "").replaceAll("\n", "");

			// The JSON is built by hand. "dt" is Date.toString(), "prefixo" is the file stem and
			// "isLogsPCS" is the string "true".
			String jsonLog = "{" + "\"dt\":" + "\"" + data.toString() + "\","
					+ "\"prefixo\":" + "\"" + prefixo + "\"," + "\"logs\": "
					+ "\"" + logBase64 + "\",\"isLogsPCS\":" + "\"" + "true"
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
					// indexOf must be above zero, so a reply that only starts with "true" does not
					// count. A reply without "true", or a service that throws, moves on to the
					// next URL.
					if (index > 0) {
						return true;
					}

				} catch (Exception e) {
					Log.e(PCS_WebEnviaLog.class.getName(), e.getMessage());
				}
			}
			return false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same steps as enviaLogManual, but uses the appContext and PATH fields set by doInBackground.
	 */
	private boolean enviaLog(String arquivo) {
		try {
			DatabaseManager dm = DatabaseManager.getInstance(appContext);
			List<WebService> listaWebService = dm.ListarWebServices();
			Date data = new Date();
			ArrayList<String> logs = new ArrayList<String>();
			String conteudo = "";
			File f = new File(PATH + "/" + arquivo);
			StringBuilder text = new StringBuilder();
			String prefixo = arquivo.substring(0, arquivo.length() - 4);

			BufferedReader br = new BufferedReader(new FileReader(f));

			String line;
			line = br.readLine();
            do {
				// process the line.
				conteudo += line.toString();
				line = br.readLine();
			} while (line != null);

			byte[] compactado = CompactaArquivos.CompressString(conteudo);
			String logBase64 = Base64.encodeToString(compactado, Base64.DEFAULT).replaceAll(
					"\r", "").replaceAll("\n", "");

			String jsonLog = "{" + "\"dt\":" + "\"" + data.toString() + "\","
					+ "\"prefixo\":" + "\"" + prefixo + "\"," + "\"logs\": "
					+ "\"" + logBase64 + "\",\"isLogsPCS\":" + "\"" + "true"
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
					if (index > 0) {
						return true;
					}

				} catch (Exception e) {
					Log.e(PCS_WebEnviaLog.class.getName(), e.getMessage());
				}
			}
			return false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Posts the JSON with the token. Status 400 or more, or an empty body, throws IOException.
	 * Otherwise the reply's token goes to GeradorToken.recebeToken, whose failures are only
	 * printed, and the body is returned.
	 */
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

	/**
	 * A missing "PrimeiroLog" is created as "1". While it is "1", every file in the folder is
	 * deleted and the flag is then set to "0", so the cleanup runs once until the value returns to
	 * "1".
	 */
	public void removePrimeiroLog(DatabaseManager dm, Context appContext) {
		Configuracao pPrimeiroLog = dm
				.getConfiguracao("PrimeiroLog");

		if (pPrimeiroLog == null) {
			pPrimeiroLog = new Configuracao();
			pPrimeiroLog.setChave("PrimeiroLog");
			pPrimeiroLog.setValor("1");

			dm.InserirOuAtualizar(pPrimeiroLog);
		}

		if (pPrimeiroLog.getValor().equals("1")) {
			String path = ClockService.recuperaInstancia().getFilesDir().getAbsolutePath() + "/"
					+ appContext.getString(R.string.CAMINHO_LOG_MOBILE);
			ArrayList<String> lista = ServicoArquivo.listaConteudo(path);

			for (String arquivo : lista) {
				ServicoArquivo.removeArquivo(path + "/" + arquivo);
			}
			pPrimeiroLog.setValor("0");

			dm.InserirOuAtualizar(pPrimeiroLog);
		}
	}

	/**
	 * Returns the boolean "d" from the first service's JSON reply. An exception on that service
	 * skips the rest and returns false, as does an empty service list.
	 */
	public boolean getLog(int idEmpresa) {

		DatabaseManager dm = DatabaseManager.getInstance(appContext);
		List<WebService> listaWebService = dm.ListarWebServices();

		try {

			// For idEmpresa 7 this gives {"idEmpresa":"7"}, with the number sent as a string.
			String jsojEntrada = "{\"idEmpresa\":\"" + idEmpresa + "\"}";

			for (WebService aListaWebService : listaWebService) {

				String token = new GeradorToken().GeraToken(appContext,
						aListaWebService.getURL());

				String resultado = Conecta(
						aListaWebService.getURL()
								+ "/"
								+ appContext
										.getString(R.string.ENVIO_FLAG_LOG),

						jsojEntrada, token);

				JSONObject jsonObj = new JSONObject(resultado);

				return jsonObj.getBoolean("d");
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
