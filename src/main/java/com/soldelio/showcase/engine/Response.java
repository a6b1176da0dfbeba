package com.soldelio.showcase.engine;

/**
 * Response object.
 *
 */
public class Response {
	
	/**
	 * Response delegate, where send response to.
	 */
	public Delegate delegate;
	
	/**
	 * Different Usage to match the usage sent in request.
	 */
	public int usage;
	
	public String responseStr;
	
	/**
	 * Stays 0 when a GET or POST gets a non-200 reply without throwing.
	 */
	public int responseCode;
	
	public interface ResponseInfo{
		public static final String RES_FAIL_STR = "Request Failure!";
		/**
		 * Failure codes lie outside the HTTP range, so they cannot collide with a real status such
		 * as 200.
		 */
		public static final int RES_FAIL_CODE = 0x111;
		public static final int RES_NET_FAIL_CODE = 0x222;
	}
}
