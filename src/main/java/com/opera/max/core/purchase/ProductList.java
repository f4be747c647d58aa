/*
 * Top-level fields of a product-list reply plus its products. The list starts empty, so callers
 * can append without a null check.
 */
package com.opera.max.core.purchase;

import java.util.ArrayList;
import java.util.List;

public final class ProductList {
	public String operator;
	public String province;
	public String activityTitle;
	public String activityBody;
	public List<Product> products = new ArrayList<Product>();
}
