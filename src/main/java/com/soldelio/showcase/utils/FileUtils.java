/*
 * Sets up and manages the app's file tree on external storage: an app root, per-company folders
 * with fixed subfolders, bundled assets copied out on first use, and zip archives unpacked into
 * folders. Its state lives in static fields. getInstance stores the Context, initAppFolder derives
 * ShowcaseRootPath from it, and initCompanyFolder sets CompanyFolderRootPath. That order of calls
 * must come before any method that builds paths from those roots. Every file copy funnels into the
 * BufferedInputStream overload of copyFile, and the zip and setup methods print their failures
 * rather than throw them.
 */
package com.soldelio.showcase.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	/**
	 * Set only by initAppFolder; names such as the company id and the demo asset are joined to it
	 * directly, with no separator added in between.
	 */
	public static String ShowcaseRootPath;
	/**
	 * Set by initCompanyFolder to the root plus the company id; checkFileExisting, createFileUrl
	 * and getOrderPdfDir all build their paths from it.
	 */
	public static String CompanyFolderRootPath;
	private static String LogicDefaultImageDir; 
	private static FileUtils instance = null;
	/**
	 * Replaced on every getInstance call; the static init methods open assets and find storage
	 * through it.
	 */
	private static Context mContext;

	private FileUtils() {
	}

	/**
	 * Creates one shared instance lazily and without locking, but stores the given context on
	 * every call, so the latest caller's context is the one later static calls use.
	 */
	public static FileUtils getInstance(Context context) {
		mContext = context;
		if (instance == null)
			instance = new FileUtils();
		return instance;
	}

	// 应用根目录位于外部存储的应用专属文件目录下
	public static void initAppFolder() {
		// getExternalFilesDir(null) is the app-specific external files folder; getInstance must
		// have run first so that mContext is set.
		ShowcaseRootPath = mContext.getExternalFilesDir(null).getAbsolutePath() + FileConsts.APP_ROOT_PATH;
	}
	
	public static void initDemoFolder(){
		// Runs on a new thread so the caller does not wait for the copy; errors are only printed
		// and nothing reports completion.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String filePath  = ShowcaseRootPath + Consts.DemoZipFolder.DEMO;
					// The asset is opened before the existence check, so each branch must close
					// it: copyFile closes it after copying and the else branch closes it directly.
					InputStream fis = mContext.getResources().getAssets().open(Consts.DemoZipFolder.DEMO);
					File dbFile = new File(filePath);
					if (!dbFile.exists()) {
						FileUtils fileUtils = new FileUtils();
						// Makes sure the root folder exists before the target file is opened for
						// writing.
						fileUtils.createPath(ShowcaseRootPath);
						FileUtils.copyFile(fis, dbFile);
					} else {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static String getLogicDefaultImageDir(){
		// Recomputed and stored on each call, so it follows the current ShowcaseRootPath.
		LogicDefaultImageDir = ShowcaseRootPath + FileConsts.LOGIC_DEFAULT_IMAGE_DIR_NAME;
		return LogicDefaultImageDir;
	}
	
	public static String getDroidSansFallbackPath(){
		// Lives under the app root, not the company folder, so all companies share one font file.
		return ShowcaseRootPath+File.separator+FileConsts.Droid_Sans_Fallback;
	}
	
	public static String getOrderPdfDir(){
		return CompanyFolderRootPath +File.separator+ FileConsts.ORDER_PDF_DIR;
	}

	// Create company Folder.
	public boolean initCompanyFolder(String companyId) {
		// A blank company id makes the result false but does not stop the method; folders are
		// still made under the root plus that id.
		boolean flag = true;
		if (StringUtils.isBlank(companyId))
			flag = false;
		String companyRootPath = ShowcaseRootPath + companyId;
		createPath(companyRootPath);
		// Set before the asset copies so later static helpers see this company even if a copy
		// fails.
		CompanyFolderRootPath = companyRootPath;

		try { // Copy CommonDB and Droid Font
			// The DB goes into the company folder, and each asset is copied only when its target
			// is missing, so an existing file is not overwritten. If the DB copy throws, the font
			// copy is skipped and the result turns false.
			String dbPath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.COMMON_DB_NAME;
			InputStream fis = mContext.getResources().getAssets().open(FileConsts.COMMON_DB_NAME);
			File dbFile = new File(dbPath);
			// copyFile closes the asset stream; when the copy is skipped it is closed here.
			if (!dbFile.exists())
				copyFile(fis, dbFile);
			else
				fis.close();

			String ttfPath = getDroidSansFallbackPath();
			fis = mContext.getResources().getAssets().open("fonts/"+FileConsts.Droid_Sans_Fallback);
			File file = new File(ttfPath);
			if (!file.exists())
				copyFile(fis, file);
			else
				fis.close();

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		// The folder creation sits outside the try, so every subfolder below is still made when an
		// asset copy failed.
		String pdfDir = companyRootPath + File.separator+ FileConsts.ORDER_PDF_DIR;
		createPath(pdfDir);
		
		String productImgPath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.PRODUCT_IMG_DIR_NAME;
		createPath(productImgPath);

		String catalogImgPath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.CATALOG_IMG_DIR_NAME;
		createPath(catalogImgPath);

		String epubImgPath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_EPUB_DIR_NAME;
		createPath(epubImgPath);

		String configImgPath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.CONFIG_IMG_DIR_NAME;
		createPath(configImgPath);

		String libraryImgPath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.LIBRARY_IMG_DIR_NAME;
		createPath(libraryImgPath);

		String skinImgPath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.SKIN_IMG_DIR_NAME;
		createPath(skinImgPath);

		// 创建文件资料文件夹
		String keynoteFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_KEYNOTE_DIR_NAME;
		createPath(keynoteFilePath);

		String pdfFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_PDF_DIR_NAME;
		createPath(pdfFilePath);

		String videoFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_VIDEO_DIR_NAME;
		createPath(videoFilePath);
		
		String tempDownloadFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_TEMP_DOWNLOAD_DIR_NAME;
		createPath(tempDownloadFilePath);
		
		//create PPT,Word,Excel文件夹
		String pptFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_PPT_DIR_NAME;
		createPath(pptFilePath);
		
		String wordFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_WORD_DIR_NAME;
		createPath(wordFilePath);
		
		String excelFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_EXCEL_DIR_NAME;
		createPath(excelFilePath);
		
		String otherFilePath = companyRootPath + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.FILE_OTHER_DIR_NAME;
		createPath(otherFilePath);
		
		return flag;
	}

	// 创建文件夹
	private void createPath(String path) {
		// mkdirs also makes any missing parent folders; its result is only printed, never
		// returned.
		File dirPath = new File(path);
		if (!dirPath.exists()) {
			boolean flg = dirPath.mkdirs();
			System.out.println(flg);
		}
	}

	// 删除文件夹
	public void deletePath(String path) {
		// A blank path does nothing.
		if (StringUtils.isBlank(path))
			return;
		File dirPath = new File(path);
		if (dirPath.exists()) {
			if (dirPath.isFile())
				dirPath.delete();
			else if (dirPath.isDirectory()) {
				// Deletes depth-first: a folder's children are removed through recursion before
				// the folder itself, because File.delete only removes empty folders.
				File[] files = dirPath.listFiles();
				for (int i = 0; i < files.length; i++)
					deletePath(files[i].getAbsolutePath());
			}
			dirPath.delete();
		}
	}
	// 拷贝文件
	public static void copyDownloadFile(String sourceFileDir, String copyFileDir)
			throws IOException {
		File sourcefile = new File(sourceFileDir);
		// A missing source is skipped quietly: no exception is thrown and no target is made.
		if (sourcefile.exists()) {
			File targetFile = new File(copyFileDir);
			copyFile(sourcefile, targetFile);
		}
	}

	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		// 新建文件输入流并对它进行缓冲
		BufferedInputStream inBuff = new BufferedInputStream(new FileInputStream(
				sourceFile));
		// inBuff is a BufferedInputStream, so this resolves to that overload, which closes the
		// file stream when done.
		copyFile(inBuff, targetFile);
	}

	public static void copyFile(InputStream inputStream, File targetFile)
			throws IOException {
		// 新建文件输入流并对它进行缓冲
		BufferedInputStream inBuff = new BufferedInputStream(inputStream);
		// The declared type of inBuff selects the BufferedInputStream overload rather than this
		// method, so there is no recursion; the caller's stream is closed through the wrapper.
		copyFile(inBuff, targetFile);
	}

	/**
	 * Closes the input stream passed in as well as the output. On a copy error the partial target
	 * is deleted and the error rethrown.
	 */
	public static void copyFile(BufferedInputStream inBuff, File targetFile)
			throws IOException {
		// new一个byte数组用来存读入到文件
		byte[] b = new byte[1024 * 10];
		int len;
		BufferedOutputStream outBuff = null;
		// 新建文件输出流并对它进行缓冲
		try {
			// An existing target is truncated and then overwritten.
			outBuff = new BufferedOutputStream(new FileOutputStream(
					targetFile));
			// 开始读入
			while ((len = inBuff.read(b)) != -1) {
				// Writes only len bytes because a read may fill just part of the 10,240-byte
				// buffer; a 25,600-byte file, for example, can end with a read of 5,120 after two
				// full ones.
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} catch (Exception e) {
			targetFile.delete();
			throw e;
		} finally {
			// 关闭流
			if (null != inBuff)
				inBuff.close();
			if (null != outBuff)
				outBuff.close();
		}
	}
	
	/**
	 * 将zip文件解压到指定路径中
	 * @param zipFile 压缩文件
	 * @param targetDir 解压路径
	 */
	
	public static void upZipFile(String zipFile, String targetDir) {
		int BUFFER = 1024*1024; // 缓冲区大小为1MB
		String strEntry; // 保存每个zip的条目名称

		try {
			BufferedOutputStream dest = null; // 缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {
				try {
					// A fresh 1 MB array is allocated for every entry.
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					// Entries with a ".." path component are skipped without writing anything.
					if (hasParentReference(strEntry)) {
						continue;
					}
					// targetDir and the entry name are joined as plain strings, so targetDir must
					// end with a separator; initLogicDefaultFolder passes one that does.
					File entryFile = new File(targetDir + strEntry);
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					int count;
					// zis.read returns -1 at the end of the current entry, not the whole archive,
					// so this loop copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					// A failing entry is logged and extraction moves on to the next entry.
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			// An outer failure, such as a zip that cannot be opened, is logged and the method
			// returns without throwing.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 将zip文件解压到指定路径中，如果是文件夹则新建文件夹
	 * @param zipFile 压缩文件
	 * @param targetDir 解压路径
	 */
	public static void upZipDirFile(String zipFile, String targetDir) {
		int BUFFER = 1024*1024; // 缓冲区大小为1MB
		String strEntry; // 保存每个zip的条目名称

		try {
			BufferedOutputStream dest = null; // 缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {
				try {
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					if (hasParentReference(strEntry)) {
						continue;
					}
					File entryFile = new File(targetDir + strEntry);
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}
					// Folder entries are made as folders. The mkdirs here makes the
					// FileOutputStream below fail for that entry, and the catch only logs it.
					if(entry.isDirectory()){
						entryFile.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					int count;
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * 将APP皮肤zip文件解压到指定路径中
	 */
	public static void upZipFile(String zipFile, String targetDir,boolean isDir) {
		int BUFFER = 1024*1024; // 缓冲区大小为1MB
		String strEntry; // 保存每个zip的条目名称

		try {
			BufferedOutputStream dest = null; // 缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例
			int cnt = 0 ;
			// The count is tested after getNextEntry has already advanced, so once three files are
			// written the loop ends and any remaining entries are never read.
			while ((entry = zis.getNextEntry()) != null&&cnt != 3) {
				try {
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					// Only entries one level deep are kept: folder entries, ".." paths and names
					// that split on FileConsts.FOLDER_SPLIT_CHARACTER into more than two parts are
					// skipped.
					if(entry.isDirectory() || strEntry.split(FileConsts.FOLDER_SPLIT_CHARACTER).length > 2 || hasParentReference(strEntry)){
						continue ;
					}else{
						// Only the second part, the file name, is appended to targetDir, so the
						// entry's top folder is dropped.
						File entryFile = new File(targetDir + FileConsts.FOLDER_SPLIT_CHARACTER +strEntry.split(FileConsts.FOLDER_SPLIT_CHARACTER)[1]);
						String fileName = entryFile.getName();
						if(StringUtils.isNotBlank(fileName)&&fileName.contains(".")){
							String [] fileStrs = fileName.split("\\.");
							// The name must split on "." into exactly two parts, with the first
							// matching one of four image names while ignoring case; "HomeLogo.png"
							// passes, but "homelogo.big.png" (three parts) and "icon.png" are
							// skipped.
							if(fileStrs == null || fileStrs.length != 2 || 
									!("bg-home".equalsIgnoreCase(fileStrs[0]) || "homelogo@2x".equalsIgnoreCase(fileStrs[0]) || 
											"homelogo".equalsIgnoreCase(fileStrs[0]) || "homelogo_highlight".equalsIgnoreCase(fileStrs[0]))){
								continue ;
							}
							File entryDir = new File(entryFile.getParent());
							if (!entryDir.exists()) {
								entryDir.mkdirs();
							}

							FileOutputStream fos = new FileOutputStream(entryFile);
							dest = new BufferedOutputStream(fos, BUFFER);
							int count;
							while ((count = zis.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
							dest.close();
							// Counts only files actually written, which is what the three-file
							// limit in the loop test uses.
							cnt++ ;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean hasParentReference(String entryName) {
		if (entryName == null) {
			return true;
		}
		// Splits on both / and \ so either separator style is checked, and only a whole ".." part
		// counts: "a/../b" is rejected but "a..b/c" is not. A null name is treated as rejected.
		for (String part : entryName.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	// 保存同步下载存储文件到本地
	public static void saveSyncFile(InputStream inputStream, String fileDir) throws IOException,
			FileNotFoundException {
		// Copies in 512-byte reads. createNewFile leaves an existing file in place and
		// FileOutputStream then truncates it, so an existing file is replaced. Both streams are
		// closed after the loop, including the caller's input.
		byte[] b = new byte[512];
		int readedLength = 0;
		File file = new File(fileDir);
		file.createNewFile();
		OutputStream outputStream = new FileOutputStream(file);
		while ((readedLength = inputStream.read(b)) != -1)
			outputStream.write(b, 0, readedLength);
		inputStream.close();
		outputStream.close();
	}

	public static boolean checkFileExisting(String fileName) {
		boolean flag = false;
		// Resolves the name against CompanyFolderRootPath, so initCompanyFolder must have run
		// first; the result is true for a file or a folder.
		File fileDir = new File(CompanyFolderRootPath + File.separator + fileName);
		if (fileDir.exists()) {
			flag = true;
		}
		return flag;
	}

	public static boolean checkFileExisting(String fileFolder, String fileName) {
		boolean flag = false;
		File fileDir = new File(CompanyFolderRootPath + File.separator + fileFolder + File.separator + fileName);
		if (fileDir.exists()) {
			flag = true;
		}
		return flag;
	}

	public static String createFileUrl(String fileFolder, String fileName) {
		return CompanyFolderRootPath + File.separator + fileFolder + File.separator
				+ fileName;
	}

	public static String createFileDownloadUrl(String rootUrl, String fileFolder,
			String fileName) {
		
		// The folder is lower-cased, and each run of whitespace in the file name becomes a single
		// %20, so "My  Deck.pdf" becomes "My%20Deck.pdf"; no other characters are encoded.
		return rootUrl + File.separator + fileFolder.toLowerCase() + File.separator
				+ fileName.replaceAll("\\s+", "%20");
	}

	// 创建文件
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			// Only the file itself is created; its parent folder must already exist, and an
			// existing file is returned untouched.
			boolean flg = file.createNewFile();
			System.out.println(flg);
		}
		return file;
	}

	// 删除文件
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// Folders and missing paths give false; for an existing file the result is true whatever
		// delete() returned.
		if (file.isFile() && file.exists()) {
			file.delete();
			System.out.println("delete" + fileName + "success！");
			return true;
		} else {
			System.out.println("delete" + fileName + "failed！");
			return false;
		}
	}

	public static boolean checkFileExistingByType(String fileName, String type) {
		// An unmatched type is looked for in the Other folder, where the download saves it.
		String fileDirName = FileConsts.FILE_OTHER_DIR_NAME;
		// Each check is independent and compares the type, ignoring case, against six folder
		// names; the PPT folder name is not among them, so a type equal to it also resolves to the
		// Other folder.
		if (FileConsts.FILE_VIDEO_DIR_NAME.equalsIgnoreCase(type)) {
			fileDirName = FileConsts.FILE_VIDEO_DIR_NAME;
		}
		if (FileConsts.FILE_PDF_DIR_NAME.equalsIgnoreCase(type)) {
			fileDirName = FileConsts.FILE_PDF_DIR_NAME;
		}
		if (FileConsts.FILE_KEYNOTE_DIR_NAME.equalsIgnoreCase(type)) {
			fileDirName = FileConsts.FILE_KEYNOTE_DIR_NAME;
		}
		if (FileConsts.FILE_WORD_DIR_NAME.equalsIgnoreCase(type)) {
			fileDirName = FileConsts.FILE_WORD_DIR_NAME;
		}
		if (FileConsts.FILE_EXCEL_DIR_NAME.equalsIgnoreCase(type)) {
			fileDirName = FileConsts.FILE_EXCEL_DIR_NAME;
		}
		if (FileConsts.FILE_EPUB_DIR_NAME.equalsIgnoreCase(type)) {
			fileDirName = FileConsts.FILE_EPUB_DIR_NAME;
		}
		return checkFileExisting(fileDirName, fileName);
	}
	/**
	 * 初始化系统APP皮肤文件夹
	 */
	public static void initLogicDefaultFolder(){
		// The folder is created first so the copied zip has somewhere to land.
		String logicDefaultImageDir = FileUtils.getLogicDefaultImageDir();
		FileUtils fileUtils = new FileUtils();
		fileUtils.createPath(logicDefaultImageDir);
		try {
			String skinRootPath = getLogicDefaultImageDir()+File.separator ;
			String skinPath = getLogicDefaultImageDir()+File.separator  + FileConsts.COMMON_SKIN_NAME;
			InputStream fis = mContext.getResources().getAssets().open(FileConsts.COMMON_SKIN_NAME);
			File skinFile = new File(skinPath);
			// The zip's presence marks the skin as installed: it is copied and unpacked only when
			// missing. skinRootPath ends with a separator because upZipFile joins it to entry
			// names as plain strings.
			if (!skinFile.exists()) {
				copyFile(fis, skinFile);
				// 获取压缩文件，生成皮肤文件夹
				FileUtils.upZipFile(skinFile.getAbsolutePath(), skinRootPath);
			} else {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
