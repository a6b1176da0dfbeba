/*
 * Holds names shared by the storage code: database files, per-type directory names, root paths and
 * type tags. Every field is a static String that is not final, so other code can reassign it at
 * run time.
 */
package com.soldelio.showcase.utils;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class FileConsts{
	//showcase db
	public static  String COMMON_DB_NAME = "showcase.sqlite";
	public static  String COMMON_DEMO_DB_NAME = "showcase_lite.sqlite";
	

	//files dir name
	public static  String PRODUCT_IMG_DIR_NAME = "ProductImages";
	public static  String CATALOG_IMG_DIR_NAME = "CatalogImages";
	public static  String EPUB_DIR_NAME = "Epub";
	public static  String CONFIG_IMG_DIR_NAME = "ConfigImages";
	public static  String LIBRARY_IMG_DIR_NAME = "LibraryImages";
	/**
	 * getHomelogoByCompanyId looks for each company's logo in this directory.
	 */
	public static  String SKIN_IMG_DIR_NAME = "SkinsImages";
	public static  String FILE_KEYNOTE_DIR_NAME="Keynote";
	public static  String FILE_PDF_DIR_NAME="Pdf";
	public static  String FILE_EPUB_DIR_NAME="epub";
	public static  String FILE_VIDEO_DIR_NAME="Vedio";
	public static  String FILE_TEMP_DOWNLOAD_DIR_NAME="TempDownload";
	public static  String FILE_WORD_DIR_NAME="Word";
	public static  String FILE_PPT_DIR_NAME="Ppt";
	public static  String FILE_EXCEL_DIR_NAME="Excel";
	public static  String FILE_OTHER_DIR_NAME="Other";
	public static   String ORDER_PDF_DIR = "OrderPDF";
	
	public static  String FOLDER_SPLIT_CHARACTER = "/";
	/**
	 * Evaluates to "/showcase/". It and the two roots below are computed once at class
	 * initialization, so reassigning FOLDER_SPLIT_CHARACTER later does not change them.
	 */
	public static  String APP_ROOT_PATH = FOLDER_SPLIT_CHARACTER+ "showcase" + FOLDER_SPLIT_CHARACTER;
	/**
	 * Evaluates to "/data/data/com.showcase/".
	 */
	public static  String NOSDCARD_DIR_ROOT = FOLDER_SPLIT_CHARACTER + "data" + FOLDER_SPLIT_CHARACTER +"data" 
		+ FOLDER_SPLIT_CHARACTER + "com.showcase" + FOLDER_SPLIT_CHARACTER;
	/**
	 * Evaluates to "/sdcard/showcase/"; the lint warning for this hard-coded path is suppressed at
	 * class level.
	 */
	public static  String SDCARD_DIR_ROOT = FOLDER_SPLIT_CHARACTER +"sdcard" + APP_ROOT_PATH;
	
	//Common skin path
	public static  String COMMON_SKIN_NAME = "SkinImage.zip";  
	
	public static String LOGIC_DEFAULT_IMAGE_DIR_NAME = "logic_default_image";
	
	//file type in server config
	public static class ServerFileType{
		/**
		 * Type tags as the server config spells them; FileType below holds client file extensions,
		 * and both contain "keynote".
		 */
		public static String FILE_WORD = "word";
		public static String FILE_PDF = "pdf";
		public static String FILE_EXCEL = "excel";
		public static String FILE_VIDEO = "VEDIO";
		public static String FILE_KEYNOTE = "keynote";
	}
	
	//file type in client fileExt
	public static class FileType{
		public static String FILE_PPT = "ppt";
		public static String FILE_PPTX = "pptx";
		public static String FILE_KEYNOTE = "keynote";
		public static String FILE_MP4 = "mp4";
		public static String FILE_PDF = "pdf";
		public static String FILE_WORD = "doc";
		public static String FILE_WORDS = "docs";
		public static String FILE_EXCEL = "excel";
	}
	
	// fallback font file name
	public static String Droid_Sans_Fallback="DroidSansFallback.ttf";

}
