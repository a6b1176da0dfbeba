/*
 * Abstract transport that the API classes code against; SubmitOrderApi creates an HttpsConn and
 * posts its request body through syncRequestPostData.
 */
package com.soldelio.showcase.engine.api;

public abstract class NetConnection {

	public abstract String syncRequestPostData(String requestUrl,String postData) throws Exception;
	
	public abstract String syncRequestGet(String requestUrl);
	
	public abstract void asyncRequestPostData(String requestUrl,String postData);
	
	public abstract void asyncRequestGet(String requestUrl);
	
	public abstract void toastServerUpdateOver(String requestUrl, String postData);
}
