/*
 * A lazily created shared instance routes a sync request by its type code to the matching method
 * for library files, products or custom data, passing the directory through unchanged.
 */
package com.soldelio.showcase.utils;

public class AsyncUtil {
	
	public static final int LIBRARY_FILE_TYPE = 0;
	public static final int PRODUCT_TYPE = 1;
	public static final int CUSTOM_TYPE = 2;
	
	private static AsyncUtil instance;
	
	public static synchronized AsyncUtil getAsyncInstance(){
		if(instance == null){
			instance = new AsyncUtil();
		}
		return instance;
	}
	
	public void syncData(int syncType , String fileDir){
		
		// Codes other than 0, 1 or 2 reach the default branch and do nothing.
		switch (syncType) {
		case LIBRARY_FILE_TYPE:
			syncLibraryFile(fileDir);
			break;
		case PRODUCT_TYPE:
			syncProduct(fileDir);
			break;
		case CUSTOM_TYPE:
			syncCustom(fileDir);
			break;
		default:
			break;
		}
		
	}
	
	public void syncLibraryFile(String fileDir){
		
	}
	
	
	public void syncProduct(String fileDir){
		
	}
	
	public static void syncCustom(String fileDir){
		
	}
	
	
}
