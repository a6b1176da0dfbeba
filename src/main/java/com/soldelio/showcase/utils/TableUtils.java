/*
 * Holds table and column name constants for three local tables, one interface per table, plus the
 * values that mark a row as published or displayed. Interface fields are implicitly static final
 * compile-time constants, so callers compile the strings in and must be rebuilt when one changes.
 */
package com.soldelio.showcase.utils;

public class TableUtils {

	/** 产品表 */
	public interface ProductTable {

		public String TABLE_NAME = "showcase_product";

		public String PRODUCT_ID = "product_id";

		public String PRODUCT_NAME = "product_name";

		public String PRODUCT_SKU = "product_sku";

		public String PRODUCT_SALE = "product_sale";

		public String PRODUCT_BUY = "product_buy";

		public String PRODUCT_STOCK = "product_stock";

		public String PRODUCT_S_DESC = "product_s_desc";

		public String PRODUCT_L_DESC = "product_l_desc";

		public String PRODUCT_WEIGHT = "product_weight";

		public String PRODUCT_WEIGHT_UNIT = "product_weight_unit";

		public String PRODUCT_LENGTH = "product_length";

		public String PRODUCT_WIDTH = "product_width";

		public String PRODUCT_HEIGHT = "product_height";

		public String PRODUCT_LWH_UNIT = "product_lwh_unit";

		public String PRODUCT_COLOR = "product_color";

		public String PRODUCT_MATERIAL = "product_material";

		public String PRODUCT_TAGS = "product_tags";

		public String PRODUCT_C_DATE = "product_c_date";

		public String PRODUCT_M_DATE = "product_m_date";

		public String PRODUCT_ORDERING = "product_ordering";

		public String PRODUCT_PUBLISH = "product_publish";

		/**
		 * Value stored in product_publish for a published product.
		 */
		public String PRODUCT_PUBLISH_Y = "1";

	}

	/** showcase_fields_product_attribute */
	public interface ProductAttrFieldTable {

		public String TABLE_NAME = "showcase_fields_product_attribute";

		public String FIELD_ID = "field_id";
		public String FIELD_NAME = "field_name";
		public String DESCRIPTION = "description";
		public String DISPLAY = "display";
		/**
		 * Value of display for a shown field; PUBLISHED_Y likewise marks a published one.
		 */
		public String DISPLAY_Y = "1";
		public String SELECTION_LIST = "selection_list";
		public String PUBLISHED = "published";
		public String PUBLISHED_Y = "1";
	}

	/** showcase_fields_customer_attribute */
	public interface CustomerAttrFieldTable {

		public String TABLE_NAME = "showcase_fields_customer_attribute";

		/**
		 * Unlike the lower-case column names below, these are display-style field names with
		 * capitals and spaces, such as "Bank Account".
		 */
		public String ACTIVE = "Active";
		public String ADRESS = "Address";
		public String BANK_ACCOUNT = "Bank Account";
		public String PHONE = "Phone";
		public String CITY = "City";
		public String STATE_PROVINCE_REGION = "State/Province/Region";
		public String STATE = "State";
		public String ZIP_CODE = "Zip Code";

		/**
		 * Same columns as ProductAttrFieldTable, plus data_type.
		 */
		public String FIELD_ID = "field_id";
		public String FIELD_NAME = "field_name";
		public String DATA_TYPE = "data_type";
		public String DESCRIPTION = "description";
		public String DISPLAY = "display";
		public String DISPLAY_Y = "1";
		public String SELECTION_LIST = "selection_list";
		public String PUBLISHED = "published";
		public String PUBLISHED_Y = "1";
	}

}
