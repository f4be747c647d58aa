/*
 * Input to requestProductList; the phone must be eleven digits or the request is refused.
 */
package com.opera.max.core.purchase;

public final class ProductListRequest {
	public String phone;
}
