/*
 * Decides whether the device is online and whether photos may be sent, using Android's
 * active-network info. getNetworkClass labels the active network "WIFI", "MOBILE" or "" by passing
 * its type and subtype to isConnectionFast. isConnectionFast judges Wi-Fi by signal strength
 * through rotornaWifiForc and judges mobile by radio generation. verificaInternet and
 * verificaCondicoesDeEnvioDeFotos build on that label. getConexaoBase is a looser check that also
 * scans every network and, as a last resort, makes an HTTPS request through validaConServidores.
 * getSinalInternet only builds readable text, and no method keeps state between calls.
 */
package br.com.melralin.repvpcs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import br.com.melralin.repvpcs.CordovaApp;
import br.com.melralin.repvpcs.dao.DatabaseManager;

import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ServicoEstadoConexao {

	
	/**
	 * On a usable Wi-Fi network this returns true. On a usable mobile network it returns true only
	 * when the "fotoDadosMobile" setting is anything other than "true"; otherwise it returns
	 * false. For example, on LTE with the setting "false" the label is "MOBILE", the condition
	 * holds, and the result is true; with "true" the result is false. Any exception, such as a
	 * null Valor reaching equals, is swallowed and yields false.
	 */
	public static boolean verificaCondicoesDeEnvioDeFotos(Context context){
		boolean possoFazerEnvio = false;
		try{
			String statusConexao = getNetworkClass(context);

			if(statusConexao.equals("WIFI")){
				possoFazerEnvio = true;
			}else {
				// The setting is read only off Wi-Fi, so sending over Wi-Fi never depends on the
				// database.
				String _fotoDadosMobile = DatabaseManager.getInstance(context).getConfiguracao("fotoDadosMobile").Valor;
				if (statusConexao.equals("MOBILE") &&  !_fotoDadosMobile.equals("true")){
					possoFazerEnvio = true;
				}
				else {
					possoFazerEnvio = false;
				}
			}
		}catch (Exception e) {
		}
		return possoFazerEnvio;
	}
	
	
	/**
	 * Returns "" both when there is no active network and when isConnectionFast rejects it, so
	 * callers cannot tell a slow link from none. Only TYPE_MOBILE can pass isConnectionFast
	 * besides Wi-Fi, so "MOBILE" means a fast mobile link.
	 */
	private static String getNetworkClass(Context context) {    
		String conn = "";
	    ConnectivityManager cm =
	        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    if(info!=null){
	    	boolean status = isConnectionFast(info.getType(),info.getSubtype(), context);
	    	if(status){
	    		 if(info.getType() == ConnectivityManager.TYPE_WIFI){
	    			 return "WIFI";
	    		 }else{
	    			 return "MOBILE";
	    		 }
	    	}else{
		 		return "";
	    	}
	        	 
	    }    
	    return conn;
	}
	
	/**
	 * True only for the "WIFI" or "MOBILE" label, so a connected but slow link such as EDGE counts
	 * as no internet.
	 */
	public static boolean verificaInternet(Context context){
		boolean conecta = false;
		
		String statusConexao = ServicoEstadoConexao.getNetworkClass(context);
		if(statusConexao.equals("WIFI") || statusConexao.equals("MOBILE")){
			conecta = true;
		}
		
		return conecta;
	}

	
	/**
	 * Maps the current Wi-Fi RSSI to five levels (0 to 4) with calculateSignalLevel and returns
	 * true for level 1 or more, so only the weakest bucket fails. A null WifiManager or any
	 * exception gives false.
	 */
	public static boolean rotornaWifiForc(Context context) {

        WifiManager wifiManager=null;
		try {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			 if(wifiManager != null){
			List<ScanResult> scanResults = wifiManager.getScanResults();
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int wifiSignalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
			if(wifiSignalLevel >= 1)
			return true;

			 }

		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Gives the same verdict as isConnectionFast for the active network, and false when no network
	 * is active.
	 */
	public static boolean getIfConnectionIsFast(Context context){	    	
		ConnectivityManager cm =
			        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo info = cm.getActiveNetworkInfo();
			    if(info!=null){
			    	return isConnectionFast(info.getType(),info.getSubtype(), context);        	 
			    }
		return false;
	}

	/**
	 * Wi-Fi is judged by signal level via rotornaWifiForc, not by link speed. For mobile, 1xRTT,
	 * CDMA, EDGE, GPRS, iDEN and UNKNOWN are slow, and the other listed subtypes are fast. A
	 * subtype missing from the switch falls through to the final false, and every other network
	 * type returns false.
	 */
	public static boolean isConnectionFast(int type, int subType, Context context){
	    if(type == ConnectivityManager.TYPE_WIFI){
	    	return rotornaWifiForc(context);
	    } else if(type == ConnectivityManager.TYPE_MOBILE){
	        switch(subType){
	            case TelephonyManager.NETWORK_TYPE_1xRTT:
	                return false;
	            case TelephonyManager.NETWORK_TYPE_CDMA:
	                return false;
	            case TelephonyManager.NETWORK_TYPE_EDGE:
	                return false;
	            case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_GPRS:
	                return false;
	            case TelephonyManager.NETWORK_TYPE_HSDPA:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_HSPA:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_HSUPA:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_UMTS:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_EHRPD:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_EVDO_B:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_HSPAP:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_IDEN:
	                return false;
	            case TelephonyManager.NETWORK_TYPE_LTE:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_NR:
	                return true;
	            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	                return false;
	        }
	    }else{
	        return false;
	    }
	     return false;
	}
	
	/**
	 * Runs three checks in order and stops at the first that decides: the active network, then any
	 * other connected or connecting non-Bluetooth network, then a live HTTPS request. Any
	 * exception is logged to logNew.txt and gives false.
	 */
	public static boolean getConexaoBase(Context context){	    	
        boolean conexaoGlobal = false;
		try {
			final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			android.net.NetworkInfo[] allNetworkInfo = connMgr.getAllNetworkInfo();


			android.net.NetworkInfo info = connMgr.getActiveNetworkInfo();

			if (info != null) {
				CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "getConexaoBase tipo de conexao " + info.getTypeName(), true);

			}


			// An active, connected Wi-Fi or mobile network returns true at once. Any other
			// connected type returns false without trying the fallbacks below. An active network
			// that is not connected falls through to the scan.
			if ( info != null && info.isConnected()) {
				if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
					return true;
				}
				else if (info.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
				else {
					CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "getConexaoBase " + info.getType() + " ", true);
					return false;
				}
			}
			// procura outra rede conectada ou conectando que não seja bluetooth
			for (int counter = 0; counter < allNetworkInfo.length; counter++) {

				// CONNECTING also counts, so a network that is still coming up already makes this
				// return true.
				if ((allNetworkInfo[counter].getState() == NetworkInfo.State.CONNECTED || allNetworkInfo[counter].getState() == NetworkInfo.State.CONNECTING)) {

					if (allNetworkInfo[counter].getType() != ConnectivityManager.TYPE_BLUETOOTH){
						CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "getConexaoDiferente encontrada e está ativa "+ allNetworkInfo[counter].getTypeName(), true);

						return true;
					}
				}
			}
			// Reached only when no network is connected or connecting; this call blocks for as
			// long as validaConServidores takes.
			boolean validaConServidores = validaConServidores();

			if (!validaConServidores){

				CordovaApp.gravaLogTxtStatic("logNewMarc.txt", "sem conexao não conseguiu realizar o ping ", true);

			}

			return validaConServidores;


		}catch (Exception e){
			CordovaApp.gravaLogTxtStatic("logNew.txt","Erro ao verificar conexao getConexaoBase " + e.getMessage(),true);

		}

	     return conexaoGlobal;
	}

	
	/**
	 * Builds human-readable text, not a verdict. It stays "sem internet" when no network is active
	 * and "Sem sinal de internet" for types other than Wi-Fi and mobile. NR and any unlisted
	 * mobile subtype hit the default "Sem internet identificada", although isConnectionFast treats
	 * NR as fast.
	 */
	public static String getSinalInternet(Context context){	    	
		String conn = "sem internet";
	    ConnectivityManager cm =
	        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    if(info!=null){
	    	conn = "Sem sinal de internet";
	    	int type = info.getType();
	    	int subType = info.getSubtype();
	    	if(type == ConnectivityManager.TYPE_WIFI){
	    		boolean status = rotornaWifiForc(context);
	    		// The text carries only the boolean from rotornaWifiForc, not the signal level
	    		// itself.
	    		conn = " Wifi sinal (1 true = bom : 2 false = ruim): "+status;
	    	}else if(type == ConnectivityManager.TYPE_MOBILE){
	    		 switch(subType){
		    		 case TelephonyManager.NETWORK_TYPE_1xRTT:
		                 conn = "Mobile TYPE_1xRTT 50-100 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_CDMA:
		                 conn = "Mobile NETWORK_TYPE_CDMA 14-64 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_EDGE:
		                 conn = "Mobile NETWORK_TYPE_EDGE 50-100 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_EVDO_0:
		                 conn = "Mobile NETWORK_TYPE_EVDO_0 400-1000 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_EVDO_A:
		                 conn = "Mobile NETWORK_TYPE_EVDO_A 600-1400 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_GPRS:
		                 conn = "Mobile NETWORK_TYPE_GPRS ~ 100 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_HSDPA:
		                 conn = "Mobile NETWORK_TYPE_HSDPA  2-14 Mbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_HSPA:
		                 conn = "Mobile NETWORK_TYPE_HSPA  700-1700 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_HSUPA:
		                 conn = "Mobile NETWORK_TYPE_HSUPA  1-23 Mbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_UMTS:
		                 conn = "Mobile NETWORK_TYPE_UMTS ~ 400-7000 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_EHRPD:
		                 conn = "Mobile NETWORK_TYPE_EHRPD ~ 1-2 Mbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_EVDO_B:
		                 conn = "Mobile NETWORK_TYPE_EVDO_B ~ ~ 5 Mbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_HSPAP:
		                 conn = "Mobile NETWORK_TYPE_HSPAP~ 10-20 Mbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_IDEN:
		                 conn = "Mobile NETWORK_TYPE_IDEN ~25 kbps";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_LTE:
		                 conn = "Mobile NETWORK_TYPE_LTE ~ 10+ Mbpss";
		                 break;
		             case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		                 conn = "Mobile NETWORK_TYPE_UNKNOWN -- desconhecido";
		                 break;
		             default:
		                 conn = "Sem internet identificada";
		                 break;
	    		 }
	    	}
	    	
	    }    
	    return conn;
	}
	
	/**
	 * Makes a blocking HTTPS GET and returns true only for HTTP 200; any other status or any
	 * exception (DNS, TLS, timeout) gives false. With a 150 s connect timeout and a 100 s read
	 * timeout, a dead network can hold the caller for minutes. On Android's main thread the
	 * request is refused with an exception, which here becomes false.
	 */
	public static boolean validaConServidores(){
		try {
			URL url = new URL("https://www.google.com:443");

			HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
			urlc.setRequestProperty("Connection", "close");
			urlc.setReadTimeout(100000);
			urlc.setConnectTimeout(150000);
			urlc.setRequestMethod("GET");
			urlc.setDoInput(true);

			urlc.connect();

			int code = urlc.getResponseCode();
			if (code == HttpsURLConnection.HTTP_OK) {
				urlc.disconnect();
				return true;
			} else {
				urlc.disconnect();
				return false;
			}
		} catch (Exception e) {
			
			return false;
		}
	}

}
