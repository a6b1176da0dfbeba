/*
 * Reads and writes the logged-in company's SQLite database through one static connection, turning
 * rows into the app's beans and beans into ContentValues. initDatabase must run before any other
 * method, since each one uses the static handle. Sync saves go through three private writers, each
 * wrapping its list in one transaction: replace swaps a row whole by key, replaceChildren swaps a
 * product's child rows as a set, and upsert updates in place or inserts. Reads build IN-lists with
 * idsOf and marks so ids are bound as arguments, and three readers publish their results into
 * ScUtils' static fields instead of returning them.
 */
package com.soldelio.showcase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.soldelio.showcase.bean.ConfigBean;
import com.soldelio.showcase.bean.CustomerAddressBean;
import com.soldelio.showcase.bean.CustomerAttrBean;
import com.soldelio.showcase.bean.CustomerAttrFieldBean;
import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcase.bean.CustomerContactBean;
import com.soldelio.showcase.bean.DownloadBean;
import com.soldelio.showcase.bean.LibCategoryBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.LibFileUpdateBean;
import com.soldelio.showcase.bean.LoginUserBean;
import com.soldelio.showcase.bean.OrderBean;
import com.soldelio.showcase.bean.OrderItemBean;
import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcase.bean.ProductAttrFieldBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductCategoryBean;
import com.soldelio.showcase.bean.ProductCategoryXrefBean;
import com.soldelio.showcase.bean.ProductCompareBean;
import com.soldelio.showcase.bean.ProductFavoriteBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcase.bean.ProductPriceBean;
import com.soldelio.showcase.bean.ProductRelatedFileBean;
import com.soldelio.showcase.bean.ProductRelatedProductBean;
import com.soldelio.showcase.bean.ProductRelatedSkuBean;
import com.soldelio.showcase.bean.ProductRelatedTagBean;
import com.soldelio.showcase.bean.ProductTagBean;
import com.soldelio.showcase.bean.SalesFileterBean;
import com.soldelio.showcase.engine.api.SubmitOrderApi;
import com.soldelio.showcase.fragment.CatalogMenuFragment.CatalogMenuType;
import com.soldelio.showcase.fragment.SalesFragment;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.TableUtils.CustomerAttrFieldTable;
import com.soldelio.showcase.utils.TableUtils.ProductAttrFieldTable;
import com.soldelio.showcase.utils.TableUtils.ProductTable;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database of the company that is logged in: showcase.sqlite in the company folder, which
 * FileUtils.initCompanyFolder copies from assets/showcase.sqlite. That asset holds the schema, one
 * table per thing stored here. One connection serves the UI and the background threads, so every
 * method is synchronized. Rows from the server keep the server's ids; customers, addresses,
 * contacts, orders and order items made on the device get negative ids. Sync saves update rows in
 * place and keep the columns only the device sets (a customer's hidden flag, the default address
 * and contact, a library file's favourite).
 */
public class ShowcaseDB {

	/**
	 * The one open connection; it is null before initDatabase and after closeDB, and every query
	 * and write dereferences it, so a call in either state throws NullPointerException.
	 */
	private static SQLiteDatabase db;

	// ---------------------------------------------------------------- database

	/**
	 * Opens <company folder>/showcase.sqlite, closing the database that was open before. The demo
	 * companies are opened under their folder name, clientId + "_".
	 */
	public static synchronized void initDatabase(Context context, String clientId) {
		// Closing first releases the previous company's handle before the field is overwritten, so
		// switching companies leaves one connection open, not two.
		closeDB();
		String path = FileUtils.ShowcaseRootPath + clientId + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.COMMON_DB_NAME;
		// OPEN_READWRITE without CREATE_IF_NECESSARY: the file must already exist in the company
		// folder, or openDatabase throws and db stays null after the closeDB above.
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public static synchronized void closeDB() {
		// A second call is a no-op because the field is cleared after closing.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Raw query with bound arguments; the caller owns the returned cursor, and every caller closes
	 * it in a finally block.
	 */
	private static Cursor query(String sql, String... args) {
		return db.rawQuery(sql, args);
	}

	/**
	 * Looks columns up by name, so a result without the column throws IllegalArgumentException
	 * from getColumnIndexOrThrow rather than reading another column; the readers rely on SELECT *
	 * or explicit column lists to supply each name.
	 */
	private static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static long getLong(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	private static double getDouble(Cursor c, String column) {
		return c.getDouble(c.getColumnIndexOrThrow(column));
	}

	private static String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * The ids of an IN-list built by ScUtils, e.g. ('3','7') or (0); "()", "" and null give none.
	 */
	private static List<String> idsOf(String area) {
		List<String> ids = new ArrayList<String>();
		if (area != null) {
			// Strips parentheses, single quotes and spaces, then splits on commas: "('3', '7')"
			// becomes "3,7" and then 3 and 7; "()" becomes "" before the split.
			for (String id : area.replaceAll("[()' ]", "").split(",")) {
				// Splitting "" yields one empty element, so this check is what turns "()" and ""
				// into an empty list rather than a list holding "".
				if (id.length() > 0) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** "(?,?,?)" for three values; "()" for none, which matches nothing. */
	private static String marks(int count) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			// Two values give "(" then "?" then ",?" and the closing ")", i.e. "(?,?)", one mark
			// for each argument the caller binds.
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}

	/** Inserts the rows in one transaction; a row with the key of a stored row replaces it. */
	private static void replace(String table, List<ContentValues> rows) {
		// CONFLICT_REPLACE deletes the clashing row before inserting, so columns left out of the
		// values take their defaults; tables whose device-only columns must survive a sync go
		// through upsert instead.
		db.beginTransaction();
		try {
			for (ContentValues v : rows) {
				db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Marking success before endTransaction commits the batch; an exception from any row
			// skips this, and endTransaction in the finally rolls the whole list back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Like replace, for rows nested in a product: each row set is the product's whole set, so the
	 * rows stored before for each product in the list are deleted first.
	 */
	private static void replaceChildren(String table, String productColumn, List<ContentValues> rows) {
		db.beginTransaction();
		try {
			// Records which products were already cleared in this call. Example: rows for products
			// 5, 5, 8 delete product 5's stored rows, insert both 5 rows, then delete 8's and
			// insert its row, so the second 5 row is not wiped by a second delete.
			Set<String> products = new HashSet<String>();
			for (ContentValues v : rows) {
				String productId = v.getAsString(productColumn);
				// getAsString turns an Integer value into its decimal text, which is bound as the
				// delete's argument.
				if (products.add(productId)) {
					db.delete(table, productColumn + " = ?", new String[] { productId });
				}
				db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Updates the stored row with the same key, or inserts the row. Columns the values leave out
	 * keep their stored value, or their default in a new row.
	 */
	private static void upsert(String table, String keyColumn, List<ContentValues> rows) {
		db.beginTransaction();
		try {
			for (ContentValues v : rows) {
				// update returns the number of rows it changed; 0 means no stored row has this
				// key, so the same values are inserted. Example: a customer whose stored hidden
				// flag is 1 is updated with values that have no hidden column, so the flag stays
				// 1.
				if (db.update(table, v, keyColumn + " = ?", new String[] { v.getAsString(keyColumn) }) == 0) {
					db.insert(table, null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** A new id for a row made on the device: one below the lowest id, and -1 at most. */
	private static int nextNegativeId(String table, String column) {
		// The inner MIN is NULL on an empty table, IFNULL makes it 0, and the two-argument MIN
		// caps it at 0 before 1 is subtracted: a lowest id of -5 gives -6, while a lowest id of 12
		// or an empty table gives -1. Table and column are concatenated, so callers pass
		// constants.
		return intQuery("SELECT MIN(IFNULL(MIN(" + column + "), 0), 0) - 1 FROM " + table);
	}

	private static int intQuery(String sql, String... args) {
		Cursor c = query(sql, args);
		try {
			// The first column of the first row, or 0 when the query returns no rows at all.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- login user and config

	public static synchronized LoginUserBean getLoginUser(String clientId) {
		// Returns the first row stored for this client, whatever its user name.
		return loginUser("SELECT * FROM showcase_login_user WHERE client_id = ?", clientId);
	}

	public static synchronized LoginUserBean getLoginUser(String account, String password, String clientId) {
		// The password is compared with the stored column for exact equality, so only the same
		// string as saved by saveUserInfo matches.
		return loginUser("SELECT * FROM showcase_login_user WHERE user_name = ? AND password = ? AND client_id = ?",
				account, password, clientId);
	}

	private static LoginUserBean loginUser(String sql, String... args) {
		Cursor c = query(sql, args);
		try {
			// Only the first row is read; null when none matches.
			if (!c.moveToFirst()) {
				return null;
			}
			LoginUserBean bean = new LoginUserBean();
			bean.setClientId(getString(c, "client_id"));
			bean.setUserName(getString(c, "user_name"));
			bean.setPassword(getString(c, "password"));
			bean.setDeviceId(getString(c, "device_id"));
			bean.setLastLoginTime(getString(c, "last_login_time"));
			bean.setEmail(getString(c, "email"));
			bean.setCompanyName(getString(c, "company_name"));
			bean.setCompanyLink(getString(c, "company_link"));
			return bean;
		} finally {
			c.close();
		}
	}

	public static synchronized void saveUserInfo(LoginUserBean bean) {
		ContentValues v = new ContentValues();
		v.put("client_id", bean.getClientId());
		v.put("user_name", bean.getUserName());
		v.put("password", bean.getPassword());
		v.put("device_id", bean.getDeviceId());
		v.put("last_login_time", bean.getLastLoginTime());
		v.put("email", bean.getEmail());
		v.put("company_name", bean.getCompanyName());
		v.put("company_link", bean.getCompanyLink());
		// A row that clashes with a stored one on a unique key replaces it whole, so a second save
		// for the same login overwrites every column.
		db.insertWithOnConflict("showcase_login_user", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Stores each config row under its type; types not in the list stay as they are. */
	public static synchronized void saveConfig(List<ConfigBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ConfigBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("type", bean.getType());
			v.put("description", bean.getDesc());
			v.put("client_id", bean.getClientId());
			v.put("update_date", bean.getUpdateDate());
			rows.add(v);
		}
		// Replace, so a type already stored is overwritten whole and its earlier update_date is
		// lost.
		replace("showcase_config", rows);
	}

	public static synchronized ConfigBean getConfigByType(String type) {
		// Null when no row has this type.
		Cursor c = query("SELECT * FROM showcase_config WHERE type = ?", type);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ConfigBean bean = new ConfigBean();
			bean.setType(getString(c, "type"));
			bean.setDesc(getString(c, "description"));
			bean.setClientId(getString(c, "client_id"));
			bean.setUpdateDate(getString(c, "update_date"));
			return bean;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- catalogue: sync saves

	public static synchronized void saveProduct(List<ProductBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductBean bean : list) {
			ContentValues v = new ContentValues();
			v.put(ProductTable.PRODUCT_ID, bean.getProductID());
			v.put(ProductTable.PRODUCT_NAME, bean.getProductName());
			v.put(ProductTable.PRODUCT_SKU, bean.getProductSKU());
			v.put(ProductTable.PRODUCT_SALE, bean.getProductSale());
			v.put(ProductTable.PRODUCT_BUY, bean.getProductBuy());
			v.put(ProductTable.PRODUCT_STOCK, bean.getProductStock());
			v.put(ProductTable.PRODUCT_S_DESC, bean.getProductShortDesc());
			v.put(ProductTable.PRODUCT_L_DESC, bean.getProductDesc());
			v.put(ProductTable.PRODUCT_TAGS, bean.getProductTag());
			v.put(ProductTable.PRODUCT_ORDERING, bean.getProductOrdering());
			v.put(ProductTable.PRODUCT_PUBLISH, bean.getPublish());
			rows.add(v);
		}
		// Plain replace: each product row is swapped whole, and products left out of the list stay
		// stored unchanged.
		replace(ProductTable.TABLE_NAME, rows);
	}

	public static synchronized void saveProductAttribute(List<ProductAttrBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductAttrBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("attribute_id", bean.getAttributeId());
			v.put("product_id", bean.getProductID());
			v.put("field_id", bean.getAttributeFieldsId());
			v.put("attribute_value", bean.getAttributeValue());
			v.put("default_value", bean.getDefaultValue());
			rows.add(v);
		}
		// The list holds complete attribute sets: for each product present, its stored attributes
		// are deleted before these are inserted, and products absent from the list keep theirs.
		replaceChildren("showcase_product_attribute", "product_id", rows);
	}

	public static synchronized void saveProductCategoryXref(List<ProductCategoryXrefBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductCategoryXrefBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("product_id", bean.getProductID());
			v.put("category_id", bean.getCategoryId());
			rows.add(v);
		}
		// A product moved out of a category loses that link once its new set arrives; a product
		// with no rows in the list is left as it is.
		replaceChildren("showcase_product_category_xref", "product_id", rows);
	}

	public static synchronized void saveProductPrice(List<ProductPriceBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductPriceBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("product_id", bean.getProductID());
			v.put("price_id", bean.getPriceID());
			v.put("vendor_group_id_list", bean.getVendorGroupIdList());
			v.put("vendor_state_id_list", bean.getVendorStateIdList());
			v.put("vendor_id_list", bean.getVendorIdList());
			v.put("customer_id_list", bean.getCustomerIdList());
			v.put("price", bean.getPrice());
			v.put("currency", bean.getCurrency());
			v.put("discount_price", bean.getDiscountPrice());
			v.put("discount_identifier", bean.getDiscountIdentifier());
			v.put("discount_start_date", bean.getDiscountStartDate());
			v.put("discount_end_date", bean.getDiscountEndDate());
			v.put("discount_publish", bean.getDiscountPublish());
			v.put("tier_start_date", bean.getTierStartDate());
			v.put("tier_end_date", bean.getTierEndDate());
			v.put("tier_quantity_price", bean.getTierQuantityPrice());
			v.put("tier_publish", bean.getTierPublish());
			v.put("discount_percentage", bean.getDiscountPercentage());
			rows.add(v);
		}
		// Replace by the table's key; price rows not in the list stay stored.
		replace("showcase_product_price", rows);
	}

	public static synchronized void saveProductRelated(List<ProductRelatedSkuBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductRelatedSkuBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("product_id", bean.getProductID());
			v.put("related_sku_list", bean.getRelatedSKUList());
			rows.add(v);
		}
		// Replace by the table's key, one related-SKU list per row.
		replace("showcase_product_related_sku", rows);
	}

	public static synchronized void saveImage(List<ProductImageBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductImageBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("image_id", bean.getImageID());
			v.put("key_id", bean.getKeyID());
			v.put("key_type", bean.getKeyType());
			v.put("thumb_address", bean.getThumbAddress());
			v.put("full_address", bean.getFullAddress());
			v.put("is_default", bean.getIsDefault());
			v.put("image_short_desc", bean.getImageShortDesc());
			v.put("image_desc", bean.getImageDesc());
			v.put("image_publish", bean.getImagePublish());
			v.put("image_ordering", bean.getImageOrdering());
			rows.add(v);
		}
		// Images are grouped by key_id, the id their key_type row points at, so each listed key's
		// stored images are deleted before its new set goes in.
		replaceChildren("showcase_product_image", "key_id", rows);
	}

	public static synchronized void saveCategory(List<ProductCategoryBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductCategoryBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("category_id", bean.getCategoryID());
			v.put("category_name", bean.getCategoryName());
			v.put("category_code", bean.getCategoryCode());
			v.put("category_type", bean.getCategoryType());
			v.put("category_publish", bean.getCategoryPublish());
			v.put("category_ordering", bean.getCategoryOrdering());
			v.put("category_parent_id", bean.getCategoryParentID());
			rows.add(v);
		}
		// Replace: each category row is swapped whole, and categories not in the list stay.
		replace("showcase_product_category", rows);
	}

	public static synchronized void saveProductAttrFields(List<ProductAttrFieldBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductAttrFieldBean bean : list) {
			ContentValues v = new ContentValues();
			v.put(ProductAttrFieldTable.FIELD_ID, bean.getAttributeFieldsId());
			v.put(ProductAttrFieldTable.FIELD_NAME, bean.getAttributeName());
			v.put(ProductAttrFieldTable.DESCRIPTION, bean.getDescription());
			v.put(ProductAttrFieldTable.SELECTION_LIST, bean.getAttributeValue());
			v.put(ProductAttrFieldTable.DISPLAY, bean.getDisplay());
			v.put(ProductAttrFieldTable.PUBLISHED, bean.getPublished());
			rows.add(v);
		}
		// The bean's attributeValue goes into the SELECTION_LIST column, and
		// getMapProductAttrFields reads it back from there.
		replace(ProductAttrFieldTable.TABLE_NAME, rows);
	}

	public static synchronized void saveProductRelatedFile(List<ProductRelatedFileBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductRelatedFileBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("product_id", bean.getProductId());
			v.put("file_id", bean.getFileId());
			v.put("product_sku", bean.getProductSku());
			rows.add(v);
		}
		// Plain replace rather than replaceChildren, so stored links of a listed product stay
		// unless a new row clashes with them.
		replace("showcase_product_related_file", rows);
	}

	public static synchronized void saveProductTag(List<ProductTagBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductTagBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("tag_id", bean.getId());
			v.put("tag_name", bean.getTagName());
			rows.add(v);
		}
		// Replace keyed by the table; a tag renamed on the server overwrites its stored name.
		replace("showcase_product_tag", rows);
	}

	public static synchronized void saveProductRelatedTag(List<ProductRelatedTagBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductRelatedTagBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("product_id", bean.getProductId());
			v.put("tag_id", bean.getTagId());
			rows.add(v);
		}
		// Only the two ids are written; tag names come from showcase_product_tag when read.
		replace("showcase_product_related_tag", rows);
	}

	// ---------------------------------------------------------------- catalogue: reads

	private static ProductBean readProduct(Cursor c) {
		// Maps one row through ProductTable's column names; the cursor must carry each of them, so
		// products() is called only with SELECT * queries.
		ProductBean bean = new ProductBean();
		bean.setProductID(getInt(c, ProductTable.PRODUCT_ID));
		bean.setProductName(getString(c, ProductTable.PRODUCT_NAME));
		bean.setProductSKU(getString(c, ProductTable.PRODUCT_SKU));
		bean.setProductSale(getInt(c, ProductTable.PRODUCT_SALE));
		bean.setProductBuy(getInt(c, ProductTable.PRODUCT_BUY));
		bean.setProductStock(getInt(c, ProductTable.PRODUCT_STOCK));
		bean.setProductShortDesc(getString(c, ProductTable.PRODUCT_S_DESC));
		bean.setProductDesc(getString(c, ProductTable.PRODUCT_L_DESC));
		bean.setProductTag(getString(c, ProductTable.PRODUCT_TAGS));
		bean.setProductOrdering(getInt(c, ProductTable.PRODUCT_ORDERING));
		bean.setPublish(getInt(c, ProductTable.PRODUCT_PUBLISH));
		return bean;
	}

	/**
	 * Reads every row into a new bean and returns an empty list, never null, when nothing matches.
	 */
	private static List<ProductBean> products(String sql, String... args) {
		List<ProductBean> list = new ArrayList<ProductBean>();
		Cursor c = query(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(readProduct(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Every image, published or not, for the image download after a sync. */
	public static synchronized List<ProductImageBean> getAllShowcaseImages() {
		List<ProductImageBean> list = new ArrayList<ProductImageBean>();
		Cursor c = query("SELECT * FROM showcase_product_image");
		try {
			while (c.moveToNext()) {
				list.add(readImage(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ProductImageBean readImage(Cursor c) {
		ProductImageBean bean = new ProductImageBean();
		bean.setImageID(getInt(c, "image_id"));
		bean.setKeyID(getInt(c, "key_id"));
		bean.setKeyType(getString(c, "key_type"));
		bean.setThumbAddress(getString(c, "thumb_address"));
		bean.setFullAddress(getString(c, "full_address"));
		bean.setIsDefault(getInt(c, "is_default"));
		bean.setImageShortDesc(getString(c, "image_short_desc"));
		bean.setImageDesc(getString(c, "image_desc"));
		bean.setImagePublish(getInt(c, "image_publish"));
		bean.setImageOrdering(getInt(c, "image_ordering"));
		return bean;
	}

	private static ProductMenuBean readCategoryMenu(Cursor c) {
		ProductMenuBean cmb = new ProductMenuBean();
		cmb.id = getInt(c, "category_id");
		cmb.name = getString(c, "category_name");
		cmb.code = getString(c, "category_code");
		cmb.type = getString(c, "category_type");
		// Publish and ordering are ints in the table but Strings in the menu bean, so they are
		// converted with String.valueOf.
		cmb.publish = String.valueOf(getInt(c, "category_publish"));
		cmb.ordering = String.valueOf(getInt(c, "category_ordering"));
		cmb.parentId = getInt(c, "category_parent_id");
		// CATEGORY marks the bean so getListProducts takes its categoryProductIdArea rather than a
		// tag's area.
		cmb.menuType = CatalogMenuType.CATEGORY;
		return cmb;
	}

	/** Fills ScUtils.mapProductCategorys: the published categories by parent id (0 = top level). */
	public static synchronized void getMapCatalogMenus() {
		Map<Integer, List<ProductMenuBean>> map = new HashMap<Integer, List<ProductMenuBean>>();
		// Rows arrive sorted by ordering then id, so each parent's list keeps that order as rows
		// are appended. Example: categories 4 (parent 0, ordering 2) and 9 (parent 0, ordering 1)
		// give 0 mapped to [9, 4].
		Cursor c = query("SELECT * FROM showcase_product_category WHERE category_publish = 1"
				+ " ORDER BY category_ordering, category_id");
		try {
			while (c.moveToNext()) {
				ProductMenuBean cmb = readCategoryMenu(c);
				// The first child seen for a parent creates that parent's list; later ones are
				// appended to it.
				List<ProductMenuBean> children = map.get(cmb.parentId);
				if (children == null) {
					children = new ArrayList<ProductMenuBean>();
					map.put(cmb.parentId, children);
				}
				children.add(cmb);
			}
		} finally {
			c.close();
		}
		// The map is assigned only after it is complete, replacing the previous map whole rather
		// than editing it.
		ScUtils.mapProductCategorys = map;
	}

	/**
	 * Fills ScUtils.listProductTags and ScUtils.mapProductTags (by tag name) with one menu bean
	 * per tag; the tags take the colours of Consts.TAG_COLORS in turn.
	 */
	public static synchronized void getListCatalogTags() {
		List<ProductMenuBean> list = new ArrayList<ProductMenuBean>();
		Map<String, ProductMenuBean> map = new HashMap<String, ProductMenuBean>();
		Cursor c = query("SELECT * FROM showcase_product_tag ORDER BY tag_name");
		try {
			while (c.moveToNext()) {
				ProductMenuBean cmb = new ProductMenuBean();
				cmb.id = getInt(c, "tag_id");
				cmb.name = getString(c, "tag_name");
				cmb.menuType = CatalogMenuType.TAG;
				// The guard avoids a modulo by zero on an empty array. Example with three colours:
				// tags at positions 0 to 4 take colours 0, 1, 2, 0, 1.
				if (Consts.TAG_COLORS.length > 0) {
					cmb.tagColor = Consts.TAG_COLORS[list.size() % Consts.TAG_COLORS.length];
				}
				list.add(cmb);
				// Two tags with the same name both stay in the list, but the later one replaces
				// the earlier under that name in the map.
				map.put(cmb.name, cmb);
			}
		} finally {
			c.close();
		}
		ScUtils.listProductTags = list;
		ScUtils.mapProductTags = map;
	}

	/**
	 * Fills ScUtils.mapProductRelatedTags (by product id) and ScUtils.mapTagRelatedProducts (by
	 * tag id) with the product-tag links, each with its tag's name.
	 */
	public static synchronized void getMapProductRelatedTags() {
		Map<Integer, List<ProductRelatedTagBean>> byProduct = new HashMap<Integer, List<ProductRelatedTagBean>>();
		Map<Integer, List<ProductRelatedTagBean>> byTag = new HashMap<Integer, List<ProductRelatedTagBean>>();
		// Inner join: a link whose tag_id has no tag row is left out of both maps. Each bean is
		// put in both maps, so changing it through one shows in the other.
		Cursor c = query("SELECT r.product_id, r.tag_id, t.tag_name FROM showcase_product_related_tag r"
				+ " JOIN showcase_product_tag t ON t.tag_id = r.tag_id ORDER BY t.tag_name, r.product_id");
		try {
			while (c.moveToNext()) {
				ProductRelatedTagBean bean = new ProductRelatedTagBean();
				bean.setProductId(getInt(c, "product_id"));
				bean.setTagId(getInt(c, "tag_id"));
				bean.setTagName(getString(c, "tag_name"));
				List<ProductRelatedTagBean> tags = byProduct.get(bean.getProductId());
				if (tags == null) {
					tags = new ArrayList<ProductRelatedTagBean>();
					byProduct.put(bean.getProductId(), tags);
				}
				tags.add(bean);
				List<ProductRelatedTagBean> products = byTag.get(bean.getTagId());
				if (products == null) {
					products = new ArrayList<ProductRelatedTagBean>();
					byTag.put(bean.getTagId(), products);
				}
				products.add(bean);
			}
		} finally {
			c.close();
		}
		// Both maps are assigned after the cursor is read to the end, replacing the previous ones
		// whole.
		ScUtils.mapProductRelatedTags = byProduct;
		ScUtils.mapTagRelatedProducts = byTag;
	}

	public static synchronized Map<Integer, ProductRelatedSkuBean> getMapProductRelated() {
		Map<Integer, ProductRelatedSkuBean> map = new HashMap<Integer, ProductRelatedSkuBean>();
		Cursor c = query("SELECT * FROM showcase_product_related_sku");
		try {
			while (c.moveToNext()) {
				ProductRelatedSkuBean bean = new ProductRelatedSkuBean();
				bean.setProductID(getInt(c, "product_id"));
				bean.setRelatedSKUList(getString(c, "related_sku_list"));
				// One bean per product: when several rows share a product id, the last row the
				// cursor returns is kept.
				map.put(bean.getProductID(), bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	public static synchronized Map<Integer, List<ProductRelatedFileBean>> getMapProductRelatedFile() {
		Map<Integer, List<ProductRelatedFileBean>> map = new HashMap<Integer, List<ProductRelatedFileBean>>();
		// Sorted by product then file, so each product's list is in file id order.
		Cursor c = query("SELECT * FROM showcase_product_related_file ORDER BY product_id, file_id");
		try {
			while (c.moveToNext()) {
				ProductRelatedFileBean bean = new ProductRelatedFileBean();
				bean.setProductId(getInt(c, "product_id"));
				bean.setFileId(getInt(c, "file_id"));
				bean.setProductSku(getString(c, "product_sku"));
				List<ProductRelatedFileBean> files = map.get(bean.getProductId());
				if (files == null) {
					files = new ArrayList<ProductRelatedFileBean>();
					map.put(bean.getProductId(), files);
				}
				files.add(bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	public static synchronized Map<Integer, ProductPriceBean> getMapShowcaseProductPrice() {
		Map<Integer, ProductPriceBean> map = new HashMap<Integer, ProductPriceBean>();
		Cursor c = query("SELECT * FROM showcase_product_price");
		try {
			while (c.moveToNext()) {
				ProductPriceBean bean = new ProductPriceBean();
				bean.setProductID(getInt(c, "product_id"));
				bean.setPriceID(getInt(c, "price_id"));
				bean.setVendorGroupIdList(getString(c, "vendor_group_id_list"));
				bean.setVendorStateIdList(getString(c, "vendor_state_id_list"));
				bean.setVendorIdList(getString(c, "vendor_id_list"));
				bean.setCustomerIdList(getString(c, "customer_id_list"));
				bean.setPrice(getDouble(c, "price"));
				bean.setCurrency(getString(c, "currency"));
				bean.setDiscountPrice(getDouble(c, "discount_price"));
				bean.setDiscountIdentifier(getString(c, "discount_identifier"));
				bean.setDiscountStartDate(getLong(c, "discount_start_date"));
				bean.setDiscountEndDate(getLong(c, "discount_end_date"));
				bean.setDiscountPublish(getInt(c, "discount_publish"));
				bean.setTierStartDate(getLong(c, "tier_start_date"));
				bean.setTierEndDate(getLong(c, "tier_end_date"));
				bean.setTierQuantityPrice(getString(c, "tier_quantity_price"));
				bean.setTierPublish(getInt(c, "tier_publish"));
				bean.setDiscountPercentage(getDouble(c, "discount_percentage"));
				// One price per product: when several rows share a product id, the last row the
				// cursor returns replaces the earlier ones.
				map.put(bean.getProductID(), bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	/** The published images by product id, in their order; a product without images has no entry. */
	public static synchronized Map<Integer, List<ProductImageBean>> getMapShowcaseImage() {
		Map<Integer, List<ProductImageBean>> map = new HashMap<Integer, List<ProductImageBean>>();
		// Keyed by key_id; sorting across the whole table before grouping gives each product's
		// list in image_ordering order, with image_id breaking ties.
		Cursor c = query("SELECT * FROM showcase_product_image WHERE image_publish = 1 ORDER BY image_ordering, image_id");
		try {
			while (c.moveToNext()) {
				ProductImageBean bean = readImage(c);
				List<ProductImageBean> images = map.get(bean.getKeyID());
				if (images == null) {
					images = new ArrayList<ProductImageBean>();
					map.put(bean.getKeyID(), images);
				}
				images.add(bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	/** The attributes by product id, in attribute id order (the order of an order line's values). */
	public static synchronized Map<Integer, List<ProductAttrBean>> getMapProductAttribute() {
		Map<Integer, List<ProductAttrBean>> map = new HashMap<Integer, List<ProductAttrBean>>();
		// Sorting the whole table before grouping leaves each product's list in attribute id
		// order.
		Cursor c = query("SELECT * FROM showcase_product_attribute ORDER BY attribute_id");
		try {
			while (c.moveToNext()) {
				ProductAttrBean bean = new ProductAttrBean();
				bean.setAttributeId(getInt(c, "attribute_id"));
				bean.setProductID(getInt(c, "product_id"));
				bean.setAttributeFieldsId(getInt(c, "field_id"));
				bean.setAttributeValue(getString(c, "attribute_value"));
				bean.setDefaultValue(getString(c, "default_value"));
				List<ProductAttrBean> attrs = map.get(bean.getProductID());
				if (attrs == null) {
					attrs = new ArrayList<ProductAttrBean>();
					map.put(bean.getProductID(), attrs);
				}
				attrs.add(bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	public static synchronized Map<Integer, ProductAttrFieldBean> getMapProductAttrFields() {
		Map<Integer, ProductAttrFieldBean> map = new HashMap<Integer, ProductAttrFieldBean>();
		Cursor c = query("SELECT * FROM " + ProductAttrFieldTable.TABLE_NAME);
		try {
			while (c.moveToNext()) {
				ProductAttrFieldBean bean = new ProductAttrFieldBean();
				bean.setAttributeFieldsId(getInt(c, ProductAttrFieldTable.FIELD_ID));
				bean.setAttributeName(getString(c, ProductAttrFieldTable.FIELD_NAME));
				bean.setDescription(getString(c, ProductAttrFieldTable.DESCRIPTION));
				bean.setAttributeValue(getString(c, ProductAttrFieldTable.SELECTION_LIST));
				bean.setDisplay(getInt(c, ProductAttrFieldTable.DISPLAY));
				bean.setPublished(getInt(c, ProductAttrFieldTable.PUBLISHED));
				// A later row with the same field id replaces the earlier one in the map.
				map.put(bean.getAttributeFieldsId(), bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	/**
	 * The published products of a category menu (its categoryProductIdArea) or of a tag menu (its
	 * tagProductIdArea). With isDoFilter, only those whose name, SKU or a tag contains filter.
	 * Sorted by name or SKU; any other sort is done by the caller, so it gets the catalogue order.
	 */
	public static synchronized List<ProductBean> getListProducts(ProductMenuBean cmb, int menuType, int sortBy, String filter, boolean isDoFilter) {
		// Category menus supply categoryProductIdArea and tag menus tagProductIdArea; an empty or
		// "()" area gives IN () through marks(0), so the result is empty.
		List<String> args = idsOf(menuType == CatalogMenuType.TAG ? cmb.tagProductIdArea : cmb.categoryProductIdArea);
		String sql = "SELECT * FROM " + ProductTable.TABLE_NAME + " WHERE " + ProductTable.PRODUCT_ID + " IN " + marks(args.size())
				+ " AND " + ProductTable.PRODUCT_PUBLISH + " = ?";
		// The publish value is appended after the ids because its ? follows the IN-list in the
		// SQL; args must stay in the order of the placeholders.
		args.add(ProductTable.PRODUCT_PUBLISH_Y);
		if (isDoFilter) {
			sql += " AND (" + ProductTable.PRODUCT_NAME + " LIKE ? OR " + ProductTable.PRODUCT_SKU + " LIKE ? OR "
					+ ProductTable.PRODUCT_ID + " IN (SELECT r.product_id FROM showcase_product_related_tag r"
					+ " JOIN showcase_product_tag t ON t.tag_id = r.tag_id WHERE t.tag_name LIKE ?))";
			// One pattern is bound three times, for name, SKU and tag name; SQLite's LIKE ignores
			// case for ASCII letters, so "red" also matches "Red".
			String like = "%" + filter + "%";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		// sortBy carries a string resource id, compared with the sort options' ids.
		if (sortBy == R.string.sort_by_name) {
			sql += " ORDER BY " + ProductTable.PRODUCT_NAME;
		} else if (sortBy == R.string.sort_by_sku) {
			sql += " ORDER BY " + ProductTable.PRODUCT_SKU;
		} else {
			// Catalogue order: ordering first, then name for equal orderings.
			sql += " ORDER BY " + ProductTable.PRODUCT_ORDERING + ", " + ProductTable.PRODUCT_NAME;
		}
		return products(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * The published products whose SKUs the comma list of sprb names, with their prices; a product
	 * without a price row gets price -1, which shows no price. Empty when sprb is null.
	 */
	public static synchronized List<ProductRelatedProductBean> getListProducts(ProductRelatedSkuBean sprb) {
		List<ProductRelatedProductBean> list = new ArrayList<ProductRelatedProductBean>();
		// A null bean or a blank SKU list returns the new empty list without querying.
		if (sprb == null || StringUtils.isBlank(sprb.getRelatedSKUList())) {
			return list;
		}
		List<String> args = new ArrayList<String>();
		// Splits on commas, trims and drops blanks: " A1, ,B2" gives A1 and B2.
		for (String sku : sprb.getRelatedSKUList().split(",")) {
			if (sku.trim().length() > 0) {
				args.add(sku.trim());
			}
		}
		// The LEFT JOIN keeps products without a price row; their price column is NULL and IFNULL
		// turns it into -1.
		String sql = "SELECT p.product_id, p.product_sku, p.product_name, IFNULL(pp.price, -1) AS price, pp.currency,"
				+ " pp.discount_price, pp.discount_start_date, pp.discount_end_date FROM " + ProductTable.TABLE_NAME + " p"
				+ " LEFT JOIN showcase_product_price pp ON pp.product_id = p.product_id"
				+ " WHERE p.product_sku IN " + marks(args.size()) + " AND p.product_publish = ? ORDER BY p.product_ordering";
		// The publish value follows the SKUs, matching the placeholder order of the SQL.
		args.add(ProductTable.PRODUCT_PUBLISH_Y);
		Cursor c = query(sql, args.toArray(new String[args.size()]));
		try {
			while (c.moveToNext()) {
				ProductRelatedProductBean rpb = new ProductRelatedProductBean();
				rpb.id = getInt(c, "product_id");
				rpb.sku = getString(c, "product_sku");
				rpb.name = getString(c, "product_name");
				rpb.price = getDouble(c, "price");
				rpb.currency = getString(c, "currency");
				rpb.discountPrice = getDouble(c, "discount_price");
				rpb.discountStartDate = getLong(c, "discount_start_date");
				rpb.discountEndDate = getLong(c, "discount_end_date");
				list.add(rpb);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * The ids of the published products in the categories of cmb.childArea. The area (0) is the
	 * "no category" row: it also takes the products that are in no category at all.
	 */
	public static synchronized List<Integer> getListCatalogProductIds(ProductMenuBean cmb) {
		List<String> ids = idsOf(cmb.childArea);
		List<String> args = new ArrayList<String>();
		// Here the publish value comes first, matching its ? ahead of the IN-list in the SQL, and
		// the ids follow.
		args.add(ProductTable.PRODUCT_PUBLISH_Y);
		args.addAll(ids);
		String sql = "SELECT " + ProductTable.PRODUCT_ID + " FROM " + ProductTable.TABLE_NAME + " WHERE "
				+ ProductTable.PRODUCT_PUBLISH + " = ? AND (" + ProductTable.PRODUCT_ID
				+ " IN (SELECT product_id FROM showcase_product_category_xref WHERE category_id IN " + marks(ids.size()) + ")";
		// An area holding 0 also takes products with no xref row at all. Example: childArea
		// ('0','5') lists published products linked to category 0 or 5 plus every published
		// product without any category link.
		if (ids.contains("0")) {
			sql += " OR " + ProductTable.PRODUCT_ID + " NOT IN (SELECT product_id FROM showcase_product_category_xref)";
		}
		sql += ") ORDER BY " + ProductTable.PRODUCT_ORDERING + ", " + ProductTable.PRODUCT_NAME;
		List<Integer> list = new ArrayList<Integer>();
		Cursor c = query(sql, args.toArray(new String[args.size()]));
		try {
			while (c.moveToNext()) {
				// Column 0 is the product id, the only column selected.
				list.add(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static synchronized ProductMenuBean getProductMenuBeanById(int categoryId) {
		// Reads the category whether published or not; null when the id is absent.
		Cursor c = query("SELECT * FROM showcase_product_category WHERE category_id = ?", String.valueOf(categoryId));
		try {
			return c.moveToFirst() ? readCategoryMenu(c) : null;
		} finally {
			c.close();
		}
	}

	/** The product whether published or not, so that old orders still open it; null if missing. */
	public static synchronized ProductBean getProductById(int productId) {
		List<ProductBean> list = products("SELECT * FROM " + ProductTable.TABLE_NAME + " WHERE " + ProductTable.PRODUCT_ID + " = ?",
				String.valueOf(productId));
		return list.isEmpty() ? null : list.get(0);
	}

	public static synchronized List<ProductBean> getAllProductBean() {
		// Published products only, in catalogue order: ordering, then name.
		return products("SELECT * FROM " + ProductTable.TABLE_NAME + " WHERE " + ProductTable.PRODUCT_PUBLISH + " = ? ORDER BY "
				+ ProductTable.PRODUCT_ORDERING + ", " + ProductTable.PRODUCT_NAME, ProductTable.PRODUCT_PUBLISH_Y);
	}

	// ---------------------------------------------------------------- favourites and compare list

	public static synchronized Map<Integer, ProductFavoriteBean> getMapFavoriteBean() {
		Map<Integer, ProductFavoriteBean> map = new HashMap<Integer, ProductFavoriteBean>();
		Cursor c = query("SELECT * FROM showcase_product_favorite");
		try {
			while (c.moveToNext()) {
				ProductFavoriteBean bean = new ProductFavoriteBean();
				bean.productId = getInt(c, "product_id");
				bean.productSku = getString(c, "product_sku");
				bean.productName = getString(c, "product_name");
				// Keyed by product id; a later row with the same id replaces the earlier one.
				map.put(bean.productId, bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	public static synchronized void addFavoriteBean(List<ProductFavoriteBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductFavoriteBean bean : list) {
			rows.add(productRow(bean.productId, bean.productSku, bean.productName));
		}
		// Replace, so adding a product already stored overwrites its SKU and name.
		replace("showcase_product_favorite", rows);
	}

	public static synchronized void removeFavoriteBean(List<ProductFavoriteBean> list) {
		// One delete per bean and no transaction; an id that is not stored deletes nothing.
		for (ProductFavoriteBean bean : list) {
			db.delete("showcase_product_favorite", "product_id = ?", new String[] { String.valueOf(bean.productId) });
		}
	}

	public static synchronized Map<Integer, ProductCompareBean> getMapCompareBean() {
		Map<Integer, ProductCompareBean> map = new HashMap<Integer, ProductCompareBean>();
		Cursor c = query("SELECT * FROM showcase_product_compare");
		try {
			while (c.moveToNext()) {
				ProductCompareBean bean = new ProductCompareBean();
				bean.productId = getInt(c, "product_id");
				bean.productSku = getString(c, "product_sku");
				bean.productName = getString(c, "product_name");
				map.put(bean.productId, bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	public static synchronized void addCompareBean(List<ProductCompareBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProductCompareBean bean : list) {
			rows.add(productRow(bean.productId, bean.productSku, bean.productName));
		}
		replace("showcase_product_compare", rows);
	}

	public static synchronized void removeCompareBean(List<ProductCompareBean> list) {
		for (ProductCompareBean bean : list) {
			db.delete("showcase_product_compare", "product_id = ?", new String[] { String.valueOf(bean.productId) });
		}
	}

	/**
	 * Builds the same three columns for the favourite and compare tables.
	 */
	private static ContentValues productRow(int productId, String productSku, String productName) {
		ContentValues v = new ContentValues();
		v.put("product_id", productId);
		v.put("product_sku", productSku);
		v.put("product_name", productName);
		return v;
	}

	// ---------------------------------------------------------------- sales library

	public static synchronized void saveSaleLibraryCategory(List<LibCategoryBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (LibCategoryBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("id", bean.getId());
			v.put("name", bean.getName());
			v.put("ordering", bean.getOrdering());
			v.put("published", bean.getPublished());
			v.put("parent_id", bean.getParentID());
			rows.add(v);
		}
		// Replace: each category row is swapped whole, and categories not in the list stay.
		replace("showcase_lib_category", rows);
	}

	/**
	 * Saves library files by id. The files a sync brings carry no favourite, so the stored one
	 * stays; the sales screen's files carry theirs, and that is written.
	 */
	public static synchronized boolean saveSaleLibraryFiles(List<LibFileBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (LibFileBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("id", bean.getId());
			v.put("category_id", bean.getCategoryID());
			v.put("cover_image", bean.getCorverImage());
			v.put("date", bean.getDate());
			v.put("description", bean.getDescription());
			v.put("file_name", bean.getFileName());
			v.put("info", bean.getInfo());
			v.put("ordering", bean.getOrdering());
			v.put("published", bean.getPublished());
			v.put("title", bean.getTitle());
			v.put("type", bean.getType());
			// getFavorite can return null; leaving the column out then lets upsert keep the stored
			// favourite on update, or the column default on insert.
			if (bean.getFavorite() != null) {
				v.put("favorite", bean.getFavorite());
			}
			rows.add(v);
		}
		// An SQLException from any row aborts upsert's transaction, which rolls back in its
		// finally, so either every file is saved and true returned, or none and false.
		try {
			upsert("showcase_lib_file", "id", rows);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static synchronized void saveSaleLibraryFilesUpdate(List<LibFileUpdateBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (LibFileUpdateBean bean : list) {
			ContentValues v = new ContentValues();
			v.put("file_id", bean.getFileId());
			v.put("old_file_name", bean.getOldFileName());
			v.put("old_file_type", bean.getOldFileType());
			rows.add(v);
		}
		// Replace by the table's key, so a second rename of a file overwrites the old name and
		// type stored before.
		replace("showcase_lib_file_update", rows);
	}

	private static LibFileBean readLibFile(Cursor c) {
		LibFileBean bean = new LibFileBean();
		bean.setId(getInt(c, "id"));
		bean.setCategoryID(getInt(c, "category_id"));
		bean.setCorverImage(getString(c, "cover_image"));
		bean.setDate(getString(c, "date"));
		bean.setDescription(getString(c, "description"));
		bean.setFileName(getString(c, "file_name"));
		bean.setInfo(getString(c, "info"));
		bean.setOrdering(getInt(c, "ordering"));
		bean.setPublished(getInt(c, "published"));
		bean.setTitle(getString(c, "title"));
		bean.setType(getString(c, "type"));
		// The favourite column is read as an int into the bean's favourite.
		bean.setFavorite(getInt(c, "favorite"));
		return bean;
	}

	private static List<LibFileBean> libFiles(String sql, String... args) {
		List<LibFileBean> list = new ArrayList<LibFileBean>();
		Cursor c = query(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(readLibFile(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Every library file, published or not. */
	public static synchronized List<LibFileBean> getAllSaleLibraryFiles() {
		return libFiles("SELECT * FROM showcase_lib_file");
	}

	public static synchronized Map<Integer, LibFileUpdateBean> getMapLibFileUpdateBeans() {
		Map<Integer, LibFileUpdateBean> map = new HashMap<Integer, LibFileUpdateBean>();
		Cursor c = query("SELECT * FROM showcase_lib_file_update");
		try {
			while (c.moveToNext()) {
				LibFileUpdateBean bean = new LibFileUpdateBean();
				bean.setFileId(getInt(c, "file_id"));
				bean.setOldFileName(getString(c, "old_file_name"));
				bean.setOldFileType(getString(c, "old_file_type"));
				// Keyed by file id; getListLibFileBean looks each listed file up in this map as
				// mapUpdates.
				map.put(bean.getFileId(), bean);
			}
		} finally {
			c.close();
		}
		return map;
	}

	private static List<LibCategoryBean> libCategories(String sql, String... args) {
		List<LibCategoryBean> list = new ArrayList<LibCategoryBean>();
		Cursor c = query(sql, args);
		try {
			while (c.moveToNext()) {
				LibCategoryBean bean = new LibCategoryBean();
				bean.setId(getInt(c, "id"));
				bean.setName(getString(c, "name"));
				bean.setOrdering(getInt(c, "ordering"));
				bean.setPublished(getInt(c, "published"));
				bean.setParentID(getInt(c, "parent_id"));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static synchronized LibCategoryBean getCategoryById(int id) {
		List<LibCategoryBean> list = libCategories("SELECT * FROM showcase_lib_category WHERE id = ?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The published categories under parentId (0 = top level), in their order. */
	public static synchronized List<LibCategoryBean> getListCategoryByParentId(int parentId) {
		// Published categories only; an unpublished parent's children are still returned when
		// asked for by its id.
		return libCategories("SELECT * FROM showcase_lib_category WHERE published = 1 AND parent_id = ? ORDER BY ordering, id",
				String.valueOf(parentId));
	}

	/** The published categories under any of the parents of an IN-list such as ('3','7'). */
	public static synchronized List<LibCategoryBean> getListCategoryByParentIds(String parentIdArea) {
		List<String> ids = idsOf(parentIdArea);
		return libCategories("SELECT * FROM showcase_lib_category WHERE published = 1 AND parent_id IN " + marks(ids.size())
				+ " ORDER BY ordering, id", ids.toArray(new String[ids.size()]));
	}

	/** The ids that published categories have as parent, i.e. the categories with children. */
	public static synchronized List<Integer> getListCategoryParentId() {
		List<Integer> list = new ArrayList<Integer>();
		// DISTINCT gives each parent once; it includes 0 whenever a published top-level category
		// exists.
		Cursor c = query("SELECT DISTINCT parent_id FROM showcase_lib_category WHERE published = 1");
		try {
			while (c.moveToNext()) {
				list.add(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The published files in the categories of an IN-list such as ('3','7'). */
	public static synchronized List<LibFileBean> getListLibFileBean(String categoryIdArea) {
		// An empty or "()" area becomes IN () and gives no files.
		List<String> ids = idsOf(categoryIdArea);
		return libFiles("SELECT * FROM showcase_lib_file WHERE published = 1 AND category_id IN " + marks(ids.size())
				+ " ORDER BY ordering, id", ids.toArray(new String[ids.size()]));
	}

	/** The published files of one category (0 = no category). */
	public static synchronized List<LibFileBean> getListLibFileBeans(int categoryId) {
		return libFiles("SELECT * FROM showcase_lib_file WHERE published = 1 AND category_id = ? ORDER BY ordering, id",
				String.valueOf(categoryId));
	}

	/** The published files that a product's related-file links name; empty for no links. */
	public static synchronized List<LibFileBean> getListLibFiles(List<ProductRelatedFileBean> list) {
		List<String> ids = new ArrayList<String>();
		// A null list leaves ids empty, so marks(0) gives IN () and the result is empty.
		if (list != null) {
			for (ProductRelatedFileBean bean : list) {
				ids.add(String.valueOf(bean.getFileId()));
			}
		}
		// Duplicate file ids in the links return each file once, since IN matches a row once.
		return libFiles("SELECT * FROM showcase_lib_file WHERE published = 1 AND id IN " + marks(ids.size())
				+ " ORDER BY ordering, id", ids.toArray(new String[ids.size()]));
	}

	/**
	 * The published files for the sales grid and its menu counts, filtered and sorted as sfb says.
	 * Each file is marked new when its id is in newFileIds, downloaded when its file is on the
	 * device, and to update when the server renamed it (mapUpdates) and only the old file is on the
	 * device, which then counts as downloaded. Without showClouds ("my collection") only the
	 * downloaded files are listed.
	 */
	public static synchronized List<LibFileBean> getListLibFileBean(SalesFileterBean sfb, boolean showClouds,
			Map<Integer, LibFileUpdateBean> mapUpdates, Set<String> newFileIds) {
		List<String> args = new ArrayList<String>();
		String sql = "SELECT * FROM showcase_lib_file WHERE published = 1";
		// Without an area the SQL has no category condition and every category's files are listed;
		// an area of "()" instead adds IN () and lists nothing.
		if (StringUtils.isNotEmpty(sfb.categoryIdArea)) {
			List<String> ids = idsOf(sfb.categoryIdArea);
			sql += " AND category_id IN " + marks(ids.size());
			args.addAll(ids);
		}
		// The title text is bound inside a %...% pattern, matching anywhere in the title.
		if (StringUtils.isNotEmpty(sfb.titleLike)) {
			sql += " AND title LIKE ?";
			args.add("%" + sfb.titleLike + "%");
		}
		// The favourites filter runs in SQL; the new and hide-downloaded filters run after the
		// query because they depend on newFileIds and on files on the device.
		if (sfb.filter == R.string.favorites_filter) {
			sql += " AND favorite = ?";
			args.add(String.valueOf(SalesFragment.Fav.YES));
		}
		// COLLATE NOCASE makes the title sorts ignore case; any other sortBy falls back to
		// ordering then id.
		if (sfb.sortBy == R.string.sort_by_title) {
			sql += " ORDER BY title COLLATE NOCASE";
		} else if (sfb.sortBy == R.string.sort_by_date) {
			sql += " ORDER BY date DESC";
		} else if (sfb.sortBy == R.string.sort_by_type) {
			sql += " ORDER BY type, title COLLATE NOCASE";
		} else {
			sql += " ORDER BY ordering, id";
		}
		List<LibFileBean> list = new ArrayList<LibFileBean>();
		for (LibFileBean bean : libFiles(sql, args.toArray(new String[args.size()]))) {
			// A null newFileIds marks no file as new; ids are compared as their decimal Strings.
			bean.isNew = newFileIds != null && newFileIds.contains(String.valueOf(bean.getId()));
			bean.isDownload = FileUtils.checkFileExistingByType(bean.getFileName(), bean.getType());
			// mapUpdates must not be null; a file with no rename entry gets null here.
			LibFileUpdateBean update = mapUpdates.get(bean.getId());
			// Checked only when the current file is absent. Example: file 7 renamed from a.pdf to
			// b.pdf with only a.pdf on the device gets isUpdate and isDownload true; with b.pdf
			// present it is downloaded and not to update.
			if (!bean.isDownload && update != null
					&& FileUtils.checkFileExistingByType(update.getOldFileName(), update.getOldFileType())) {
				bean.isUpdate = true;
				bean.isDownload = true;
			}
			// Files to update count as downloaded, so hide_downloaded also hides them, and "my
			// collection" (showClouds false) keeps them.
			if ((sfb.filter == R.string.new_one && !bean.isNew)
					|| (sfb.filter == R.string.hide_downloaded && bean.isDownload)
					|| (!showClouds && !bean.isDownload)) {
				continue;
			}
			list.add(bean);
		}
		return list;
	}

	// ---------------------------------------------------------------- downloads

	/** The saved progress of a file's download, or null. */
	public static synchronized DownloadBean getDownloadInfo(int fileId) {
		// Reads the first row for the file id, and only the columns it sets on the bean.
		Cursor c = query("SELECT * FROM showcase_download WHERE file_id = ?", String.valueOf(fileId));
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			DownloadBean bean = new DownloadBean();
			bean.setFileId(getInt(c, "file_id"));
			bean.setName(getString(c, "name"));
			bean.setDownloadUrl(getString(c, "download_url"));
			bean.setFileName(getString(c, "file_name"));
			bean.setDownloadBytes(getLong(c, "download_bytes"));
			return bean;
		} finally {
			c.close();
		}
	}

	public static synchronized void saveDownloading(String name, String downloadUrl, int fileId, String tempSavePath,
			String fileName, long pos, long length, int type) {
		ContentValues v = new ContentValues();
		v.put("file_id", fileId);
		v.put("name", name);
		v.put("download_url", downloadUrl);
		v.put("temp_save_path", tempSavePath);
		v.put("file_name", fileName);
		v.put("download_bytes", pos);
		v.put("file_length", length);
		v.put("type", type);
		// Replace, so saving a download again overwrites the stored row that shares its key.
		db.insertWithOnConflict("showcase_download", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static synchronized void updateDownloading(long curSize, int fileId) {
		ContentValues v = new ContentValues();
		v.put("download_bytes", curSize);
		// Changes only the byte count; with no row for fileId nothing is written.
		db.update("showcase_download", v, "file_id = ?", new String[] { String.valueOf(fileId) });
	}

	public static synchronized void deleteDownloading(String downloadUrl, String name) {
		// Matched by URL and name, not by file id.
		db.delete("showcase_download", "download_url = ? AND name = ?", new String[] { downloadUrl, name });
	}

	// ---------------------------------------------------------------- customers

	private static ContentValues customerRow(CustomerBean bean) {
		// Leaves out hidden, so upsert keeps the stored flag and saveCustomerInfoFromServer puts
		// it back explicitly.
		ContentValues v = new ContentValues();
		v.put("customer_id", bean.getCustomerId());
		v.put("customer_info_id", bean.getCustomerInfoId());
		v.put("customer_name", bean.getCustomerName());
		v.put("customer_publish", bean.getCustomerPublish());
		v.put("customer_ordering", bean.getCustomerOrdering());
		v.put("customer_discount", bean.getCustomerDiscount());
		return v;
	}

	private static ContentValues attributeRow(CustomerAttrBean bean) {
		ContentValues v = new ContentValues();
		v.put("customer_id", bean.getCustomerId());
		v.put("field_id", bean.getAttributeFieldsId());
		v.put("attribute_id", bean.getAttributeId());
		v.put("attribute_value", bean.getAttributeValue());
		return v;
	}

	/**
	 * Leaves out is_default; each caller decides whether the stored, the carried-over or the
	 * bean's flag is written.
	 */
	private static ContentValues addressRow(CustomerAddressBean bean) {
		ContentValues v = new ContentValues();
		v.put("address_id", bean.getIndexId());
		v.put("customer_id", bean.getCustomerId());
		v.put("address", bean.getCustomerAddress());
		v.put("city", bean.getCustomerCity());
		v.put("state", bean.getCustomerState());
		v.put("zip_code", bean.getCustomerZipCode());
		return v;
	}

	private static ContentValues contactRow(CustomerContactBean bean) {
		ContentValues v = new ContentValues();
		v.put("contact_id", bean.getContactId());
		v.put("customer_id", bean.getCustomerId());
		v.put("first_name", bean.getFirstName());
		v.put("last_name", bean.getLastName());
		v.put("job_title", bean.getJobTitle());
		v.put("work_phone", bean.getWorkPhone());
		v.put("mobile_phone", bean.getMobilePhone());
		v.put("email", bean.getEmail());
		v.put("im", bean.getIm());
		v.put("note", bean.getNote());
		return v;
	}

	/** Sync save; a stored customer keeps its hidden flag, and local customers stay. */
	public static synchronized void saveCustomer(List<CustomerBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (CustomerBean bean : list) {
			rows.add(customerRow(bean));
		}
		// Upsert by customer_id: stored customers keep their hidden flag, and rows not in the
		// list, local ones included, stay.
		upsert("showcase_customer", "customer_id", rows);
	}

	public static synchronized void saveCustomerAttribute(List<CustomerAttrBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (CustomerAttrBean bean : list) {
			rows.add(attributeRow(bean));
		}
		// Replace: a clashing attribute row is overwritten; attributes not in the list stay.
		replace("showcase_customer_attribute", rows);
	}

	public static synchronized void saveCustomerAttrFileds(List<CustomerAttrFieldBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (CustomerAttrFieldBean bean : list) {
			ContentValues v = new ContentValues();
			v.put(CustomerAttrFieldTable.FIELD_ID, bean.getAttributeFieldsId());
			v.put(CustomerAttrFieldTable.FIELD_NAME, bean.getAttributeName());
			v.put(CustomerAttrFieldTable.DATA_TYPE, bean.getDataType());
			v.put(CustomerAttrFieldTable.DESCRIPTION, bean.getDescription());
			v.put(CustomerAttrFieldTable.DISPLAY, bean.getDisplay());
			v.put(CustomerAttrFieldTable.SELECTION_LIST, bean.getSelectionList());
			v.put(CustomerAttrFieldTable.PUBLISHED, bean.getPublished());
			rows.add(v);
		}
		replace(CustomerAttrFieldTable.TABLE_NAME, rows);
	}

	/** Sync save; a stored address keeps its default flag. */
	public static synchronized void saveCustomerAddress(List<CustomerAddressBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (CustomerAddressBean bean : list) {
			rows.add(addressRow(bean));
		}
		// Upsert by address_id keeps the stored is_default, since addressRow does not carry it.
		upsert("showcase_customer_address", "address_id", rows);
	}

	/** Sync save; a stored contact keeps its default flag. */
	public static synchronized void saveCustomerContact(List<CustomerContactBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (CustomerContactBean bean : list) {
			rows.add(contactRow(bean));
		}
		upsert("showcase_customer_contacts", "contact_id", rows);
	}

	/**
	 * Stores the server's answer to a customer upload: each customer replaces the one it was sent
	 * as (its old id), with its attributes, addresses and contacts, and the orders of the old id
	 * move to the new one. The hidden flag and the default address and contact are carried over.
	 */
	public static synchronized boolean saveCustomerInfoFromServer(List<CustomerBean> customers, List<CustomerAddressBean> addresses,
			List<CustomerAttrBean> attributes, List<CustomerContactBean> contacts) {
		db.beginTransaction();
		try {
			// The stored default flags are collected for all customers of the call, keyed by old
			// address or contact id; those ids are the tables' keys, so one map serves every
			// customer.
			Map<Integer, Integer> addressDefaults = new HashMap<Integer, Integer>();
			Map<Integer, Integer> contactDefaults = new HashMap<Integer, Integer>();
			for (CustomerBean bean : customers) {
				String[] oldId = new String[] { String.valueOf(bean.getCustomerOldId()) };
				// Read before the delete below; intQuery gives 0 when the old row is absent.
				int hidden = intQuery("SELECT hidden FROM showcase_customer WHERE customer_id = ?", oldId);
				readDefaults("SELECT address_id, is_default FROM showcase_customer_address WHERE customer_id = ?", oldId, addressDefaults);
				readDefaults("SELECT contact_id, is_default FROM showcase_customer_contacts WHERE customer_id = ?", oldId, contactDefaults);
				// Old rows go first, so when the server keeps the same id the insert below
				// recreates the row rather than clashing with it.
				db.delete("showcase_customer", "customer_id = ?", oldId);
				db.delete("showcase_customer_attribute", "customer_id = ?", oldId);
				db.delete("showcase_customer_address", "customer_id = ?", oldId);
				db.delete("showcase_customer_contacts", "customer_id = ?", oldId);
				ContentValues orderCustomer = new ContentValues();
				orderCustomer.put("customer_id", bean.getCustomerId());
				// The customer's orders follow the new id; order items are not touched.
				db.update("showcase_order", orderCustomer, "customer_id = ?", oldId);
				ContentValues v = customerRow(bean);
				v.put("hidden", hidden);
				// hidden is put back explicitly, since customerRow leaves it out and
				// CONFLICT_REPLACE would give the column's default.
				db.insertWithOnConflict("showcase_customer", null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Attributes are written as sent, with the customer id they carry and no carried-over
			// values.
			for (CustomerAttrBean bean : attributes) {
				db.insertWithOnConflict("showcase_customer_attribute", null, attributeRow(bean), SQLiteDatabase.CONFLICT_REPLACE);
			}
			for (CustomerAddressBean bean : addresses) {
				ContentValues v = addressRow(bean);
				// Example: old address -3 had is_default 1 and the server returns address 57 with
				// old id -3, so 57 is stored with is_default 1; an address whose old id was not
				// found gets 0.
				Integer isDefault = addressDefaults.get(bean.getIndexOldId());
				v.put("is_default", isDefault == null ? 0 : isDefault);
				db.insertWithOnConflict("showcase_customer_address", null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			for (CustomerContactBean bean : contacts) {
				ContentValues v = contactRow(bean);
				Integer isDefault = contactDefaults.get(bean.getContactOldId());
				v.put("is_default", isDefault == null ? 0 : isDefault);
				db.insertWithOnConflict("showcase_customer_contacts", null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	private static void readDefaults(String sql, String[] args, Map<Integer, Integer> defaults) {
		Cursor c = query(sql, args);
		try {
			while (c.moveToNext()) {
				// Positional: column 0 is the address or contact id and column 1 its default flag,
				// as the two SELECTs list them.
				defaults.put(c.getInt(0), c.getInt(1));
			}
		} finally {
			c.close();
		}
	}

	private static CustomerBean readCustomer(Cursor c) {
		CustomerBean bean = new CustomerBean();
		bean.setCustomerId(getInt(c, "customer_id"));
		bean.setCustomerInfoId(getString(c, "customer_info_id"));
		bean.setCustomerName(getString(c, "customer_name"));
		bean.setCustomerPublish(getInt(c, "customer_publish"));
		bean.setCustomerOrdering(getInt(c, "customer_ordering"));
		bean.setCustomerDiscount(getInt(c, "customer_discount"));
		// hidden is read here but only getAllCustomer's callers decide whether hidden customers
		// are shown.
		bean.setHidden(getInt(c, "hidden"));
		return bean;
	}

	/** All customers (GET_ALL) or the published ones (GET_PUBLISH), hidden ones included. */
	public static synchronized List<CustomerBean> getAllCustomer(int type) {
		String sql = "SELECT * FROM showcase_customer";
		// Any type other than GET_PUBLISH lists every customer.
		if (type == Consts.GetCustomer.SHOWCASE_CUSTOMER_GET_PUBLISH) {
			sql += " WHERE customer_publish = 1";
		}
		List<CustomerBean> list = new ArrayList<CustomerBean>();
		Cursor c = query(sql + " ORDER BY customer_ordering, customer_name");
		try {
			while (c.moveToNext()) {
				list.add(readCustomer(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static synchronized CustomerBean getCustomerInfoById(String customerId) {
		// Null when the id is absent; the id is bound as given.
		Cursor c = query("SELECT * FROM showcase_customer WHERE customer_id = ?", customerId);
		try {
			return c.moveToFirst() ? readCustomer(c) : null;
		} finally {
			c.close();
		}
	}

	private static List<CustomerAttrBean> customerAttributes(String sql, String... args) {
		List<CustomerAttrBean> list = new ArrayList<CustomerAttrBean>();
		Cursor c = query(sql, args);
		try {
			while (c.moveToNext()) {
				CustomerAttrBean bean = new CustomerAttrBean();
				bean.setCustomerId(getInt(c, "customer_id"));
				bean.setAttributeFieldsId(getInt(c, "field_id"));
				bean.setAttributeId(getInt(c, "attribute_id"));
				bean.setAttributeValue(getString(c, "attribute_value"));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static synchronized List<CustomerAttrBean> getCustomerAttributeById(String customerId) {
		// One customer's attributes in field id order.
		return customerAttributes("SELECT * FROM showcase_customer_attribute WHERE customer_id = ? ORDER BY field_id", customerId);
	}

	public static synchronized List<CustomerAttrBean> getCustomerAttributeById(String customerId, String attributeFieldsId) {
		// Returns a list, so a customer with several rows for one field yields all of them.
		return customerAttributes("SELECT * FROM showcase_customer_attribute WHERE customer_id = ? AND field_id = ?",
				customerId, attributeFieldsId);
	}

	/** A customer's addresses in the order they were made. */
	public static synchronized List<CustomerAddressBean> getCustomerAddressById(String customerId) {
		List<CustomerAddressBean> list = new ArrayList<CustomerAddressBean>();
		// ABS puts local ids -1, -2, -3 in the order nextNegativeId handed them out, since each
		// new local id is one lower than the last.
		Cursor c = query("SELECT * FROM showcase_customer_address WHERE customer_id = ? ORDER BY ABS(address_id)", customerId);
		try {
			while (c.moveToNext()) {
				CustomerAddressBean bean = new CustomerAddressBean();
				bean.setIndexId(getInt(c, "address_id"));
				bean.setCustomerId(getInt(c, "customer_id"));
				bean.setCustomerAddress(getString(c, "address"));
				bean.setCustomerCity(getString(c, "city"));
				bean.setCustomerState(getString(c, "state"));
				bean.setCustomerZipCode(getString(c, "zip_code"));
				bean.setIsDefault(getInt(c, "is_default"));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** A customer's contacts, the default (main) one first, then in the order they were made. */
	public static synchronized List<CustomerContactBean> getCustomerContactById(String customerId) {
		List<CustomerContactBean> list = new ArrayList<CustomerContactBean>();
		// is_default DESC puts a row with 1 ahead of those with 0.
		Cursor c = query("SELECT * FROM showcase_customer_contacts WHERE customer_id = ? ORDER BY is_default DESC, ABS(contact_id)",
				customerId);
		try {
			while (c.moveToNext()) {
				CustomerContactBean bean = new CustomerContactBean();
				bean.setContactId(getInt(c, "contact_id"));
				bean.setCustomerId(getInt(c, "customer_id"));
				bean.setFirstName(getString(c, "first_name"));
				bean.setLastName(getString(c, "last_name"));
				bean.setJobTitle(getString(c, "job_title"));
				bean.setWorkPhone(getString(c, "work_phone"));
				bean.setMobilePhone(getString(c, "mobile_phone"));
				bean.setEmail(getString(c, "email"));
				bean.setIm(getString(c, "im"));
				bean.setNote(getString(c, "note"));
				bean.setIsDefault(getInt(c, "is_default"));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static List<CustomerAttrFieldBean> customerFields(String sql, String... args) {
		List<CustomerAttrFieldBean> list = new ArrayList<CustomerAttrFieldBean>();
		Cursor c = query(sql, args);
		try {
			while (c.moveToNext()) {
				CustomerAttrFieldBean bean = new CustomerAttrFieldBean();
				bean.setAttributeFieldsId(getInt(c, CustomerAttrFieldTable.FIELD_ID));
				bean.setAttributeName(getString(c, CustomerAttrFieldTable.FIELD_NAME));
				bean.setDataType(getString(c, CustomerAttrFieldTable.DATA_TYPE));
				bean.setDescription(getString(c, CustomerAttrFieldTable.DESCRIPTION));
				bean.setDisplay(getInt(c, CustomerAttrFieldTable.DISPLAY));
				bean.setSelectionList(getString(c, CustomerAttrFieldTable.SELECTION_LIST));
				bean.setPublished(getInt(c, CustomerAttrFieldTable.PUBLISHED));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Every customer field, published or not, by field id: the screens take the first seven as
	 * Address, City, State/Province/Region, Zip Code, Phone, Active and Bank Account.
	 */
	public static synchronized List<CustomerAttrFieldBean> getCustomerFieldIdInfo() {
		return customerFields("SELECT * FROM " + CustomerAttrFieldTable.TABLE_NAME + " ORDER BY " + CustomerAttrFieldTable.FIELD_ID);
	}

	public static synchronized CustomerAttrFieldBean getCustomerFieldIdInfoByFieldId(String attributeFieldsId) {
		List<CustomerAttrFieldBean> list = customerFields("SELECT * FROM " + CustomerAttrFieldTable.TABLE_NAME + " WHERE "
				+ CustomerAttrFieldTable.FIELD_ID + " = ?", attributeFieldsId);
		// The first row for the field id, or null when there is none.
		return list.isEmpty() ? null : list.get(0);
	}

	public static synchronized Map<Integer, CustomerAttrFieldBean> getMapCustomerAttrFields() {
		Map<Integer, CustomerAttrFieldBean> map = new HashMap<Integer, CustomerAttrFieldBean>();
		// getCustomerFieldIdInfo is synchronized on the same class lock already held here; Java
		// locks are reentrant, so the call does not block.
		for (CustomerAttrFieldBean bean : getCustomerFieldIdInfo()) {
			map.put(bean.getAttributeFieldsId(), bean);
		}
		return map;
	}

	/**
	 * Adds a published customer under a free id of 1 or more and returns that id; the callers then
	 * move it to a negative id with updateCustomer.
	 */
	public static synchronized int addNewCustomer(String customerName, boolean hidden) {
		// One above the highest id, and 1 at least: a highest id of 7 gives 8, while only negative
		// ids or an empty table give 1.
		int customerId = intQuery("SELECT MAX(IFNULL(MAX(customer_id), 0), 0) + 1 FROM showcase_customer");
		ContentValues v = new ContentValues();
		v.put("customer_id", customerId);
		v.put("customer_info_id", "");
		v.put("customer_name", customerName);
		v.put("customer_publish", 1);
		v.put("customer_ordering", 0);
		v.put("customer_discount", 0);
		// The hidden flag is stored as 1 or 0.
		v.put("hidden", hidden ? 1 : 0);
		db.insert("showcase_customer", null, v);
		return customerId;
	}

	public static synchronized int getMinCustomerId() {
		return intQuery("SELECT MIN(customer_id) FROM showcase_customer");
	}

	public static synchronized void updateCustomer(int oldCustomerId, int newCustomerId) {
		ContentValues v = new ContentValues();
		v.put("customer_id", newCustomerId);
		// Changes only the customer row's id; attributes, addresses, contacts and orders under the
		// old id are not moved here.
		db.update("showcase_customer", v, "customer_id = ?", new String[] { String.valueOf(oldCustomerId) });
	}

	public static synchronized boolean updateCustomerInfoByID(boolean hidden, int customerId) {
		ContentValues v = new ContentValues();
		v.put("hidden", hidden ? 1 : 0);
		// True when a row with this id was changed.
		return db.update("showcase_customer", v, "customer_id = ?", new String[] { String.valueOf(customerId) }) > 0;
	}

	public static synchronized boolean updateCustomerInfoByID(String customerName, boolean hidden, int customerId) {
		ContentValues v = new ContentValues();
		v.put("customer_name", customerName);
		v.put("hidden", hidden ? 1 : 0);
		return db.update("showcase_customer", v, "customer_id = ?", new String[] { String.valueOf(customerId) }) > 0;
	}

	/** Sets a customer's value of a field, adding the value when the customer has none yet. */
	public static synchronized boolean updateCustomerAttributeByCustomerIDAndFieldsId(String value, int customerId, int attributeFieldsId) {
		String[] args = new String[] { String.valueOf(customerId), String.valueOf(attributeFieldsId) };
		ContentValues v = new ContentValues();
		v.put("attribute_value", value);
		// Update first; when the customer has no value for the field yet, no row changes and the
		// values are inserted below.
		if (db.update("showcase_customer_attribute", v, "customer_id = ? AND field_id = ?", args) > 0) {
			return true;
		}
		v.put("customer_id", customerId);
		v.put("field_id", attributeFieldsId);
		// The same values object gains the key columns, and device-made values get attribute_id 0.
		v.put("attribute_id", 0);
		// insert returns -1 when the row could not be added, so the result is false then.
		return db.insert("showcase_customer_attribute", null, v) != -1;
	}

	/** Sets the default flag of all of a customer's addresses. */
	public static synchronized void updateCustomerAddressByCustomerIDAndAddressId(int isDefault, int customerId) {
		ContentValues v = new ContentValues();
		v.put("is_default", isDefault);
		// Calling this with 0 and then the three-argument form with 1 leaves one default address
		// for the customer.
		db.update("showcase_customer_address", v, "customer_id = ?", new String[] { String.valueOf(customerId) });
	}

	public static synchronized void updateCustomerAddressByCustomerIDAndAddressId(int isDefault, int customerId, int addressId) {
		ContentValues v = new ContentValues();
		v.put("is_default", isDefault);
		// Changes the flag of a single address, and only when it belongs to this customer.
		db.update("showcase_customer_address", v, "customer_id = ? AND address_id = ?",
				new String[] { String.valueOf(customerId), String.valueOf(addressId) });
	}

	/** Adds addresses made on the device, each under a new negative id. */
	public static synchronized void addNewCustomerAddress(List<CustomerAddressBean> list) {
		db.beginTransaction();
		try {
			for (CustomerAddressBean bean : list) {
				ContentValues v = addressRow(bean);
				// The bean's own address id is replaced; nextNegativeId runs inside the
				// transaction and sees the previous insert, so two addresses on a table whose
				// lowest id is -2 get -3 and -4.
				v.put("address_id", nextNegativeId("showcase_customer_address", "address_id"));
				v.put("is_default", bean.getIsDefault());
				db.insert("showcase_customer_address", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized void addNewCustomerAttribute(List<CustomerAttrBean> list) {
		// Delegates to saveCustomerAttribute under the same reentrant lock, so the new rows
		// replace clashing ones.
		saveCustomerAttribute(list);
	}

	/** Adds contacts made on the device, each under a new negative id. */
	public static synchronized void addNewCustomerContact(List<CustomerContactBean> list) {
		db.beginTransaction();
		try {
			for (CustomerContactBean bean : list) {
				ContentValues v = contactRow(bean);
				// The bean's own contact id is replaced; each new id is one below the last row
				// inserted in this transaction.
				v.put("contact_id", nextNegativeId("showcase_customer_contacts", "contact_id"));
				v.put("is_default", bean.getIsDefault());
				db.insert("showcase_customer_contacts", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized void deleteCustomerAddressByCustomerID(int customerId) {
		// Deletes without a transaction; the customer row itself stays.
		db.delete("showcase_customer_address", "customer_id = ?", new String[] { String.valueOf(customerId) });
	}

	public static synchronized void deleteCustomerContactByCustomerID(int customerId) {
		db.delete("showcase_customer_contacts", "customer_id = ?", new String[] { String.valueOf(customerId) });
	}

	/** Deletes a customer with its attributes, addresses and contacts. */
	public static synchronized void deleteCustomerInfoById(int customerId) {
		String[] args = new String[] { String.valueOf(customerId) };
		// The four deletes are all-or-nothing; the customer's orders are left untouched.
		db.beginTransaction();
		try {
			db.delete("showcase_customer", "customer_id = ?", args);
			db.delete("showcase_customer_attribute", "customer_id = ?", args);
			db.delete("showcase_customer_address", "customer_id = ?", args);
			db.delete("showcase_customer_contacts", "customer_id = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---------------------------------------------------------------- orders

	/**
	 * Saves an order with its items, which become all its items: items stored before and not in
	 * the list are deleted.
	 */
	public static synchronized boolean saveOrderInfo(OrderBean order, List<OrderItemBean> items) {
		ContentValues v = new ContentValues();
		v.put("order_id", order.getOrderId());
		v.put("order_number", order.getOrderNumber());
		v.put("customer_id", order.getCustomerId());
		v.put("customer_info_id", order.getCustomerInfoId());
		v.put("vendor_id", order.getVendorId());
		v.put("order_total", order.getOrderTotal());
		v.put("order_subtotal", order.getOrderSubTotal());
		v.put("order_tax", order.getOrderTax());
		v.put("order_tax_details", order.getOrderTaxDetail());
		v.put("order_shipping", order.getOrderShopping());
		v.put("order_shipping_tax", order.getOrderShoppingTax());
		v.put("coupon_discount", order.getCouponDiscount());
		v.put("coupon_code", order.getCouponCode());
		v.put("order_discount", order.getOrderDiscount());
		v.put("order_currency", order.getOrderCurrency());
		v.put("order_status", order.getOrderStatus());
		v.put("cdate", order.getcDate());
		v.put("mdate", order.getmDate());
		v.put("ship_method", order.getShipMethod());
		v.put("customer_note", order.getCustomerNote());
		v.put("ip_address", order.getIpAddress());
		v.put("uploaded", order.getUploaded());
		v.put("customer_name", order.getCustomerName());
		v.put("discount_rats", order.getDiscountRat());
		v.put("signature", order.getSignature());
		v.put("address", order.getAddress());
		v.put("city", order.getCity());
		v.put("state", order.getState());
		v.put("zip_code", order.getZipCode());
		v.put("phone", order.getPhone());
		v.put("bank_account", order.getBankAccount());
		// The order id is the first bind argument, for "order_id = ?"; the item ids follow for the
		// NOT IN list. Example: order -3 with items -7 and -8 gives arguments -3, -7, -8 and "NOT
		// IN (?,?)".
		List<String> itemIds = new ArrayList<String>();
		itemIds.add(String.valueOf(order.getOrderId()));
		db.beginTransaction();
		try {
			// The order row is replaced whole, so each column takes the bean's value.
			db.insertWithOnConflict("showcase_order", null, v, SQLiteDatabase.CONFLICT_REPLACE);
			for (OrderItemBean item : items) {
				ContentValues iv = new ContentValues();
				iv.put("order_item_id", item.orderItemId);
				iv.put("order_id", item.orderId);
				iv.put("product_id", item.productId);
				iv.put("order_item_name", item.orderItemName);
				iv.put("order_item_sku", item.orderItemSku);
				iv.put("order_item_currency", item.orderItemCurrency);
				iv.put("product_attribute", item.productAttribute);
				iv.put("product_quantity", item.productQuantity);
				iv.put("product_item_price", item.productItemPrice);
				iv.put("product_final_price", item.productFinalPrice);
				iv.put("discount_rate", item.discountRate);
				iv.put("order_item_subtotal", item.orderItemSubtotal);
				iv.put("order_status", item.orderStatus);
				iv.put("cdate", item.cDate);
				iv.put("mdate", item.mDate);
				iv.put("customer_info_id", item.customerInfoId);
				iv.put("vendor_id", item.vendorId);
				// Items are replaced by their own key and keep the order id they carry, not the
				// order's.
				db.insertWithOnConflict("showcase_order_item", null, iv, SQLiteDatabase.CONFLICT_REPLACE);
				itemIds.add(String.valueOf(item.orderItemId));
			}
			// marks counts only the items, hence the minus one. With no items, marks(0) gives NOT
			// IN (), which every row satisfies, so all of the order's stored items are deleted.
			db.delete("showcase_order_item", "order_id = ? AND order_item_id NOT IN " + marks(itemIds.size() - 1),
					itemIds.toArray(new String[itemIds.size()]));
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	private static List<OrderBean> orders(String sql, String... args) {
		List<OrderBean> list = new ArrayList<OrderBean>();
		Cursor c = query(sql, args);
		try {
			while (c.moveToNext()) {
				OrderBean order = new OrderBean();
				order.setOrderId(getInt(c, "order_id"));
				order.setOrderNumber(getString(c, "order_number"));
				order.setCustomerId(getInt(c, "customer_id"));
				order.setCustomerInfoId(getString(c, "customer_info_id"));
				order.setVendorId(getInt(c, "vendor_id"));
				order.setOrderTotal(getDouble(c, "order_total"));
				order.setOrderSubTotal(getDouble(c, "order_subtotal"));
				// Tax and both shipping values are read as doubles and cast to float to match the
				// bean.
				order.setOrderTax((float) getDouble(c, "order_tax"));
				order.setOrderTaxDetail(getString(c, "order_tax_details"));
				order.setOrderShopping((float) getDouble(c, "order_shipping"));
				order.setOrderShoppingTax((float) getDouble(c, "order_shipping_tax"));
				order.setCouponDiscount(getDouble(c, "coupon_discount"));
				order.setCouponCode(getString(c, "coupon_code"));
				order.setOrderDiscount(getDouble(c, "order_discount"));
				order.setOrderCurrency(getString(c, "order_currency"));
				order.setOrderStatus(getString(c, "order_status"));
				order.setcDate(getString(c, "cdate"));
				order.setmDate(getString(c, "mdate"));
				order.setShipMethod(getString(c, "ship_method"));
				order.setCustomerNote(getString(c, "customer_note"));
				order.setIpAddress(getString(c, "ip_address"));
				order.setUploaded(getInt(c, "uploaded"));
				order.setCustomerName(getString(c, "customer_name"));
				order.setDiscountRat(getDouble(c, "discount_rats"));
				order.setSignature(getString(c, "signature"));
				order.setAddress(getString(c, "address"));
				order.setCity(getString(c, "city"));
				order.setState(getString(c, "state"));
				order.setZipCode(getString(c, "zip_code"));
				order.setPhone(getString(c, "phone"));
				order.setBankAccount(getString(c, "bank_account"));
				list.add(order);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Every order, newest first; with a filter, those whose number, customer or note contains it. */
	public static synchronized List<OrderBean> getAllOrderList(String filter) {
		if (TextUtils.isEmpty(filter)) {
			// cdate is text, so it is cast for a numeric sort: as text, "999" would sort above
			// "1000" in descending order.
			return orders("SELECT * FROM showcase_order ORDER BY CAST(cdate AS INTEGER) DESC");
		}
		// One pattern is bound three times, for order number, customer name and note.
		String like = "%" + filter + "%";
		return orders("SELECT * FROM showcase_order WHERE order_number LIKE ? OR customer_name LIKE ? OR customer_note LIKE ?"
				+ " ORDER BY CAST(cdate AS INTEGER) DESC", like, like, like);
	}

	public static synchronized List<OrderBean> getOrderList(List<String> orderIds) {
		// An empty list gives IN () and no orders; the ids are bound as given.
		return orders("SELECT * FROM showcase_order WHERE order_id IN " + marks(orderIds.size()),
				orderIds.toArray(new String[orderIds.size()]));
	}

	/** An order's items in the order they were made. */
	public static synchronized List<OrderItemBean> getOrderItemList(int orderId) {
		List<OrderItemBean> list = new ArrayList<OrderItemBean>();
		// ABS puts local item ids -1, -2, -3 in the order they were handed out.
		Cursor c = query("SELECT * FROM showcase_order_item WHERE order_id = ? ORDER BY ABS(order_item_id)", String.valueOf(orderId));
		try {
			while (c.moveToNext()) {
				OrderItemBean item = new OrderItemBean();
				item.orderItemId = getInt(c, "order_item_id");
				item.orderId = getInt(c, "order_id");
				item.productId = getInt(c, "product_id");
				item.orderItemName = getString(c, "order_item_name");
				item.orderItemSku = getString(c, "order_item_sku");
				item.orderItemCurrency = getString(c, "order_item_currency");
				item.productAttribute = getString(c, "product_attribute");
				item.productQuantity = getLong(c, "product_quantity");
				item.productItemPrice = getDouble(c, "product_item_price");
				item.productFinalPrice = getDouble(c, "product_final_price");
				item.discountRate = getDouble(c, "discount_rate");
				item.orderItemSubtotal = getDouble(c, "order_item_subtotal");
				item.orderStatus = getString(c, "order_status");
				item.cDate = getString(c, "cdate");
				item.mDate = getString(c, "mdate");
				item.customerInfoId = getString(c, "customer_info_id");
				item.vendorId = getInt(c, "vendor_id");
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * An order's items by the key the order screen gives each line: the product id followed by
	 * "_" and each chosen attribute value, e.g. "42_Red_L".
	 */
	public static synchronized Map<String, OrderItemBean> getMapOrderItems(int orderId) {
		Map<String, OrderItemBean> map = new HashMap<String, OrderItemBean>();
		for (OrderItemBean item : getOrderItemList(orderId)) {
			// The stored attributes are comma-separated: product 42 with "Red,L" gives key
			// "42_Red_L".
			String key = String.valueOf(item.productId);
			// A null or empty attribute leaves the bare product id as key, e.g. "42".
			if (!TextUtils.isEmpty(item.productAttribute)) {
				for (String value : item.productAttribute.split(",")) {
					key += "_" + value;
				}
			}
			// A later item with the same key replaces the earlier one in the map.
			map.put(key, item);
		}
		return map;
	}

	public static synchronized void deleteOrderInfo(int orderId) {
		String[] args = new String[] { String.valueOf(orderId) };
		// The order and its items are deleted together, or neither is.
		db.beginTransaction();
		try {
			db.delete("showcase_order", "order_id = ?", args);
			db.delete("showcase_order_item", "order_id = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized void deleteOrderItemInfo(int orderItemId) {
		// Deletes by item id alone, without checking which order the item belongs to.
		db.delete("showcase_order_item", "order_item_id = ?", new String[] { String.valueOf(orderItemId) });
	}

	public static synchronized int getMinOrderId() {
		// The lowest order id stored, local negative ids included.
		return intQuery("SELECT MIN(order_id) FROM showcase_order");
	}

	public static synchronized int getMinOrderItemId() {
		return intQuery("SELECT MIN(order_item_id) FROM showcase_order_item");
	}

	/**
	 * Marks the orders the server accepted as uploaded. Each result names its order by order
	 * number and gives the server's id, which the order and its items then take.
	 */
	public static synchronized void updateOrderAndOrderItem(List<SubmitOrderApi.ResultOrderBean> results) {
		db.beginTransaction();
		try {
			for (SubmitOrderApi.ResultOrderBean result : results) {
				// The first order with this number is used; results with no matching order are
				// skipped.
				Cursor c = query("SELECT order_id FROM showcase_order WHERE order_number = ?", String.valueOf(result.orderNumber));
				String[] orderId;
				try {
					if (!c.moveToFirst()) {
						// continue inside the try still runs the finally, so the cursor is closed
						// before the next result.
						continue;
					}
					orderId = new String[] { c.getString(0) };
				} finally {
					c.close();
				}
				ContentValues v = new ContentValues();
				v.put("uploaded", 1);
				// An orderNewId of 0 or below leaves the id as it is and only sets uploaded.
				if (result.orderNewId > 0) {
					v.put("order_id", result.orderNewId);
					ContentValues iv = new ContentValues();
					iv.put("order_id", result.orderNewId);
					// Both updates match the old id captured before either runs, so items and
					// order move to the new id together.
					db.update("showcase_order_item", iv, "order_id = ?", orderId);
				}
				db.update("showcase_order", v, "order_id = ?", orderId);
			}
			// One transaction covers every result, so an exception rolls all of them back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
