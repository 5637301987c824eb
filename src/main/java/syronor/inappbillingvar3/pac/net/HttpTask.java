/*
 * Runs one HTTP request on an AsyncTask background thread through a DefaultHttpClient, with
 * 30-second connect and read timeouts and the device WebView's user agent. The constructor picks
 * GET or POST. doInBackground stores the response body in result and shuts the client down, then
 * onPostExecute hands result to onResult on the UI thread for subclasses to handle. Because the
 * client is closed after one request, each instance serves a single call.
 */
package syronor.inappbillingvar3.pac.net;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpTask extends AsyncTask{
	/**
	 * True sends params as a url-encoded POST body via postData; false issues a GET via fetchData.
	 */
	boolean usePost;
	Context context;
	String url;
	/**
	 * Stays empty until the request ends, then holds the body, an empty string, or "IOException"
	 * from a failed POST.
	 */
	public String result="";
	HttpClient client;
	List params;
	
	public HttpTask(Context c,String s,boolean post){
		usePost = post;
		context = c;
		url = s;
		if(params == null){
			params = new ArrayList(1);
		}
		closeClient();
		client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		
		String ua = new WebView(context).getSettings().getUserAgentString();
		
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT,ua);
	}
	
	private void closeClient(){
		//free an old client
		if(client != null){
			client.getConnectionManager().shutdown();client = null;
		}
		
	}

	/**
	 * Responses below status 400 are read line by line and joined without line breaks, so "a\nb"
	 * arrives as "ab"; error statuses and IOExceptions return an empty string.
	 */
	private String fetchData(){
		String data = "";
		try {
            String line;
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = client.execute(httpGet);
           if(response.getStatusLine().getStatusCode() < 400){
        	   InputStream httpsInputStream = response.getEntity().getContent();
        	   InputStreamReader isr = new InputStreamReader(httpsInputStream);
        	   BufferedReader br = new BufferedReader(isr);
        	   StringBuilder sBuilder = new StringBuilder();
        	   while((line=br.readLine())!= null){
        		   sBuilder.append(line);
        	   }
        	   data = sBuilder.toString();
        	   httpsInputStream.close();
           }
		} catch (IOException e) {
			// the data stays empty
		}
		return data;
	}
	
	/**
	 * Unlike fetchData, an IOException here returns the literal text "IOException", so callers see
	 * a non-empty reply.
	 */
	private String postData(){
		try {
			String data = "";
			String line;
			HttpPost httpPost = new HttpPost(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			httpPost.setEntity(entity);
            HttpResponse response = client.execute(httpPost);
           if(response.getStatusLine().getStatusCode() < 400){
        	   InputStream httpsInputStream = response.getEntity().getContent();
        	   InputStreamReader isr = new InputStreamReader(httpsInputStream);
        	   BufferedReader br = new BufferedReader(isr);
        	   StringBuilder sBuilder = new StringBuilder();
        	   while((line=br.readLine())!= null){
        		   sBuilder.append(line);
        	   }
        	   data = sBuilder.toString();
        	   httpsInputStream.close();
           }
           return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "IOException";
	}
	public final void cancelTask(){
		this.cancel(true);
	}
	public void onResult(String str){
		
	}
	/**
	 * Pairs are only sent by a POST, and they must be added before execute.
	 */
	public final void addParam(String k, String v){
		if(params == null){params = new ArrayList(1);}
		((ArrayList)params).add(new BasicNameValuePair(k,v));
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		String res= "";
		if(usePost)	res = postData();	else res = fetchData();
		result = res.toString();
		closeClient();
		return null;
	}
	@Override
	protected void onPostExecute(Object result){
		cancel(true);
		// This runs on the UI thread, so subclasses may touch views in onResult.
		onResult(this.result);
	}
}
