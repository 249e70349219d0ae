package br.com.cyroto.quizapp.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the quiz web service. Every method returns the parsed body, or null when anything
 * fails (bad URL, no connection, timeout, status other than 2xx, body that is not the expected
 * JSON); nothing is thrown to the caller.
 */
public class JSONDownLoaderMAKER {

	// 15 s para conectar e 15 s para ler
	private static final int TIMEOUT = 15000;

	public JSONArray downloaderJSONArray(String url) {
		try {
			return new JSONArray(baixar(url, null));
		} catch (Exception e) {
			SmarterLogMAKER.e("Erro baixando " + url + ": " + e.toString());
			return null;
		}
	}

	public JSONObject downloaderJSONObject(String url) {
		try {
			return new JSONObject(baixar(url, null));
		} catch (Exception e) {
			SmarterLogMAKER.e("Erro baixando " + url + ": " + e.toString());
			return null;
		}
	}

	/**
	 * Sends the parameters as an application/x-www-form-urlencoded body in UTF-8.
	 */
	public JSONObject downloaderJSONObjectPOST(String url, List<NameValuePair> parametros) {
		try {
			return new JSONObject(baixar(url, parametros));
		} catch (Exception e) {
			SmarterLogMAKER.e("Erro enviando para " + url + ": " + e.toString());
			return null;
		}
	}

	/**
	 * GET when parametros is null, otherwise POST of the form. A parameter with a null value is
	 * sent as its bare name.
	 */
	private String baixar(String url, List<NameValuePair> parametros) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setConnectTimeout(TIMEOUT);
			conexao.setReadTimeout(TIMEOUT);
			if (parametros != null) {
				StringBuilder corpo = new StringBuilder();
				for (NameValuePair parametro : parametros) {
					if (corpo.length() > 0) {
						corpo.append('&');
					}
					corpo.append(URLEncoder.encode(parametro.getName(), "UTF-8"));
					if (parametro.getValue() != null) {
						corpo.append('=').append(URLEncoder.encode(parametro.getValue(), "UTF-8"));
					}
				}
				byte[] bytes = corpo.toString().getBytes("UTF-8");
				conexao.setRequestMethod("POST");
				conexao.setDoOutput(true);
				conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conexao.setFixedLengthStreamingMode(bytes.length);
				OutputStream saida = conexao.getOutputStream();
				saida.write(bytes);
				saida.close();
			}
			int status = conexao.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status);
			}
			BufferedReader leitor = new BufferedReader(new InputStreamReader(conexao.getInputStream(), "UTF-8"));
			StringBuilder resposta = new StringBuilder();
			String linha;
			while ((linha = leitor.readLine()) != null) {
				resposta.append(linha).append('\n');
			}
			leitor.close();
			return resposta.toString();
		} finally {
			conexao.disconnect();
		}
	}
}
