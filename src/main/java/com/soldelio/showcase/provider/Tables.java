/*
 * Holds the schema constants for the shopping-cart table: column names, URI match codes, MIME
 * types, cursor column indexes and the CREATE statement that DBProvider runs.
 */
package com.soldelio.showcase.provider;

import android.net.Uri;

public class Tables {
	
	public interface TableShopCart {
		//商品表名
        final public static String TABLE_NAME = "SHOPCART_LOCAL";
        //商品id(卷帘)
        final public static String COL_PRODUCT_ID = "ID";
        //商品名称中文
        final public static String COL_PRODUCT_NAME_CN = "NAME_CN";
        //商品名称英文
        final public static String COL_PRODUCT_NAME_EN = "NAME_EN";
        //商品描述
        final public static String COL_PRODUCT_DES = "DES";
        //商品单重量
        final public static String COL_PRODUCT_AROPRICE = "AROPRICE";
        //商品数量
        final public static String COL_PRODUCT_NUM = "NUM";
        //商品金额（单重*数量）
        final public static String COL_PRODUCT_SUM_PRICE = "PRO_AMOUNT";
        
        /**
         * Codes that DBProvider registers in its UriMatcher, one for the table path and one for
         * the table path plus a numeric id.
         */
        final static public int SHOPCART = 1;
        final static public int SHOPCART_ID = 2;
        
        /**
         * ID is a text column, so this sorts lexically: in descending order "9" comes before "10".
         */
        final static public String DEFAULT_ORDER_TYPE = COL_PRODUCT_ID + " DESC";

        //数据库全路径信息
        final public static Uri CONTENT_URI = Uri.parse(DBProvider.MY_BASE_URI + "/SHOPCART_LOCAL");
        
        /**
         * Positions follow the CREATE order below with _id at index 0, so they hold for a cursor
         * over all columns in table order.
         */
        final static public int IDX_PRODUCT_ID = 1;
        final static public int IDX_PRODUCT_NAME_CN = 2;
        final static public int IDX_PRODUCT_NAME_EN = 3;
        final static public int IDX_PRODUCT_DES = 4;
        final static public int IDX_PRODUCT_AROPRICE = 5;
        final static public int IDX_PRODUCT_NUM = 6;
        final static public int IDX_PRODUCT_SUM_PRICE = 7;
        
        final static public String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.shopcart";
        final static public String CONTENT_ITME_TYPE = "vnd.android.cursor.item/vnd.google.shopcart";
        
        /**
         * Every product column is text; _id integer primary key aliases the rowid that
         * DBProvider.insert returns and appends to the URI.
         */
        final public static String SQL_CREATE_TABLE = "create table " 
    			+ TABLE_NAME
    			+ "("
    			+ "_id" + " integer primary key," 
    			+ COL_PRODUCT_ID + " text," 
    			+ COL_PRODUCT_NAME_CN + " text,"
    			+ COL_PRODUCT_NAME_EN + " text,"
    			+ COL_PRODUCT_DES + " text,"
    			+ COL_PRODUCT_AROPRICE + " text,"
    			+ COL_PRODUCT_NUM + " text,"
    			+ COL_PRODUCT_SUM_PRICE + " text"
    			+ ");";
	}
	
}
