package com.opera.max.core.util;

import java.lang.reflect.Method;

/**
 * A kind of listener which can filter the method by the supplied method parameter.
 *
 */
public interface MethodFilter {
	/**
	 * Tests whether the specified method should accept or not.
	 *
	 * @param method A method instance
	 * @return {@code true} if and only if the method is to be returned in the list of this
	 *         filter, {@code false} otherwise.
	 */
	boolean accept(Method method);
}
