/*
 * Sales filter settings; sortBy and filter hold Android string resource ids, defaulting to
 * R.string.sort_by_default and R.string.all.
 */
package com.soldelio.showcase.bean;

import com.soldelio.showcasecn.dev.R;

public class SalesFileterBean extends BaseBean{
	public String categoryIdArea = "";
	public String categoryInitIdArea = "";
	public String titleLike = "";
	public int sortBy = R.string.sort_by_default;
	public int filter = R.string.all;
}
