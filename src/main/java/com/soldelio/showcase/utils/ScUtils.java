/*
 * Static helpers and shared in-memory caches for a product showcase app. Most caches are maps
 * keyed by product id, and getProductWithAllInfo reads them to attach prices, images, related
 * products, files, attributes and tags to a ProductBean, so they must be filled before that call.
 * Other helpers build parenthesised lists of quoted ids, flatten the category tree and open
 * library files by type through getIntent. doAddToOrder adds products to the global order held in
 * OrderInfoBean. The discount helpers convert percentages between the CN and US copyType
 * conventions, one storing the share paid and the other the share taken off.
 */
package com.soldelio.showcase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.soldelio.showcase.activity.VideoPlayerActivity;
import com.soldelio.showcase.activity.ViewDocumentActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ConfigBean;
import com.soldelio.showcase.bean.CustomerAttrFieldBean;
import com.soldelio.showcase.bean.LibCategoryBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.LibFileUpdateBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcase.bean.ProductAttrFieldBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductCompareBean;
import com.soldelio.showcase.bean.ProductFavoriteBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcase.bean.ProductPriceBean;
import com.soldelio.showcase.bean.ProductRelatedFileBean;
import com.soldelio.showcase.bean.ProductRelatedSkuBean;
import com.soldelio.showcase.bean.ProductRelatedTagBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.fragment.CatalogMenuFragment;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScUtils {
	/**
	 * Compared with LangVals.LANGES in getFormatAddressValue; while it stays empty it matches
	 * neither language, so that method returns "".
	 */
	public static String localLang = "";
	
	public static Map<String, ProductMenuBean> mapProductTags;
	public static List<ProductMenuBean> listProductTags;
	public static List<ProductMenuBean> listProductChildMenus;
	
	public static Map<Integer, ProductCompareBean> mapSCB;// compare
	public static Map<Integer, ProductFavoriteBean> mapSFB;// favorite

	public static Map<Integer, ProductPriceBean> mapProductPrices;
	
	public static Map<Integer, List<ProductImageBean>> mapProductImages;
	
	public static Map<Integer, List<ProductAttrBean>> mapPA;
	
	public static Map<Integer, List<ProductRelatedTagBean>> mapProductRelatedTags;//根据产品id查找关联的标签信息
	public static Map<Integer, ProductRelatedSkuBean> mapProductRelatedProducts;//根据产品id查找关联的产品信息
	public static Map<Integer, List<ProductRelatedTagBean>> mapTagRelatedProducts;
	public static Map<Integer, List<ProductRelatedFileBean>> mapProductRelatedFiles;
	public static Map<Integer, List<ProductMenuBean>> mapProductCategorys;
	
	/**
	 * Keyed by library file id; doPlay reads it for files flagged isUpdate to open the previous
	 * file name and type instead of the current ones.
	 */
	public static Map<Integer, LibFileUpdateBean> mapLibFileUpdateBeans;
	
	public static List<CustomerAttrFieldBean> listCustomerFields;
	
	/**
	 * Filled by getListCatetoryBeans, which only creates it when null and otherwise appends. To
	 * rebuild it, set it to null first, or every category is added again.
	 */
	public static List<LibCategoryBean> listSalesCategorys;
	
	public static Map<Integer, CustomerAttrFieldBean> mapCustomerAttrFields;
	
	public static Map<Integer, ProductAttrFieldBean> mapProductAttrFields;

	public static ConfigBean userModifyConfigBean;
	
	/**
	 * Reports offline only when both mobile and Wi-Fi info exist and neither is CONNECTED. If
	 * either NetworkInfo is null, the result is true without checking the other.
	 */
	public static boolean checkNetWorkStatus(Context context) {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) context	.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (gprs == null || wifi == null) {
			result = true;
		} else if (gprs.getState() == NetworkInfo.State.CONNECTED|| wifi.getState() == NetworkInfo.State.CONNECTED) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Depth-first flattening: each child of parentId is appended, then its own subtree, so a
	 * parent always comes right before its descendants. The "no category" entry with id 0 is added
	 * only when the list is created by a call with parentId 0.
	 */
	public static void getListCatetoryBeans(Context context, int parentId){
		if(listSalesCategorys == null){
			listSalesCategorys = new ArrayList<LibCategoryBean>();
			if(parentId == 0){
				LibCategoryBean lcb = new LibCategoryBean();
				lcb.setName(context.getString(R.string.no_category));
				lcb.setId(0);
				listSalesCategorys.add(lcb);
			}
			
		}
		List<LibCategoryBean> listLibCategoryBeans = ShowcaseDB.getListCategoryByParentId(parentId);
		// Parent ids are queried again on every recursive call. A category is recursed into only
		// if some category names it as parent.
		List<Integer> listParentIds = ShowcaseDB.getListCategoryParentId();
		for(LibCategoryBean lfb : listLibCategoryBeans){
			listSalesCategorys.add(lfb);
			if(listParentIds.contains(lfb.getId())){
				getListCatetoryBeans(context, lfb.getId());
			}
		}
	}
	
	/**
	 * Fixed bilingual labels. CHINESE and ENGLISH are indexes into LANGES, which holds the
	 * language codes "zh" and "en".
	 */
	public interface LangVals{
		String KEY_LANG = "lang";
		String ACTIVE_CN = "活跃";
		String ACTIVE_EN = "Active";
		String COMPLETED_CN = "完成";
		String COMPLETED_EN = "Completed";
		String ALL_CN = "全部";
		String ALL_EN = "All";
		String NO_RECORDS_CN = "无记录";
		String NO_RECORDS_EN = "No Record";
		String PHONE_CN = "电话";
		String PHONE_EN = "Phone";
		String SAVE_CN = "保存";
		String SAVE_EN = "save";
		String NAME_CN = "名称";
		String NAME_EN = "Name";
		String BANK_ACC_CN = "银行账号";
		String BANK_ACC_EN = "Bank Info";
		
		int CHINESE = 0;
		int ENGLISH = 1;
		String[] LANGES = {Locale.CHINESE.getLanguage(), Locale.ENGLISH.getLanguage()};
	}
	
	/**
	 * Builds a list of quoted ids, for example ids 3 and 7 give "('3','7')". A null or empty list
	 * gives "()".
	 */
	public static String getCategoryIdArea(List<LibCategoryBean> listLibCategoryBeans){
		if(listLibCategoryBeans == null || listLibCategoryBeans.size() == 0){
			return "()";
		}
		String categoryIdArea = "(";
		for(int idx=0; idx<listLibCategoryBeans.size(); idx++){
			LibCategoryBean bean = listLibCategoryBeans.get(idx);
			categoryIdArea += "'"+bean.getId()+"'";
			if(idx != listLibCategoryBeans.size()-1){
				categoryIdArea += ",";
			}
		}
		return categoryIdArea+")";
	}
	
	/**
	 * Same format as getCategoryIdArea, built from the menu beans' id field.
	 */
	public static String getCatalogCategoryIdArea(List<ProductMenuBean> listCatalogMenus){
		if(listCatalogMenus == null || listCatalogMenus.size() == 0){
			return "()";
		}
		String categoryIdArea = "(";
		for(int idx=0; idx<listCatalogMenus.size(); idx++){
			ProductMenuBean bean = listCatalogMenus.get(idx);
			categoryIdArea += "'"+bean.id+"'";
			if(idx != listCatalogMenus.size()-1){
				categoryIdArea += ",";
			}
		}
		return categoryIdArea+")";
	}
	
	/**
	 * Same format from raw product ids, for example [5] gives "('5')".
	 */
	public static String getCatalogProductIdArea(List<Integer> listProductIds){
		if(listProductIds == null || listProductIds.size() == 0){
			return "()";
		}
		String productIdArea = "(";
		for(int idx=0; idx<listProductIds.size(); idx++){
			Integer pId = listProductIds.get(idx);
			productIdArea += "'"+pId+"'";
			if(idx != listProductIds.size()-1){
				productIdArea += ",";
			}
		}
		return productIdArea+")";
	}
	
	/**
	 * On the first call, the device locale's language is saved under keyLang. Later calls return
	 * that saved value even if the device locale changes.
	 */
	public static String getLocalLang(Context context, String keyLang) {
		Object lang = PreferenceHelper.getFromSharedPreferences(keyLang,String.class);
		if(lang == null){
			lang = context.getResources().getConfiguration().locale.getLanguage();
			PreferenceHelper.saveToSharedPreferences(keyLang, lang);
		}
		return String.valueOf(lang);
	}
	
	/**
	 * Builds the path CompanyFolderRootPath/<type folder>/<fileName>, with the folder chosen by a
	 * case-insensitive type match. Types that match none of the listed ones go to the "other"
	 * folder.
	 */
	public static void doPlay(Context context, LibFileBean lfb){
		String fileName = lfb.getFileName();
		String fileType = lfb.getType();
		if(lfb.isUpdate && mapLibFileUpdateBeans != null){
			LibFileUpdateBean lfub = mapLibFileUpdateBeans.get(lfb.getId());
			fileName = lfub.getOldFileName();
			fileType = lfub.getOldFileType();
		}
		if(Consts.FileType.VIDEO.equalsIgnoreCase(fileType)){
			String filePath = FileUtils.CompanyFolderRootPath + File.separator + FileConsts.FILE_VIDEO_DIR_NAME + File.separator + fileName;
			getIntent(context, filePath, lfb);
		}else if(Consts.FileType.PDF.equalsIgnoreCase(fileType)){
			String url = FileUtils.CompanyFolderRootPath + File.separator + FileConsts.FILE_PDF_DIR_NAME + File.separator + fileName;
			getIntent(context, url, lfb);
		}else if(Consts.FileType.WORD.equalsIgnoreCase(fileType)){
			String url = FileUtils.CompanyFolderRootPath + File.separator + FileConsts.FILE_WORD_DIR_NAME + File.separator + fileName;
			getIntent(context, url, lfb);
		}else if(Consts.FileType.KEYNOTE.equalsIgnoreCase(fileType)){
			String url = FileUtils.CompanyFolderRootPath + File.separator + FileConsts.FILE_KEYNOTE_DIR_NAME + File.separator + fileName;
			getIntent(context, url, lfb);
		}else if(Consts.FileType.EXCEL.equalsIgnoreCase(fileType)){
			String url = FileUtils.CompanyFolderRootPath + File.separator + FileConsts.FILE_EXCEL_DIR_NAME + File.separator + fileName;
			getIntent(context, url, lfb);
		}else if(Consts.FileType.EPUB.equalsIgnoreCase(fileType)){
			String url = FileUtils.CompanyFolderRootPath + File.separator + FileConsts.FILE_EPUB_DIR_NAME + File.separator + fileName;
			getIntent(context, url, lfb);
		}else{
			String url = FileUtils.CompanyFolderRootPath + File.separator + FileConsts.FILE_OTHER_DIR_NAME + File.separator + fileName;
			getIntent(context, url, lfb);
		}
	}
	
	/**
	 * The launch is chosen by the MIME type derived from the file extension, not by the bean's
	 * type. Any exception, including no activity being able to handle the intent, ends in the same
	 * error dialog as a missing file.
	 */
	private static void getIntent(Context context, String urlbase, LibFileBean lfb){
		
		try
		{  
		        File file = new File(urlbase);  
		               
		        // A missing file or an exception raises the error dialog.
		        if (file.exists()) 
		        {
		                
		                String url = "file://" + urlbase;
		                String mimeType = getMIMEType(file);
		                Log.i("mimeType22", "=====mimeType===>>>>"+mimeType);
		                
		                // Only an exact "video/mp4" goes to the in-app player; other video MIME
		                // types fall through to ACTION_VIEW.
		                if ("video/mp4".equals(mimeType)) {
		                	Intent intent = new Intent(context, VideoPlayerActivity.class);
		                	intent.putExtra("FILE_PATH", urlbase);
		                	intent.putExtra("TITLE", lfb.getTitle());
		                	context.startActivity(intent);
		                	
					}else if (!lfb.isUpdate && Arrays.asList(Consts.FileType.PDF, Consts.FileType.WORD, Consts.FileType.EXCEL,
							Consts.FileType.KEYNOTE).contains(lfb.getType().toLowerCase())) {
						// The viewer reads the file the bean names, so an old version goes to an external app.
						Intent intent = new Intent(context, ViewDocumentActivity.class);
						intent.putExtra("LibFile", lfb);
						context.startActivity(intent);
					}else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), mimeType);
						context.startActivity(intent);
					}
		        } else {
		        	showOpeningFileErrorMessage(context);
		        }
		}catch (Exception e) 
		{  
		  e.printStackTrace(); 
		  showOpeningFileErrorMessage(context);
		}

	}
	
	/** 
	 * 根据文件后缀名获得对应的MIME类型。 
	 * @param file
	 */  
	@SuppressLint("DefaultLocale")
	private static String getMIMEType(File file) {
	  
	        String type="*/*";
	        String fName = file.getName();
	        //获取后缀名前的分隔符"."在fName中的位置。
	        int dotIndex = fName.lastIndexOf(".");
	        if(dotIndex < 0){
	            return type;
	        }
	        /* 获取文件的后缀名 */
	        String end=fName.substring(dotIndex,fName.length()).toLowerCase();
	        if(end=="")return type;
	        //在MIME和文件类型的匹配表中找到对应的MIME类型。
	        for(int i=0;i<Consts.MIME_MapTable.length;i++){
	            if(end.equals(Consts.MIME_MapTable[i][0])) {
	                type = Consts.MIME_MapTable[i][1];
	                break;
	            }
	        }
	        return type;
	    } 
	
	private static void showOpeningFileErrorMessage(Context context) {
		
		 WidgetUtils.showAlertDialog(context, 
				 context.getResources().getString(R.string.notification), 
				 context.getResources().getString(R.string.open_file_error));
	}
	
	/**
	 * String flags for whether the user may modify prices: "1" means yes and "0" means no.
	 */
	public static interface UserConfigInfo{
		String MODIFY_PRICE_Y = "1";
		String MODIFY_PRICE_N = "0";
	}
	
	/**
	 * The first add starts the global order and fixes its currency; later adds in a different
	 * currency are rejected through failByUnitNotCompare. A product without a price bean counts as
	 * "USD". The listener is called exactly once unless the bean is null or addNum is 0.
	 */
	public static void doAddToOrder(ProductBean spb, Long addNum, AddOrderListener addListener){
		if(spb == null || addNum == 0){
			return ;
		}
		// The order stores its own ProductBean instance, so setting quantity below does not touch
		// the caller's bean.
		spb = new ProductBean(spb);
		
		String currentCurrency = "USD";
		if(spb.sppb != null){
			currentCurrency = spb.sppb.getCurrency();
		}
		
		//1.price unit compare
		if(OrderInfoBean.globalOrderInited){
			if(!currentCurrency.equals(OrderInfoBean.globalUnit)){
				addListener.failByUnitNotCompare();
				return;
			}
		}else{
			OrderInfoBean.globalOrderInited = true;
			OrderInfoBean.globalNewOrderFirstCreate = true;
			OrderInfoBean.globalTime = new Date().getTime();
			OrderInfoBean.globalUnit = currentCurrency;
		}
		
		//2.merge with an existing order line or add a new one
		boolean hasExist = false;
		int idx = 0;
		ProductBean tempSpb = null;
		for (; idx < OrderInfoBean.globalListProducts.size(); idx++) {
			tempSpb = OrderInfoBean.globalListProducts.get(idx);
			if (spb.orderCompareKey.equals(tempSpb.orderCompareKey)) {
				hasExist = true;
				break;
			}
		}
		if (hasExist) {
			tempSpb.quantity = tempSpb.quantity + addNum;
			OrderInfoBean.globalListProducts.remove(idx);
			OrderInfoBean.globalListProducts.add(idx, tempSpb);
		} else {
			spb.quantity = addNum;
			OrderInfoBean.globalListProducts.add(spb);
		}
		
		// Per-product totals add up across all order lines of that product id. For example, two
		// lines for product 9 with different keys and quantities 2 and 3 give 5.
		Long orderCount = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
		if(orderCount != null){
			orderCount += addNum;
		}else{
			orderCount = addNum;
		}
		OrderInfoBean.globalMapProductQuntity.put(spb.getProductID(), orderCount);

    	addListener.successAdded();
	}

	public static interface AddOrderListener{
		public void successAdded();
		public void failByUnitNotCompare();
	}
	
	/**
	 * 获取本机第一个非回环IP地址
	 * @return localIpAddress
	 */
	public static String getLocalIpAddress(){
		// Returns the first non-loopback address in interface enumeration order, which may be
		// IPv6. Returns "" when there is none or enumeration throws.
		String ipAddress="";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipAddress=inetAddress.getHostAddress().toString();
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            ipAddress="";
        }catch (Exception ex) {
            ex.printStackTrace();
            ipAddress="";
        }
		return ipAddress;
	}
	
	/**
	 * Returns "" when oldSku is just "<companyId>_<productId>", otherwise oldSku unchanged. For
	 * example, company "12", product 5 and sku "12_5" give "".
	 */
	public static String getSKU(String oldSku, int productId, String companyId){
		String newSku = "";
		if(!new StringBuilder(String.valueOf(companyId)).append("_").append(productId).toString().equals(oldSku)){
			newSku = oldSku;
		}
		return newSku;
	}
	
	 /**
	  * Fills the given bean in place and returns it; null in gives null out. The price, image,
	  * related-product, related-file, attribute and tag maps are dereferenced without null checks.
	  * mapProductAttrFields may be null.
	  */
	 public static ProductBean getProductWithAllInfo(ProductBean spb, int menuType, ProductMenuBean cmb){
		 if(spb == null){
			 spb = null;
		 }else{
				spb.sppb = mapProductPrices.get(spb.getProductID());
				
				spb.listSibs = mapProductImages.get(spb.getProductID());
				
				spb.sprb = mapProductRelatedProducts.get(spb.getProductID());

				spb.listSprlbs = mapProductRelatedFiles.get(spb.getProductID());
			
				spb.listPA = mapPA.get(spb.getProductID());
				
				// For each attribute with a known field definition, the name and the
				// comma-separated options are copied, and the first option is preselected. For
				// example, "S,M,L" gives the options [S, M, L] with "S" selected.
				if(spb.listPA != null && mapProductAttrFields != null){
					for (ProductAttrBean bean : spb.listPA) {
						int attributrFieldsId = bean.getAttributeFieldsId();
						if(mapProductAttrFields.containsKey(attributrFieldsId)){
							ProductAttrFieldBean fpa = mapProductAttrFields.get(attributrFieldsId);
							bean.setAttributeName(fpa.getAttributeName());
							String selectionList = fpa.getAttributeValue();
							if(StringUtils.isNotEmpty(selectionList)){
								String[] list = selectionList.split(",");
								bean.setSelectionList(Arrays.asList(list));
								if(list.length > 0){
									bean.setSelectedValue(list[0]);									
								}
							}
						}
					}
				}
				
				List<ProductRelatedTagBean> listRelatedTags = mapProductRelatedTags.get(spb.getProductID());
				spb.setProductTag(getProductTags(listRelatedTags));
				
				// The joined tag string is split back into listTags. In a TAG menu, the tag equal
				// to the menu's name is moved to the front. For example, tags "A,B,C" under menu
				// "B" give [B, A, C].
				if(!TextUtils.isEmpty(spb.getProductTag())){
					String[] tags = spb.getProductTag().split(",");
					spb.listTags = new ArrayList<String>();
					for (int idx = 0; idx < tags.length; idx++) {
						spb.listTags.add(tags[idx]);
						//将二级菜单的名称放到首位
						if (cmb != null && menuType == CatalogMenuFragment.CatalogMenuType.TAG && cmb.name.equals(tags[idx])) {
							spb.listTags.remove(idx);
							spb.listTags.add(0, cmb.name);
						}
					}
				}
				
				
				
				// A negative price marks the price as hidden, with no discount and sortPrice equal
				// to the negative price. Otherwise the discount counts only while now is strictly
				// between start and end. The dates are stored in seconds and multiplied by 1000 to
				// compare with milliseconds.
				if (spb.sppb != null) {
					spb.currencySymbol = CurrencyUtils.getCurrencySymbol(spb.sppb.getCurrency());
					spb.initPrice = spb.sppb.getPrice();
					
					if(spb.initPrice < 0){
						spb.priceShow = false;
						spb.discountActive = false;
						spb.sortPrice = spb.initPrice;
					}else{
						spb.priceShow = true;
						long nowTime = new Date().getTime();
						long startTime = spb.sppb.getDiscountStartDate() * 1000L;
						long endTime = spb.sppb.getDiscountEndDate() * 1000L;
						if(nowTime > startTime && nowTime < endTime){
							spb.discountActive = true;
							spb.sortPrice = spb.sppb.getDiscountPrice();
							if(spb.sortPrice < 0){
								spb.discountActive = false;
							}
						}else{
							spb.discountActive = false;
							spb.sortPrice = spb.initPrice;
						}
					}
				}
				
				// When the price is hidden or no discount is active, the discount percentage is
				// set to 0. Only an active discount keeps its percentage.
				if(spb.sppb != null){
					if(spb.priceShow){
						if(spb.discountActive){
					    	// For copyType 51 and 68, the stored percentage is flipped. For
					    	// example, 20 becomes 80. getDiscountWhenSubmit flips it back before
					    	// sending. The flip goes on a copy, so the cached price stays as stored.
					    	if(ShowcaseApp.copyType == ShowcaseApp.US_BETA || ShowcaseApp.copyType == ShowcaseApp.US_LIVE){
					    		spb.sppb = new ProductPriceBean(spb.sppb);
					    		double priceDiscount = spb.sppb.getDiscountPercentage();
								spb.sppb.setDiscountPercentage(100-priceDiscount);
							}
					    }else{
							spb.sppb.setDiscountPercentage(0);
					    }
					}else{
						spb.sppb.setDiscountPercentage(0);
					}
				}
		 }
		 return spb;
	 }
	 
	 /**
	  * Reverses the US flip from getProductWithAllInfo, for example 80 back to 20. Other copy
	  * types return the value unchanged.
	  */
	 public static double getDiscountWhenSubmit(double discount){
		 if(ShowcaseApp.copyType == ShowcaseApp.US_BETA || ShowcaseApp.copyType == ShowcaseApp.US_LIVE){
			 discount = 100 - discount;
		 }
		 return discount;
	 } 
	 
	 /**
	  * A disabled view is drawn at half opacity, and an enabled one fully opaque.
	  */
	 public static void setViewEnable(View v, boolean isEnable){
		 
		v.setEnabled(isEnable);
		if(isEnable){
			v.setAlpha(1f);
		}else{
			v.setAlpha(0.5f);
		}
	 }
	 
	 /**
	  * The percent paid comes from getCalPercent. Both 80 under CN and 20 under US give 0.8, so a
	  * price of 50 becomes 40.
	  */
	 public static double getDiscountedPriceByCopy(double totalDiscount, double price){
		double percent = getCalPercent(totalDiscount);
		return CurrencyUtils.multiply(percent, price);
	 }
	 
	 /**
	  * Inverse of getDiscountedPriceByCopy: 40 out of 50 is 0.8, which gives 80 under CN and 20
	  * under US. Any other copy type gives 0.
	  */
	 public static double getDiscountByCopy(double dicountedPrice, double origianlPrice){
		 double discount = 0d;
		 double initPercent = CurrencyUtils.div(dicountedPrice, origianlPrice);
		 if(ShowcaseApp.copyType == ShowcaseApp.CN_BETA || ShowcaseApp.copyType == ShowcaseApp.CN_LIVE){
			 discount = initPercent * 100;
		 } else if (ShowcaseApp.copyType == ShowcaseApp.US_BETA || ShowcaseApp.copyType == ShowcaseApp.US_LIVE) {
			 discount = (1 - initPercent) * 100;
		 }
		 return discount;
	 }
	 
	 /**
	  * CN copy types treat the discount as the percentage paid and US ones as the percentage off.
	  * Any other copy type gives 0, which makes discounted prices 0.
	  */
	 public static double getCalPercent(double discount){
		 double percent = 0d;
		 if(ShowcaseApp.copyType == ShowcaseApp.CN_BETA || ShowcaseApp.copyType == ShowcaseApp.CN_LIVE){
			 percent = discount / 100;
		 }else if(ShowcaseApp.copyType == ShowcaseApp.US_BETA || ShowcaseApp.copyType == ShowcaseApp.US_LIVE){
			 percent = 1 - discount / 100;
		 }
		 return percent;
	 }
	 
	 /**
	  * Chinese order is state, city, address, then the localized zip label. English order is
	  * address, state, city, zip. Empty parts are skipped, but a trailing ", " stays when the zip
	  * is empty, for example "1 Main, CA, Springfield, ".
	  */
	 public static String getFormatAddressValue(Context context, String state, String city, String address, String zipcode){
			String addrValue = "";
			if(LangVals.LANGES[LangVals.CHINESE].equals(localLang)){
				if(!TextUtils.isEmpty(state)){
					addrValue += state+", ";
				}
				if(!TextUtils.isEmpty(city)){
					addrValue += city+", ";
				}
				if(!TextUtils.isEmpty(address)){
					addrValue += address+", ";
				}
				if(!TextUtils.isEmpty(zipcode)){
					addrValue += context.getResources().getString(R.string.customer_basic_zip)+": "+zipcode;
				}
			}else if(LangVals.LANGES[LangVals.ENGLISH].equals(localLang)){
				if(!TextUtils.isEmpty(address)){
					addrValue += address+", ";
				}
				if(!TextUtils.isEmpty(state)){
					addrValue += state+", ";
				}
				if(!TextUtils.isEmpty(city)){
					addrValue += city+", ";
				}
				if(!TextUtils.isEmpty(zipcode)){
					addrValue += zipcode;
				}
			}
			return addrValue;
	 }
	 
	 /**
	  * Joins tag names with commas in list order, for example "A,B". A null or empty list gives
	  * "".
	  */
	 public static String getProductTags(List<ProductRelatedTagBean> listRelatedTags){
		StringBuffer tags = new StringBuffer("");
		if(listRelatedTags == null || listRelatedTags.size() == 0){
			return tags.toString();
		}
		for (int idx = 0; idx < listRelatedTags.size(); idx++) {
			ProductRelatedTagBean sprtb = listRelatedTags.get(idx);
			tags.append(sprtb.getTagName());
			if (idx != listRelatedTags.size()-1) {
				tags.append(",");
			}
			
		}
		return tags.toString();
	 }
	 
	 /**
	  * Same quoted-list format built from the relations' product ids. Duplicate ids are kept.
	  */
	 public static String getTagProductIdArea(List<ProductRelatedTagBean> listRelatedTags){
		 if(listRelatedTags == null || listRelatedTags.size() == 0){
			 return "()";
		 }
		 String productIds = "(";
		 for(int idx = 0;idx < listRelatedTags.size(); idx++){
			 ProductRelatedTagBean sprtb = listRelatedTags.get(idx);
			 productIds += "'"+sprtb.getProductId()+"'";
			 if(idx != listRelatedTags.size()-1){
				 productIds += ",";
			 }
		 }
		 return productIds+")";
	 }
}
