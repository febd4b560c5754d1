/*
 * Reads the LogRepv configuration flag in the background and returns true only when its value is
 * "1". Nothing is read when no clock is registered; when the flag is missing it is created with
 * "0" and false is returned. Errors are appended to logNew.txt and yield false.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Relogio;

public class PCS_WebGetFlagLogRepv extends AsyncTask<Context, Void, Boolean>
{
	private String PATH;

	private Context context;

	@Override
	protected Boolean doInBackground(Context... params)
	{
		Boolean retorno = false;

		this.context = params[0];

		DatabaseManager dBManager = DatabaseManager.getInstance(this.context);
		
		try
		{
			Relogio relogio = dBManager.getRelogio();

			if (relogio != null)
			{
				Configuracao configLogRepv = dBManager.getConfiguracao("LogRepv");

				if (configLogRepv == null)
				{
					Configuracao novaConfigLogRepv = new Configuracao();
					novaConfigLogRepv.setChave("LogRepv");
					novaConfigLogRepv.setValor("0");
					dBManager.InserirOuAtualizar(novaConfigLogRepv);
				}
				else
				{
					// Any value other than "1", including "0", leaves retorno false.
					if (configLogRepv.getValor().equals("1"))
						retorno = true;
					else if (configLogRepv.getValor().equals("0"))
						retorno = false;
				}
			}
		}
		catch (Exception ex)
		{
			CordovaApp.gravaLogTxtStatic("logNew.txt", "Erro PCS_WebGetFlagLogRepv " + ex.getMessage(), true);
			ex.printStackTrace();
		}

		return retorno;
	}
}
