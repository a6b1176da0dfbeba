/*
 * Resolves skin and product images stored as files, decodes them into drawables, and shrinks
 * product images into thumbnail files. A base name from ImageResource is expanded by getImageName
 * into a png and a jpg file name. These names are looked up in a company directory, and
 * getDrawable also falls back to the logic default image directory. getDrawableByInitName puts a
 * per-name cache of weak references, held by the single shared instance, in front of that lookup,
 * and resetMapDrawable drops the cache. generateThumbImage runs lookup, drawableToBitmap, matrix
 * scaling and storeBitmap in that order to write the thumbnail.
 */
package com.soldelio.showcase.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DrawableUtils {

	/**
	 * Private, so the only instance is the one InstanceHolder creates.
	 */
	private DrawableUtils(){
	}
	
	/**
	 * Indices into the two-element name arrays that getImageName builds. SIZE is the array length,
	 * and png sits before jpg, which is also the order in which lookups try them.
	 */
	public interface ImageType{
		int IDX_PNG = 0;
		int IDX_JPG = 1;
		int SIZE = 2;
	}
	
	/**
	 * Bounding box in pixels that generateThumbImage fits each thumbnail into while keeping its
	 * aspect ratio.
	 */
	public interface ProductThumbImageSize {
		public final float PRODUCTTHUMBIMAGESIZE_WIDTH = 180f;
		
		public final float PRODUCTTHUMBIMAGESIZE_HEIGHT = 135f;
	}
	
	public interface ImageResource{
		
		public static final String MULTIPLE_X = "x";
		public static final String MULTIPLE_2X = "2x";
		
		public static final String SUFFIX_X_PNG = ".png";
		public static final String SUFFIX_X_JPG = ".jpg";
		
		public static final String SUFFIX_2X_PNG = "@2x.png";
		public static final String SUFFIX_2X_JPG = "@2x.jpg";
		

		public static final String BOOK = "book";
		public static final String BOOK_I = "book_i";		
		public static final String VIDEO_BG = "video-bg";
		public static final String BTN_ADDFAV = "btn-addfav";
		public static final String BTN_FAVADDED = "btn-favAdded";
		public static final String LEFT_NAV = "left-nav";
		public static final String BTN_HOME = "btn-home";
		public static final String BTN_HOME_ON = "btn-home-on";	
		public static final String BTN_CATALOG = "btn-catalog";
		public static final String BTN_CATALOG_ON = "btn-catalog-on";	
		public static final String BTN_QUOTE = "btn-quote";
		public static final String BTN_QUOTE_ON = "btn-quote-on";	
		public static final String BTN_CUSTOMER = "btn-customer";
		public static final String BTN_CUSTOMER_ON = "btn-customer-on";	
		public static final String BTN_SALES = "btn-sales";
		public static final String BTN_SALES_ON = "btn-sales-on";	
		public static final String BTN_SETTINGS = "Icon_Settings_40x40";
		public static final String BTN_SETTINGS_ON = "Icon_Settings_On_40x40";	
		public static final String BTN_SYNC = "btn-sync";
		public static final String BTN_SYNC_ON = "btn-sync-on";	
		public static final String BACKGROUND = "background";
		public static final String TOPBAR_BG = "topbar-bg";
		public static final String BTN_CART = "btn-cart";
		public static final String HOMELOGO = "homelogo";
		public static final String TOPNAVBAR = "topnavbar";
		public static final String BTN_EDIT = "btn-edit";
		public static final String BTN_SORT = "bth-sort";
		public static final String BTN_SORT_ON = "bth-sort_on";
		public static final String ICON_ADD = "icon-add";
		public static final String BG_HOME = "bg-home";
		public static final String TOPBAR_LEFT_BG = "topbar-left-bg";
		public static final String ICON_I = "icon_i";
		public static final String BG_SHADOW = "bg-Shadow";
		public static final String ICON_MENU = "icon-menu";
		public static final String ICON_MENU_SPLIT = "icon-menu-split";
		public static final String NAVON_BG = "navon-bg";
		public static final String TITLE_BAR = "titlebar";
		public static final String BTN_COLLECTION = "bth_collection";
		public static final String BTN_DELETE = "btn_delete";
		public static final String BTN_SALES_ON_TOPBAR	= "bth_sales_on";
		public static final String DIVIDELINE = "divideline";
		public static final String BTM_BAR_BG = "btmbar-bg";
		public static final String ICON_DISCOUNT_30x30 = "Icon_Discount_30x30";
		public static final String CHECKBOX_ON = "checkbox-on";
		public static final String CHECKBOX_OFF = "checkbox-off";
		public static final String BOOK_DOWNLOAD = "book_download";
		public static final String RIBBON_NEW_EN = "ribbon_new_en";
		public static final String RIBBON_NEW_CN = "ribbon_new_cn";
		public static final String RIBBON_UPDATE_EN = "ribbon_update_en";
		public static final String RIBBON_UPDATE_CN = "ribbon_update_cn";
		public static final String BOOK_UPDATE_I = "book_update_i";
		public static final String BOOK_UPDATE_I_CN = "book_update_i_cn";
		public static final String BUTTON_BACKGROUND_H34 = "Button-backward_H34";
		public static final String BUTTON_DEFAULT_H34 = "Button-default_H34";
		public static final String CB_MONO_OFF = "cb_mono_off";
		public static final String HOMELOGO_HIGHLIGHT = "homelogo_highlight";
		public static final String BOOK_PAUSED = "book_paused";

		public static final String FILEDEFAULT = "fileDefault";
		public static final String FILE_DEL = "file-del";
	}
	
	/**
	 * Cache for getDrawableByInitName, keyed by base name. Its weak values let the garbage
	 * collector reclaim drawables that nothing else holds. The map is created lazily and set back
	 * to null by resetMapDrawable.
	 */
	private Map<String,WeakReference<Drawable>> mapCommonDrawable;
	
	private static class InstanceHolder {  
	    public static DrawableUtils instance = new DrawableUtils();  
	}
	
	public static synchronized DrawableUtils getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * With "x", "book" becomes "book.png" and "book.jpg"; any other multiple leaves both entries
	 * null.
	 */
	private String[] getImageName(String imageName,String multiple){
		
		String[] imageNames = new String[ImageType.SIZE]; 
		if(ImageResource.MULTIPLE_X.equals(multiple)){
			imageNames[ImageType.IDX_PNG] = imageName + ImageResource.SUFFIX_X_PNG;
			imageNames[ImageType.IDX_JPG] = imageName + ImageResource.SUFFIX_X_JPG;
		}else if(ImageResource.MULTIPLE_2X.equals(multiple)){
			imageNames[ImageType.IDX_PNG] = imageName + ImageResource.SUFFIX_2X_PNG;
			imageNames[ImageType.IDX_JPG] = imageName + ImageResource.SUFFIX_2X_JPG;
		}
		return imageNames;
	}
	

	/**
	 * Returns MULTIPLE_X on every device, so every lookup that goes through it uses the plain
	 * ".png" and ".jpg" names.
	 */
	private String getMultipleByDevice(){
		//TODO 区分设备，返回X,2X标识
		return ImageResource.MULTIPLE_X;
	}
	
	private Drawable getDrawable(String initName,String imageDirName) {
		String multiple = getMultipleByDevice();
		String[] imageName = getImageName(initName, multiple);
		String path = FileUtils.CompanyFolderRootPath + File.separator + imageDirName + File.separator;
		return getDrawable(path,
				FileUtils.getLogicDefaultImageDir() + File.separator,
				imageName);
	}
	
	// Looks in the given directory first, then falls back to the default image directory (png before jpg).
	private Drawable getDrawable(String path,String defaultPath,String[] imageName){
		Drawable drawable = null;
		File file = new File(path + imageName[ImageType.IDX_PNG]);
		if(!file.exists()){
			file = new File(path + imageName[ImageType.IDX_JPG]);
		}
		if(!file.exists()){
			file = new File(defaultPath + imageName[ImageType.IDX_PNG]);
		}
		if(!file.exists()){
			file = new File(defaultPath + imageName[ImageType.IDX_JPG]);
		} 
		// If no candidate exists, the default-directory jpg path is still decoded, which yields
		// null.
		WeakReference<Drawable> rf = null;
		try {
			boolean flag = false;
			rf = new WeakReference<Drawable>(BitmapDrawable.createFromPath(
					file.getPath()));
			if (rf == null) {
				flag = true;
			} else {
				flag = false;
			}
			if (!flag){
				drawable = rf.get();
			}
		} catch (OutOfMemoryError e) {
			// image too large to decode; return null
		} catch (Throwable e) {
			// any other decoding failure also yields null
		}
		return drawable;
	}
	
	/**
	 * 返回图片文件路径
	 * @param initName
	 * @param imageDirName
	 * @return
	 * @returnType String
	 */
	public String getDrawableURL(String initName,String imageDirName) {
		
		String multiple = getMultipleByDevice();
		String[] imageName = getImageName(initName,multiple); 
		String drawableURL = FileUtils.CompanyFolderRootPath + File.separator + imageDirName + File.separator;
		// Only the company directory is checked, with no default fallback; when neither file
		// exists the jpg path is returned anyway.
		File file = new File(drawableURL + imageName[ImageType.IDX_PNG]);
		if(!file.exists()){
			file = new File(drawableURL + imageName[ImageType.IDX_JPG]);
		}
		return file.getPath();
	
	}

	
	/**
	 * Reads the logo from the company's skins directory under ShowcaseRootPath and bypasses both
	 * the cache and the default directory. A multiple other than "x" or "2x" leaves imageName
	 * null, and the resulting exception is caught like any decoding failure, so null is returned.
	 */
	public Drawable getHomelogoByCompanyId(String companyId,String multiple){
		Drawable drawable = null;
		try {
			String[] imageName = null;
			if(ImageResource.MULTIPLE_X.equals(multiple)){
				imageName = getImageName(ImageResource.HOMELOGO,ImageResource.MULTIPLE_X);
			}else if(ImageResource.MULTIPLE_2X.equals(multiple)){
				imageName = getImageName(ImageResource.HOMELOGO,ImageResource.MULTIPLE_2X);
			}
			String imageDirName = FileUtils.ShowcaseRootPath + companyId + File.separator + FileConsts.SKIN_IMG_DIR_NAME + File.separator;
			File file = new File(imageDirName + imageName[ImageType.IDX_PNG]);
			if(!file.exists()){
				file = new File(imageDirName + imageName[ImageType.IDX_JPG]);
			}
			if(file.exists()){
				drawable = BitmapDrawable.createFromPath(file.getPath());
			}
		} catch (Exception e) {
		}
		return drawable;
	}
	
	/**
	 * Returns the cached drawable while its weak reference still holds it; otherwise it loads
	 * through getDrawable and caches the result, even a null one, so a missing image is retried on
	 * each call. The key is initName alone, so a call with the same name but another imageDirName
	 * gets the first directory's drawable while that drawable is still reachable.
	 */
	public Drawable getDrawableByInitName(String initName,String imageDirName){
		if(mapCommonDrawable == null){
			mapCommonDrawable = new HashMap<String,WeakReference<Drawable>>();
		}
		Drawable drawable = null;
		WeakReference<Drawable> wrDrawable = mapCommonDrawable.get(initName);
		if(wrDrawable != null){
			drawable = mapCommonDrawable.get(initName).get();
		}
		if(drawable == null){
			drawable = getDrawable(initName, imageDirName); 
			mapCommonDrawable.put(initName, new WeakReference<Drawable>(drawable)); 
		}
		return drawable;
	}
	
	/**
	 * The next getDrawableByInitName call creates a fresh map, so every image is decoded again.
	 */
	public void resetMapDrawable(){
		if(mapCommonDrawable != null){
			mapCommonDrawable.clear();
			mapCommonDrawable = null;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) { // Drawable转换成Bitmap
		Bitmap bitmap = null;
		try {
			int width = drawable.getIntrinsicWidth(); // 取drawable的宽
			int height = drawable.getIntrinsicHeight();// 取drawable的高
			// Opaque drawables use RGB_565 at 2 bytes per pixel instead of ARGB_8888 at 4, so a
			// 180x135 image needs 48,600 bytes instead of 97,200.
			Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565;// 取drawable的颜色格式
			// A drawable without an intrinsic size reports -1, and createBitmap rejects sizes that
			// are not positive before bitmap is assigned, so null is returned.
			bitmap = Bitmap.createBitmap(width, height, config);// 建立对应bitmap
			Canvas canvas = new Canvas(bitmap);// 建立对应bitmap的画布
			// Without these bounds the drawable would draw into its current bounds, which may not
			// cover the new bitmap.
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);// 把drawable内容画到画布中
		} catch (OutOfMemoryError e) {
			bitmap = null;
		} catch (Throwable e) {
			// failures before the bitmap exists yield null, later ones are rethrown
			if (bitmap != null) {
				throw e;
			}
		}
		return bitmap;
	}

	/**
	 * Scales from the origin over the full intrinsic size, so a 200x100 drawable with scale 0.5
	 * becomes a 100x50 bitmap.
	 */
	public static Drawable zoomDrawable(Drawable drawable, float scale) {
		// 得到图片的宽，高
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		// 将drawable转换为bitmap
		Bitmap oldbmp = drawableToBitmap(drawable); 

		// 创建操作图片用的Matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scale, scale);
		// 创建新的图片
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix,
				true);
		return new BitmapDrawable(newbmp);
	}
	
	/**
	 * 生成产品列表缩略图
	 * @param bigImageName
	 * @param thumbImageName
	 */
	public static void generateThumbImage(String bigImageName,String thumbImageName) {
		// replace removes every occurrence, so "chair.png" becomes "chair"; getDrawable then tries
		// png before jpg in ProductImages and in the default directory.
		bigImageName = bigImageName.replace(ImageResource.SUFFIX_X_PNG, "").replace(ImageResource.SUFFIX_X_JPG, "");
		Drawable bigImageDrawable = DrawableUtils.getInstance().getDrawable(bigImageName,FileConsts.PRODUCT_IMG_DIR_NAME);
		if(bigImageDrawable == null){
			System.out.println("------------big image not exist-------------");
			return;
		}
		int bigImageWidth = bigImageDrawable.getIntrinsicWidth();
		int bigImageHeight = bigImageDrawable.getIntrinsicHeight();
		float scale;
		// The smaller ratio is chosen so the result fits inside 180x135. For 1800x900 the ratios
		// are 0.1 and 0.15; 0.1 is not greater, so the else branch picks 0.1 and gives 180x90. For
		// 900x900, 0.2 is greater than 0.15, so 0.15 is picked and gives 135x135.
		if ((ProductThumbImageSize.PRODUCTTHUMBIMAGESIZE_WIDTH/bigImageWidth) > (ProductThumbImageSize.PRODUCTTHUMBIMAGESIZE_HEIGHT/bigImageHeight)) {
			scale = ProductThumbImageSize.PRODUCTTHUMBIMAGESIZE_HEIGHT/bigImageHeight;
		} else {
			scale = ProductThumbImageSize.PRODUCTTHUMBIMAGESIZE_WIDTH/bigImageWidth;
		}
		Bitmap oldbmp = drawableToBitmap(bigImageDrawable);
		// drawableToBitmap returns null on out-of-memory or on a sizing failure, and then no
		// thumbnail is written.
		if (null != oldbmp) {
			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();
			// 缩放图片动作
			matrix.postScale(scale, scale);
			Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, bigImageWidth, bigImageHeight, matrix, true);
			storeBitmap(newbmp,thumbImageName);
		}

	}
	
    /**
     * Writes into the same ProductImages directory the source was read from. mkdir creates only
     * the last directory, so the company root must already exist. PNG is lossless, so compress
     * ignores the quality value of 50. I/O errors are printed and are not passed to the caller.
     */
    private static void storeBitmap(Bitmap bitmap, String fileName) {
        File rootDir = new File(FileUtils.CompanyFolderRootPath + File.separator + FileConsts.PRODUCT_IMG_DIR_NAME + File.separator);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File myCaptureFile = new File(rootDir, fileName);
        try {
        	// createNewFile does nothing if the file already exists; the output stream then
        	// overwrites its content.
        	myCaptureFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
}
