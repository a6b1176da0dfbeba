package com.soldelio.showcase.utils;

import com.soldelio.showcasecn.dev.R;

/**
 * Constants shared by the screens: library file types, MIME types, tag colours, the demo
 * companies and the customer protocol keys. File and folder names are in FileConsts.
 */
public class Consts {

	/**
	 * Colour resources given to the product tags, in order.
	 */
	public static final int[] TAG_COLORS = {
		R.color.pos1_reddish_brown, R.color.pos2_orange, R.color.pos3_yellow, R.color.pos4_grass_green,
		R.color.pos5_sky_blue, R.color.pos6_pink, R.color.pos7_gray
	};

	/**
	 * Library file types as the server sends them; the same strings name the download folders.
	 */
	public interface FileType {
		/**
		 * Renaming any of these renames the download folders, so files fetched before are no
		 * longer found in them.
		 */
		String VIDEO = FileConsts.ServerFileType.FILE_VIDEO;
		String PDF = FileConsts.ServerFileType.FILE_PDF;
		String WORD = FileConsts.ServerFileType.FILE_WORD;
		String KEYNOTE = FileConsts.ServerFileType.FILE_KEYNOTE;
		String EXCEL = FileConsts.ServerFileType.FILE_EXCEL;
		/**
		 * This one has no server constant. It still has to be the string the server sends for epub
		 * files.
		 */
		String EPUB = "epub";
	}

	/**
	 * Lower-case file extension, with its dot, and the MIME type a file is opened with.
	 */
	public static final String[][] MIME_MapTable = {
		{".3gp", "video/3gpp"},
		{".avi", "video/x-msvideo"},
		{".doc", "application/msword"},
		{".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
		{".epub", "application/epub+zip"},
		{".key", "application/x-iwork-keynote-sffkey"},
		{".m4v", "video/x-m4v"},
		{".mov", "video/quicktime"},
		{".mp4", "video/mp4"},
		{".mpeg", "video/mpeg"},
		{".mpg", "video/mpeg"},
		{".pdf", "application/pdf"},
		{".pps", "application/vnd.ms-powerpoint"},
		{".ppt", "application/vnd.ms-powerpoint"},
		{".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
		{".xls", "application/vnd.ms-excel"},
		{".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}
	};

	/**
	 * The demo data asset, unzipped into the app's root folder.
	 */
	public interface DemoZipFolder {
		/**
		 * This must match the asset's file name.
		 */
		String DEMO = "demo.zip";
	}

	/**
	 * Company id, account and password of a demo login. Each demo company has its own interface of
	 * the same three keys.
	 */
	public interface DemoZhengdafu {
		String COMPANY_ID = "zhengdafu";
		String ACCOUNT_ID = "demo";
		String PASSWORD = "demo";
	}

	public interface DemoGreatsun {
		String COMPANY_ID = "greatsun";
		String ACCOUNT_ID = "demo";
		String PASSWORD = "demo";
	}

	/**
	 * Keys of the customer tables in the customer sync with the server.
	 */
	public interface Customer {
		/**
		 * These are the names of the customer tables as the server knows them. A changed value no
		 * longer matches in the sync.
		 */
		String SHOWCASE_CUSTOMER = "showcase_customer";
		String SHOWCASE_CUSTOMER_ADDRESS = "showcase_customer_address";
		String SHOWCASE_CUSTOMER_ATTRIBUTE = "showcase_customer_attribute";
		String SHOWCASE_CUSTOMER_CONTACTS = "showcase_customer_contacts";
	}

	/**
	 * Which customers ShowcaseDB.getAllCustomer returns: all of them or the published ones.
	 */
	public interface GetCustomer {
		/**
		 * These values are passed as the filter argument of ShowcaseDB.getAllCustomer.
		 */
		int SHOWCASE_CUSTOMER_GET_ALL = 0;
		int SHOWCASE_CUSTOMER_GET_PUBLISH = 1;
	}
}
