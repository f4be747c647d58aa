/*
 * Parses the reply to a product-list request into a ProductList and passes it, or an error code,
 * to the listener's onProductList. onStatus records the HTTP code before onData runs, and every
 * path clears manager.productListTask first. Non-200 replies and transport errors give 1001.
 * Unparseable bodies, or bodies without result 1000 and a products array, give 1002.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.util.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProductListCallback implements HttpCallback {
	final PurchaseManager manager;
	int statusCode;

	ProductListCallback(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public final void onData(byte[] data, int start, int length) {
		if (statusCode != 200) {
			manager.productListTask = null;
			if (manager.listener != null) {
				manager.listener.onProductList(1001, null);
			}
		} else {
			try {
				String rawData = new String(data, start, length);
				SafeJsonObject json = new SafeJsonObject(rawData);
				int jsonResult = json.optInt("result");
				JSONArray products = json.optJSONArray("products");
				if (jsonResult == 1000 && products != null) {
					ProductList list = new ProductList();
					// These top-level strings come from SafeJsonObject, so absent or literal null
					// values become empty strings.
					list.operator = json.optString("operator");
					list.province = json.optString("province");
					list.activityTitle = json.optString("activity_title");
					list.activityBody = json.optString("activity_body");
					// Each array entry becomes a Product. A missing price field reads back as NaN,
					// because optDouble is called without a fallback.
					for (int i = 0; i < products.length(); ++i) {
						JSONObject jsonProduct = products.optJSONObject(i);
						Product product = new Product();
						product.productId = jsonProduct.optString("product_id");
						product.title = jsonProduct.optString("title");
						product.desc = jsonProduct.optString("desc");
						product.originalPrice = jsonProduct.optDouble("original_price");
						product.fee = jsonProduct.optDouble("fee");
						list.products.add(product);
					}

					manager.productListTask = null;
					if (manager.listener != null) {
						manager.listener.onProductList(1000, list);
					}
				} else {
					manager.productListTask = null;
					if (manager.listener != null) {
						manager.listener.onProductList(1002, null);
					}
				}
			} catch (JSONException e) {
				manager.productListTask = null;
				if (manager.listener != null) {
					manager.listener.onProductList(1002, null);
				}
			}
		}
	}

	@Override
	public final void onError() {
		manager.productListTask = null;
		if (manager.listener != null) {
			manager.listener.onProductList(1001, null);
		}
	}
}
