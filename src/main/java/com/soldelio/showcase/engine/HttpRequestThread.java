/*
 * Worker thread that drains the request queue held by HttpUtils, performs each request with Apache
 * HttpClient, and hands the result back to the thread that built this object. Each request gets a
 * Response appended to listResponse before its call, and exactly one message is posted to mHandler
 * after the call; the handler takes the head of the list, so responses reach their delegates in
 * request order. It handles GET with query parameters, form POST, raw string POST (which carries
 * login cookies over to logout), and file download. When the queue is empty, run returns and the
 * thread ends.
 */
package com.soldelio.showcase.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.utils.FileUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestThread extends Thread {

	/**
	 * The worker appends to this list and the handler thread removes index 0, which is why the
	 * constructor wraps it with Collections.synchronizedList.
	 */
	public List<Response> listResponse;
	
	/**
	 * Failure of the current request, reset at the start of each loop pass.
	 */
	private Exception exception;
	
	private final int MSG_HANDLER = 1;
	
	/**
	 * 30 000 ms, used as both the connect timeout and the read timeout.
	 */
	private final int REQUEST_TIMEOUT = 30*1000;
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so that thread
	 * needs a Looper, and every callback runs on it. Each MSG_HANDLER message consumes one queued
	 * response.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_HANDLER){
				if(listResponse != null && listResponse.size() != 0){
					// Taking the head pairs the k-th message with the k-th response, which is
					// already filled because its message is sent only after its request finishes.
					Response response = listResponse.remove(0);
					// A null entry or null delegate is removed with no callback, so later
					// responses still reach theirs.
					if(response == null || response.delegate == null){					
						return;
					}
					

					response.delegate.callback(response);		
				}				
			}		
		}
		
	};
	
	
	public HttpRequestThread() {
		super();
		listResponse =  Collections.synchronizedList(new ArrayList<Response>());
	}
	


	@Override
	public void run() {
		
		//take queued requests from HttpUtils until none are left
		while(HttpUtils.getInstance().hasRequest()){		
			// Without this reset, a failure left over from the previous request would mark the
			// next one as failed too.
			exception = null;
			Request request = HttpUtils.getInstance().nextRequest();
			// A null from the queue is skipped, with no response and no callback.
			if(request == null){
				continue;
			}
						
			Response response = new Response();
			response.delegate = request.delegate;	
			response.usage = request.usage;
			// Queued before the network call so that its place in the list matches the order of
			// the messages sent below.
			listResponse.add(response);
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);
			// A new client is built for every request.
			HttpClient httpclient = new DefaultHttpClient(httpParameters); 
			
			if(Request.RequestMode.GET == request.mode){
				String uri = request.uri;
				// Parameters are form-encoded and appended: uri "/items" with q="a b" and n="2"
				// becomes "/items?q=a+b&n=2".
				if(request.data != null){
					String dataString = URLEncodedUtils.format(request.data, "UTF-8");
					uri = uri + "?" + dataString;
				}
				
				HttpGet httpget = new HttpGet(uri);
				HttpResponse httpResponse = null;
				try {
					httpResponse = httpclient.execute(httpget);
					// A status other than 200 with no exception leaves responseCode at its default
					// 0 and responseStr null, and the message is still sent; the POST branches
					// behave the same way.
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						response.responseCode = HttpStatus.SC_OK;
						response.responseStr = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8); 
						Header[] h = httpResponse.getAllHeaders(); 
						System.out.println(h);
					}				
				}catch (ClientProtocolException e) {
					exception = e;
				} catch (IOException e) {
					exception = e;
				} catch (Exception e){
					exception = e;
				}finally{
					// Any caught exception replaces the result with RES_FAIL_CODE and
					// RES_FAIL_STR, and the message is sent in either case, so this response's
					// queue entry is always consumed.
					if(exception != null){
						response.responseCode = Response.ResponseInfo.RES_FAIL_CODE;
						response.responseStr = Response.ResponseInfo.RES_FAIL_STR;	
						exception.printStackTrace();
					}
										
					Message msg = new Message();
					msg.what = MSG_HANDLER;
					mHandler.sendMessage(msg);							
				}				

			}else if(Request.RequestMode.POST == request.mode){
				HttpPost httppost = new HttpPost(request.uri);
				HttpResponse httpResponse = null;  			 
		 
				try {
					if(request.data!=null){
						// Sends the data as a UTF-8 application/x-www-form-urlencoded body; with
						// null data the POST has no body.
						httppost.setEntity(new UrlEncodedFormEntity(request.data, HTTP.UTF_8));															
					}
					httpResponse = httpclient.execute(httppost);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						response.responseCode = HttpStatus.SC_OK;
						response.responseStr = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					}
				}catch (UnsupportedEncodingException e) {
					exception = e;
				}catch (ClientProtocolException e) {
					exception = e;
				} catch (IOException e) {
					exception = e;
				} catch (Exception e){
					exception = e;
				}finally{
					if(exception != null){
						response.responseCode = Response.ResponseInfo.RES_FAIL_CODE;
						response.responseStr = Response.ResponseInfo.RES_FAIL_STR;		
						exception.printStackTrace();
					}
					
								
					Message msg = new Message();
					msg.what = MSG_HANDLER;
					mHandler.sendMessage(msg);							
				}		
				
			}else if(Request.RequestMode.POST_STRING == request.mode){
				HttpPost httppost = new HttpPost(request.uri);
				HttpResponse httpResponse = null;
				
				if(request.requestCode == 2){	//2:logout,must be put the header in request header
					Header[] lastHeaders = ShowcaseApp.getInstance().loginResponseHeaders;
					// Each Set-Cookie value saved from the last stored login reply is resent as a
					// Cookie header; with no saved headers, logout is sent without cookies.
					if(lastHeaders!=null&&lastHeaders.length>0){
						for(Header h:lastHeaders){
							if(h.getName().equalsIgnoreCase("Set-Cookie")){
								httppost.addHeader("Cookie",h.getValue());
							}
						}							
					}
				}
				
		 
				try {
					if(request.requestString!=null){
						// A null requestString leaves the POST without a body.
						httppost.setEntity(new StringEntity(request.requestString, "UTF-8"));
					}
					httpResponse = httpclient.execute(httppost);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						response.responseCode = HttpStatus.SC_OK;
						response.responseStr = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
						if(request.requestCode == 1){ //1:login
							Header[] newlogonResponseHeaders = httpResponse.getAllHeaders(); 
							// All headers of a 200 login reply replace the stored set, while an
							// empty header array leaves the earlier set in place.
							if(newlogonResponseHeaders!=null&&newlogonResponseHeaders.length>0){
								ShowcaseApp.getInstance().loginResponseHeaders = newlogonResponseHeaders;
							}
						}
					}
					

				}catch (UnsupportedEncodingException e) {
					exception = e;
				}catch (ClientProtocolException e) {
					exception = e;
				} catch (IOException e) {
					exception = e;
				} catch (Exception e){
					exception = e;
				}finally{
					if(exception != null){
						response.responseCode = Response.ResponseInfo.RES_FAIL_CODE;
						response.responseStr = Response.ResponseInfo.RES_FAIL_STR;		
						exception.printStackTrace();
					}
					
								
					Message msg = new Message();
					msg.what = MSG_HANDLER;
					mHandler.sendMessage(msg);							
				}				
			}else if(Request.RequestMode.GET_FILE == request.mode){ 
				try {
					HttpGet httpget = new HttpGet(request.uri);
					HttpResponse httpResponse = httpclient.execute(httpget);
					HttpEntity entity = httpResponse.getEntity();
					// Only a 200 reply is saved to disk and reported as 200 "successfully"; any
					// other status fails as an exception does.
					if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
						throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
					// Streams the body to FileUtils.saveSyncFile together with request.fileDir;
					// any exception it throws fails the request.
					FileUtils.saveSyncFile(entity.getContent(), request.fileDir);					
				}catch (Exception e){
					exception = e;
				}finally{
					if(exception != null){
						response.responseCode = Response.ResponseInfo.RES_FAIL_CODE;
						response.responseStr = Response.ResponseInfo.RES_FAIL_STR;		
						exception.printStackTrace();
					}else{
						response.responseCode = HttpStatus.SC_OK;
						response.responseStr = "successfully";							
					}
															
					Message msg = new Message();
					msg.what = MSG_HANDLER;
					mHandler.sendMessage(msg);							
				}						
			}else{
				// OTHER or an unknown mode sends nothing, yet its response is queued: it fails, and
				// gets its one callback like every other request.
				response.responseCode = Response.ResponseInfo.RES_FAIL_CODE;
				response.responseStr = Response.ResponseInfo.RES_FAIL_STR;
				Message msg = new Message();
				msg.what = MSG_HANDLER;
				mHandler.sendMessage(msg);
			}
				
		}
				
	}

}
