/*
 * Uploads the selfie photo files in the marking-photo folder and deletes each file the server
 * accepts. After a ten-second wait, doInBackground proceeds only if ClockService reports no
 * marking in progress and no marking upload running. It calls enviaFoto per file, which matches
 * the file to a pending Selfie, builds the JSON body and posts it through Conecta. If nothing
 * failed, the photo flag is cleared and the photo task is stopped; a failure starts the direct
 * photo service unless it is already running.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.Selfie;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.praxio.repvpcs.R;

import java.io.IOException;
import java.util.List;

public class PCS_WebEnviaFotos extends AsyncTask<Context, Void, Void> {

	private Context context;
	/**
	 * Set by doInBackground before enviaFoto runs; enviaFoto builds file paths from it.
	 */
	private String PATH;

	@Override
	protected Void doInBackground(Context... params) {

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this.context = params[0];
		try {

			CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "PCS_WebEnviaFotos realizandoMarcacao "+ ClockService.recuperaInstancia().realizandoMarcacao +" EnviandoMarcacao "+ ClockService.recuperaInstancia().flagEnviandoMarc, true);

			if(!ClockService.recuperaInstancia().realizandoMarcacao && !ClockService.recuperaInstancia().flagEnviandoMarc) {			//Só envia as fotos quando não há marcação em andamento nem envio de marcações
				List<String> files = null;
				// Turns false on the first file enviaFoto rejects; an exception while listing
				// leaves it true, so the photo task is still stopped.
				boolean enviado = true;

				try {
					PATH = ClockService.recuperaInstancia().getFilesDir()
							.getAbsolutePath()
							+ "/"
							+ context
							.getString(R.string.CAMINHO_FOTO_MARCACAO);
					files = ServicoArquivo
							.listaConteudo(PATH);

					for (String f : files) {
						if (enviaFoto(f)) {
							CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "Enviou a foto, vai apagar na pasta", true);
							ServicoArquivo.removeArquivo(PATH + "/" + f);
						} else {
							CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "Não Enviou a foto flagServicoFotos", true);
							enviado = false;
							if(!ClockService.recuperaInstancia().flagServicoFotos)
								ClockService.recuperaInstancia().enviaFotosDiretamente();//nao envia fotos, inicía servico de envio de fotos
						}
					}

				} catch (Exception ex) {
				}


				// A second pass over the same folder: files removed in the first pass are gone, so
				// only failed or newly added files are tried again.
				try {
					PATH = ClockService.recuperaInstancia().getFilesDir()
							.getAbsolutePath()
							+ "/"
							+ context
							.getString(R.string.CAMINHO_FOTO_MARCACAO);
					files = ServicoArquivo
							.listaConteudo(PATH);

					for (String f : files) {
						if (enviaFoto(f)) {
							CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "Enviou a foto, vai apagar na pasta", true);
							ServicoArquivo.removeArquivo(PATH + "/" + f);
						} else {
							CordovaApp.gravaLogTxtStatic("ServicoFoto.txt", "Não Enviou a foto flagServicoFotos", true);
							enviado = false;
							if(!ClockService.recuperaInstancia().flagServicoFotos)
								ClockService.recuperaInstancia().enviaFotosDiretamente();//nao envia fotos, inicía servico de envio de fotos
						}
					}

				} catch (Exception ex) {

				}


				// Reached only when no file failed in either pass; one failure keeps the photo
				// task running.
				if(enviado) {
					ClockService.FlagEnvioFoto = false;
					ClockService.recuperaInstancia().paraTarefaFotos();
				}
			}
		} catch (Exception e) {
			CordovaApp.gravaLogTxtStatic("logNew.txt", "erro PCS_WebEnviaFotos ao enviarFoto " + e.getMessage() + " ", true);
			e.printStackTrace();
		}

		return null;
	}

	private boolean enviaFoto(String nomeArquivo) {
		try {
			DatabaseManager dbManager = DatabaseManager
					.getInstance(context);
			List<WebService> webServices = dbManager
					.ListarWebServices();

			// Drops the last four characters, so "abc.jpg" gives "abc" to compare with the Selfie
			// name.
			String nomeSelfie = nomeArquivo.substring(0,
					nomeArquivo.length() - 4);

			String caminhoArquivo = PATH + "/" + nomeArquivo;
			String conteudoFoto = ServicoArquivo
					.leConteudo(caminhoArquivo);
			// valida se o conteúdo está em Base64
			Base64.decode(conteudoFoto,
					Base64.DEFAULT);

			List<Selfie> selfies = dbManager.ListaSelfiesParaEnvio();
			// Without pending selfies the file counts as not sent and stays on disk.
			if (selfies == null) {

				return false;
			}

			for (Selfie s : selfies) {
				MarcacaoNova marcNova = dbManager.getMarcacoesNovaPorId(String.valueOf(s.getIdMarcMobile()));
				if (marcNova == null) {
					continue;
				}

				String json = "";
				// A declaration selfie gets nsr "<trabalhadorID>_<idDeclaracao>_DEC", otherwise
				// "<trabalhadorID>_<NSR>"; worker 12 with NSR 345 gives "12_345". The foto string
				// is left open and is closed when jsonEnvio is completed.
				if (s.getIdDeclaracao() > 0){
					json = "{\"nsr\":\"" + marcNova.getTrabalhadorID()+"_"+s.getIdDeclaracao() + "_DEC" + "\",\"foto\":\""
							+ conteudoFoto;
				} else {
					json = "{\"nsr\":\"" + marcNova.getTrabalhadorID()+"_"+marcNova.getNSR() + "\",\"foto\":\""
					+ conteudoFoto;
				}

				// The body is built for every selfie but is posted only for the one whose name
				// matches this file.
				if(s.getNomeSelfie().equals(nomeSelfie)) {
					for(WebService ws : webServices) {
						try{
							String token = new GeradorToken().GeraToken(context, ws.getURL());
							// When GeraToken gives no token, a replacement is requested against
							// the first service's URL, even while ws is another service.
							if(token == null || token == "")
								token = new GeradorToken().GeraNovoTokenEnvioMarc(context, webServices.get(0).getURL());
							String jsonEnvio = json + "\", \"idMarcacao\":\"" + s.getIdMarcSQL();
							if(s.getIdDeclaracao() > 0){
								jsonEnvio += "\", \"declaracao\":" + s.getIdDeclaracao() + "}";
							} else {
								jsonEnvio += "\", \"declaracao\":0}";
							}
							String url = ws.getURL() + "/" + context.getString(R.string.ENVIO_FOTO_MARCACAO_DECLARACAO);
							String result = Conecta(url, jsonEnvio, token);
							// indexOf must be above zero, so a body such as {"d":true} passes; a
							// reply containing neither word falls through to the next service.
							if (result.indexOf("true") > 0) {
								dbManager.alterarStatusSelfie(s.getIdMarcMobile(), 1);
								return true;
							}
							else if (result.indexOf("false") > 0){
								// A "false" reply ends enviaFoto at once, so the remaining
								// services are not tried for this file.
								return false;
							}
						}catch (Exception e) {
							Log.e(PCS_WebEnviaFotos.class.getName(), e.getMessage());
							CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro ao enviar a foto para WebService " + e.getMessage(), true);
						}
					}
				}
			}
			return false;
		} catch (Exception e) {
			CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro no metodo de enviar foto " + e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	}

	private String Conecta(String url, String json, String token)
			throws IOException {
		
		RequestData requestData = new RequestData(token, url, json);
		ResponseData responseData = HttpClient.Connect(requestData);

		if (responseData.getStatusCode() >= 400)
			throw new IOException("Http " + responseData.getStatusCode());

		// An empty body is an error because enviaFoto searches it for "true" or "false".
		if (TextUtils.isEmpty(responseData.getContent()))
			throw new IOException("response.getEntity is null");

		try {
			GeradorToken.recebeToken(responseData.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseData.getContent();
	}
}
