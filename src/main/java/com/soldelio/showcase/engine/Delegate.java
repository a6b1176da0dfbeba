package com.soldelio.showcase.engine;

/**
 * Callback delegate operating for request request.
 * 
 */
public interface Delegate {

	/**
	 * Do request request when the method is called.
	 */
	public void doRequest(Object result);
			
	/**
	 * Callback method of request request, the parameter is response 
	 * sent by application server.   
	 */
	public void callback(Response response);
	
}
