/*
 * Generates a token in the background for the first configured web service, or for HttpClient.url
 * when none is configured; any exception is logged and the result is null.
 */
package br.com.melralin.repvpcs.webrequests;

import android.content.Context;
import android.os.AsyncTask;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.WebService;

import java.util.List;

public class PCS_WebGeraToken extends AsyncTask<Context, Void, String>
{
	@Override
	protected String doInBackground(Context... params)
	{
		try
		{
			GeradorToken gerToken = new GeradorToken();

			Context context = params[0];

			DatabaseManager dbm = DatabaseManager.getInstance(context);
			// Only the first stored server is used for the token; the others are not consulted.
			List<WebService> listaWBS = dbm.ListarWebServices();

			if (listaWBS.size() <= 0)
			{
				return gerToken.GeraToken(context, HttpClient.url);
			}
			else if (listaWBS.size() > 0)
			{
				return gerToken.GeraToken(context, listaWBS.get(0).getURL());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
