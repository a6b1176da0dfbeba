/*
 * Public-field menu entry holding products, an id, names, child and product-id area strings, a
 * sort label and a tag color, each with a default.
 */
package com.soldelio.showcase.bean;

import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcasecn.dev.R;

import java.util.List;

public class ProductMenuBean extends BaseBean {

  public List<ProductBean> listCatalogMenus;

  public int menuType;

  public Integer id = MainTabBean.TabSwitcher.NONE;

  public String code = "";

  public String name = "";

  public String type = "";

  /**
   * publish and ordering are strings, defaulting to "-1" and "0".
   */
  public String publish = "-1";

  public String ordering = "0";

  public Integer parentId = 0;

  public boolean hasChild = false;

  public int childCount = 0;

  public String childArea = "()";

  public String categoryProductIdArea = "()";

  public String tagProductIdArea = "()";

  /**
   * Holds a string resource id, not the label text itself.
   */
  public int sortBy = R.string.sort_by_name;

  /**
   * Takes the first entry of Consts.TAG_COLORS, or 0 when that array is empty.
   */
  public int tagColor = Consts.TAG_COLORS.length > 0 ? Consts.TAG_COLORS[0] : 0;
}
