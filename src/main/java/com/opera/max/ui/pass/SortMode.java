/*
 * Three sort orders: by name, by used and by saved.
 */
package com.opera.max.ui.pass;

enum SortMode {
	SORT_BY_NAME,
	SORT_BY_USED,
	SORT_BY_SAVED,
}
