package com.soldelio.showcase.engine.api;

import android.util.Log;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Network access over Apache HttpClient. Every call builds a new client with a 30-second connect
 * and read timeout and blocks until the server replies, so it must not run on the UI thread.
 */
public class HttpsConn extends NetConnection {
	
	private final int REQUEST_TIMEOUT = 30000;

	public HttpsConn(){

	}

	@Override
	public void asyncRequestGet(String requestUrl) {

	}

	@Override
	public void asyncRequestPostData(String requestUrl, String postData) {

	}
	
	/**
	 * Returns the entity's declared length cast to int. If the server sends no length, the -1 from
	 * HttpClient comes back as -1. A failed request returns 0, so callers cannot tell a failure
	 * from an empty file.
	 */
	public int getContentLength(String downloadUrl){

		try {
			HttpClient httpClient = this.getHttpClient();  
			
			HttpGet httpGet = new HttpGet(downloadUrl);  
	        HttpResponse httpResponse = httpClient.execute(httpGet);  
	        
	        HttpEntity httpEntity = httpResponse.getEntity();  
	        return (int) httpEntity.getContentLength();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
		
	}

	@Override
	public String syncRequestGet(String requestUrl) {

		return null;
	}
	
	/**
	 * Get http client object
	 * 
	 * @return
	 */
	public HttpClient getHttpClient() {
		// A fresh client is built per call, so no connections or cookies are shared between
		// requests. The session is carried only by the Cookie header each caller sets.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);

		return new DefaultHttpClient(httpParameters);
	}
	
	@Override
	public String syncRequestPostData(String requestUrl, String postData) throws Exception{

		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(requestUrl);
		// Stays null unless the POST completes. Any status other than 200 also resets it to null,
		// even when a body was read.
		String resposneStr = null;
		try{
			
		    System.out.println(requestUrl);

			Log.i("test", "JSESSIONID = <hidden>");
			// The session id from the login state is sent as a cookie on every POST, so requests
			// made before login carry whatever SESSION_ID holds at that time.
			httpPost.setHeader("Cookie", "JSESSIONID = " + ShowcaseApp.LoginInfo.SESSION_ID);
			StringEntity entity = new StringEntity(postData, HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The body is read before the status is checked, so an error page is still consumed
			// and printed before it is thrown away.
			resposneStr = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);

			System.out.println(resposneStr);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				resposneStr = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			// The exception is rethrown after logging, so callers see network and encoding
			// failures rather than a null result.
			throw e;
		}
		
		return resposneStr;
	}
	
	@Override
	public void toastServerUpdateOver(String requestUrl, String postData) {
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(requestUrl);
        
        try {  
        	httpPost.setHeader("Cookie",
                    "JSESSIONID = " + ShowcaseApp.LoginInfo.SESSION_ID);
        	
        	// The body is UTF-8, as in syncRequestPostData. The status code is read but ignored,
        	// and every failure is only logged.
        	StringEntity entity = new StringEntity(postData, HTTP.UTF_8);//set POST data  
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpResponse.getStatusLine().getStatusCode();
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        catch (Exception e) {  
        	e.printStackTrace();
		}

	}
	
	/**
	 * Saves the body to fileDir only on a 200 response. Returns false for any other status. On an
	 * exception it deletes any partly written file and rethrows.
	 */
	public boolean syncRequestGetFile(String requestUrl, String fileDir) throws Exception{
		
		HttpClient httpClient = getHttpClient();  
		HttpGet httpGet = new HttpGet(requestUrl);  
		boolean success = false;
		try {  
            HttpResponse httpResponse = httpClient.execute(httpGet);  
              
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	HttpEntity entity = httpResponse.getEntity();  
            	FileUtils.saveSyncFile(entity.getContent(), fileDir);
            	success = true;
            }
            return success;
        } catch (Exception e) {  
            e.printStackTrace();  
            File f = new File(fileDir); 
            if (f.exists()){
            	f.delete();
            	System.out.println("-----------download file exception------------- " + fileDir);
            }
            throw e;
        }
	}
	
	/**
	 * Returns the HTTP status so the caller can branch on it. 0 means the request or the saving of
	 * the body threw; that failure is swallowed and any partial file is deleted.
	 */
	public int syncProductImage(String requestUrl, String fileDir) throws Exception{
		
		HttpClient httpClient = getHttpClient();  
		HttpGet httpGet = new HttpGet(requestUrl);
		int code = 0;
		try {  
            HttpResponse httpResponse = httpClient.execute(httpGet);
            code = httpResponse.getStatusLine().getStatusCode();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	HttpEntity entity = httpResponse.getEntity(); 
				FileUtils.saveSyncFile(entity.getContent(), fileDir);
            }

        } catch (Exception e) {
            e.printStackTrace();
            code = 0;
            File f = new File(fileDir);
            if (f.exists()){
            	f.delete();
            	System.out.println("-----------download file exception------------- " + fileDir);
            }
        }
		return code;
	}
	
	/**
	 * Resumable download: asks for bytes from startPosition to the end. For example, 1024 sends
	 * "Range: bytes=1024-". The open content stream is returned unread, and the caller must read
	 * and close it. Only a 206, or a 200 when startPosition is 0, gives a stream: a server that
	 * ignores Range sends the whole file from byte 0. Returns null for any other status or if the
	 * request throws. fileDir is not used here.
	 */
	public InputStream syncRequestGetFile(String requestUrl, String fileDir, long startPosition) throws Exception{
		InputStream in = null;
		HttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(requestUrl);

		try {

			httpGet.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)" );
			httpGet.setHeader("Range", "bytes=" + startPosition + "-" );

			HttpResponse httpResponse = httpClient.execute(httpGet);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_PARTIAL_CONTENT || (code == HttpStatus.SC_OK && startPosition == 0)){
				HttpEntity entity = httpResponse.getEntity();
				in = entity.getContent();
			}
				return in;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}
}
