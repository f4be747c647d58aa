package com.opera.max.core.util;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceUtils {

	/**
	 * Gets the string value of a resource, formatted with the specified argument.
	 * The string is referred to by its name.
	 *
	 * @param context the context
	 * @param name the name of the string resource
	 * @param formatArgs the format arguments that will be used for substitution
	 * @return the string value of the specified resource
	 */
	public static String getString(Context context, String name, Object... formatArgs) {
		Resources resources = context.getResources();
		// The resource is looked up by name at runtime; an unknown name gives id 0, and getString
		// then throws Resources.NotFoundException.
		int resId = resources.getIdentifier(name, "string", context.getPackageName());
		return resources.getString(resId, formatArgs);
	}
}
