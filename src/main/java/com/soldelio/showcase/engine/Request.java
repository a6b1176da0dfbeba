package com.soldelio.showcase.engine;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Request object.
 * 
 *
 */
public class Request {
	
	public Delegate delegate;
	
	/**
	 * Usage to recognize different request type.
	 */
	public int usage;
	
	/**
	 * Holds one of the RequestMode values; HttpRequestThread answers OTHER and any other value
	 * with a failure.
	 */
	public int mode;
	
	public String uri;
	
	/**
	 * For GET this becomes a UTF-8 query string; for POST it becomes the form body.
	 */
	public List<NameValuePair> data;
	
	public String requestString;//just for post string to server
	
	/**
	 * Read only in POST_STRING mode.
	 */
	public int requestCode;//for post string to server, 1: login, 2: logout
		
	/**
	 * Target passed to FileUtils.saveSyncFile in GET_FILE mode.
	 */
	public String fileDir;
	
	/**
	 * Request priority.<br>
	 * HIGH-->NORMAL-->LOW
	 */
	public int requestLevel;
	
	public interface Usage{
		public final int TEST = 1;   
	}
		
	public interface RequestMode{
		public final int GET = 1;
		public final int POST = 2;	
		public final int OTHER = 3;
		public final int POST_STRING = 4;
		public final int GET_FILE = 5;
	}
	
	public interface RequestLevel{
		public final int HIGHT = 1;
		public final int NORMAL = 2;	
		public final int LOW = 3;
	}
	
	public interface RequestURI{
		
	}
}
