package com.opera.max.core.util;

import android.os.Bundle;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ObjectDumper.
 * <p>
 * This class provides a convenience method, i.e. {@code dump()}, to generate a formatted String
 * based on the object's fields.
 * A field can be excluded, or a byte array field shown as a String, with the
 * {@link FieldEncoding} annotation.
 * Make sure all the nested classes have overridden the {@code toString} methods for the comprehensive
 * representation.
 * It is intended for logging only.
 */
public class ObjectDumper {

	/**
	 * Returns the String representation of the Object.
	 * <p>
	 * The generated format is
	 * {@code {fieldName:fieldValue fieldName:fieldValue ...}}
	 *
	 * @param object the object is to be formatted
	 * @return the String representation of the Object.
	 */
	public static String dump(Object object) {
		final StringBuilder sb = new StringBuilder(64);
		// A null object throws NullPointerException here.
		Class<?> klass = object.getClass();
		// Only the fields declared by the object's own class are listed, static ones included;
		// inherited fields are not shown.
		Field[] fields = klass.getDeclaredFields();
		final int fieldsLength = fields.length;
		assert (fieldsLength != 0);
		sb.append("{");
		for (int i = 0; i < fieldsLength; i++) {
			Field field = fields[i];
			// An exception while handling one field is swallowed, and the loop goes on with the
			// next field.
			try {
				// The previous accessibility flag is saved so it can be restored after reading, on
				// both the exclude path and the normal path.
				boolean accessible = field.isAccessible();
				field.setAccessible(true);

				boolean exclude = false;
				if (field.isAnnotationPresent(FieldEncoding.class)) {
					FieldEncoding annotation = field.getAnnotation(FieldEncoding.class);
					if (annotation.encoding() == EncodingType.Exclude) {
						exclude = true;
					}
				}
				// Excluded fields are skipped before their name is written, so they leave nothing
				// in the output.
				if (exclude) {
					field.setAccessible(accessible);
					continue;
				}
				Object fieldValue = field.get(object);

				sb.append(field.getName());
				sb.append(":");
				// Field.get returns primitives boxed, and enums print through toString, so both
				// are appended directly.
				if (fieldValue == null || field.getType().isPrimitive() || field.getType().isEnum()) {
					sb.append(fieldValue);
				} else if (field.getType() == byte[].class) {
					boolean isByteArrayToString = false;
					if (field.isAnnotationPresent(FieldEncoding.class)) {
						FieldEncoding annotation = field.getAnnotation(FieldEncoding.class);
						if (annotation.encoding() == EncodingType.ByteArrayToString) {
							isByteArrayToString = true;
						}
					}
					if (isByteArrayToString) {
						// The bytes are decoded with the platform default charset.
						sb.append(new String((byte[]) fieldValue));
					} else {
						// Without the annotation, bytes print as signed numbers, e.g. {1, -1}
						// gives "[1 -1]".
						appendArray(sb, fieldValue);
					}
				} else if (field.getType().isArray()) {
					appendArray(sb, fieldValue);
				} else if (fieldValue instanceof Collection<?>) {
					appendCollection(sb, (Collection<?>) fieldValue);
				} else if (fieldValue instanceof SparseArray<?>) {
					appendSparseArray(sb, (SparseArray<?>) fieldValue);
				} else if (fieldValue instanceof Map<?, ?>) {
					appendMap(sb, (Map<?, ?>) fieldValue);
				} else {
					sb.append(fieldValue);
				}
				// A space follows every field except the last declared one; when that last field
				// is excluded, the output ends in " }".
				if (i != fieldsLength - 1) {
					sb.append(" ");
				}
				field.setAccessible(accessible);
			} catch (Exception ex) {
				// Do nothing
			}
		}
		return sb.append("}").toString();
	}

	/**
	 * Returns the String representation of a collection object.
	 * <p>
	 * The generated format is {@code [element1 element2 ...]}.
	 *
	 * @see #appendArray(StringBuilder, Object)
	 * @param sb
	 * @param collection list/queue, etc
	 */
	private static void appendCollection(StringBuilder sb, Collection<?> collection) {
		// Elements print through StringBuilder.append, so null elements appear as "null", and an
		// empty collection gives "[]".
		Iterator<?> iterator = collection.iterator();
		sb.append("[");
		while (iterator.hasNext()) {
			sb.append(iterator.next());
			if (iterator.hasNext()) {
				sb.append(" ");
			}
		}
		sb.append("]");
	}

	/**
	 * Returns the String representation of an array object.
	 * <p>
	 * The generated format is {@code [element1 element2 ...]}.
	 *
	 * @see #appendCollection(StringBuilder, Collection)
	 * @param sb
	 * @param array regular array object
	 */
	private static void appendArray(StringBuilder sb, Object array) {
		assert (array.getClass().isArray());
		final int length = Array.getLength(array);
		sb.append("[");
		for (int i = 0; i < length; i++) {
			// Array.get boxes primitive elements, so int[] and Object[] take the same path.
			sb.append(Array.get(array, i));
			if (i != length - 1) {
				sb.append(" ");
			}
		}
		sb.append("]");
	}

	/**
	 * Returns the String representation of a SparseArray object.
	 * <p>
	 * The generated format is {@code [<key1:value1> <key2:value2> ...]}.
	 *
	 * @param sb
	 * @param array SparseArray
	 */
	@SuppressWarnings("rawtypes")
	private static void appendSparseArray(StringBuilder sb, SparseArray array) {
		// Entries are visited in index order, which for a SparseArray is ascending key order.
		final int size = array.size();
		sb.append("[");
		for (int i = 0; i < size; i++) {
			sb.append("<");
			sb.append(array.keyAt(i));
			sb.append(":");
			sb.append(array.valueAt(i));
			sb.append(">");
			if (i != size - 1) {
				sb.append(" ");
			}
		}
		sb.append("]");
	}

	/**
	 * Returns the String representation of a map object.
	 * <p>
	 * The generated format is {@code [<key1:value1> <key2:value2> ...]}.
	 *
	 * @param sb
	 * @param map key-value pairs
	 */
	private static void appendMap(StringBuilder sb, Map<?, ?> map) {
		// Entry order follows the map's iterator: insertion order for a LinkedHashMap, unspecified
		// for a HashMap.
		Iterator<?> iterator = map.entrySet().iterator();
		sb.append("[");
		while ((iterator.hasNext())) {
			@SuppressWarnings("unchecked")
			Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) iterator.next();
			sb.append("<");
			sb.append(entry.getKey());
			sb.append(":");
			sb.append(entry.getValue());
			sb.append(">");
			if (iterator.hasNext()) {
				sb.append(" ");
			}
		}
		sb.append("]");
	}

	/**
	 * Returns the String representation of a {@code Bundle} object.
	 * <p>
	 * The generated format is {@code Bundle:[key1:value1 key2:value2 ...]}.
	 *
	 * @param sb the StringBuilder is built
	 * @param bundle the key-value pairs
	 */
	private static void appendBundle(StringBuilder sb, Bundle bundle) {
		Iterator<String> iterator = bundle.keySet().iterator();
		sb.append("Bundle:[");
		boolean firstKey = true;
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object object = bundle.get(key);
			// The separator goes before every key except the first, e.g. two keys give
			// "Bundle:[a:1 b:2]".
			if (!firstKey) {
				sb.append(" ");
			} else {
				firstKey = false;
			}
			sb.append(key).append(":").append(object);
		}
		sb.append("]");
	}

	/**
	 * Returns the String representation of a <tt>Bundle</tt> object.
	 * <p>
	 * The generated format is {@code Bundle:[key1:value1 key2:value2 ...]}.
	 *
	 * @param bundle the key-value pairs
	 * @return the String representation of a <tt>Bundle</tt> object
	 */
	public static String dumpBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		appendBundle(sb, bundle);
		return sb.toString();
	}

	/**
	 * Invokes the method of the specified arguments in the <tt>object</tt>.
	 *
	 * @param object the target object, or a {@code Class} for a static method; {@code null} returns {@code null}
	 * @param methodName the specified method
	 * @param args arguments
	 * @return result of the invoke method
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeMethod(Object object, String methodName, Object... args) {
		if (object == null) {
			return null;
		}

		// A null args leaves parameterTypes null, which getDeclaredMethod treats as an empty
		// parameter list.
		Class<?>[] parameterTypes = null;
		if (args != null) {
			parameterTypes = new Class<?>[args.length];
			for (int i = 0; i < args.length; i++) {
				// Parameter types come from the arguments' runtime classes, so an Integer argument
				// looks for an Integer parameter, not an int.
				parameterTypes[i] = (args[i] == null ? null : args[i].getClass());
			}
		}

		Method method = findMethod(object, methodName, parameterTypes);
		if (method != null) {
			// This lets private and protected methods be invoked.
			method.setAccessible(true);
			try {
				// A Class argument means a static method of that class is called, so no receiver
				// is passed.
				if (object instanceof Class<?>) {
					return (T) method.invoke(null, args);
				} else {
					return (T) method.invoke(object, args);
				}
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			} catch (ExceptionInInitializerError e) {
			} catch (ClassCastException e) {
				assert (false);
				throw e;
			}
		}
		// This is reached when no method matched or the invocation failed; with assertions
		// disabled, the caller gets null.
		assert (false);

		return null;
	}

	private static Method findMethod(Object object, String methodName, Class<?>[] parameterTypes) {
		Class<?> klass = null;
		// A Class is searched as itself; any other object is searched by its runtime class.
		if (object instanceof Class<?>) {
			klass = (Class<?>) object;
		} else {
			klass = object.getClass();
		}
		Method method = null;
		// The search moves up one superclass at a time and stops before Object, so methods
		// declared only on Object are never found.
		while (klass != Object.class) {
			try {
				method = klass.getDeclaredMethod(methodName, parameterTypes);
				return method; // successfully found the method.
			} catch (NoSuchMethodException e) {
				klass = klass.getSuperclass();
			} catch (SecurityException e) {
				klass = klass.getSuperclass();
			}
		}
		assert (false);
		return null;
	}

	/**
	 * Finds the <tt>Field</tt> of the specified name and class.
	 *
	 * @param klass the class is to be retrieved its field
	 * @param fieldName the name of a <tt>field</tt>
	 * @return a <tt>Field</tt> instance
	 */
	private static Field findField(Class<?> klass, String fieldName) {
		Field field = null;
		// The search walks from klass up through its superclasses and returns null when no class
		// in the chain declares the name.
		while (klass != Object.class) {
			try {
				field = klass.getDeclaredField(fieldName);
				return field;
			} catch (NoSuchFieldException e) {
				// The field can not be found in the current class, go ahead to search it in the super.
				klass = klass.getSuperclass();
			}
		}

		return null;
	}

	/**
	 * Returns the field of the specified name in the specified klass.
	 *
	 * @param klass the class is to be retrieved its field
	 * @param fieldName the name of the <tt>field</tt>
	 * @return the field in the klass
	 */
	public static Field getField(Class<?> klass, String fieldName) {
		return findField(klass, fieldName);
	}

	/**
	 * A null obj throws NullPointerException.
	 */
	public static Class<?> toClass(Object obj) {
		if (obj instanceof Class<?>) {
			return (Class<?>) obj;
		} else {
			return (Class<?>) obj.getClass();
		}
	}

	/**
	 * Gets the methods which matches the given filter.
	 *
	 * @param obj the object contains methods
	 * @param filter the arguments is given by caller to accept or not
	 * @return a list of methods are obtained by the filter
	 */
	public static List<Method> getMethods(Object obj, MethodFilter filter) {
		List<Method> list = new ArrayList<Method>();
		Class<?> klass = toClass(obj);
		// Declared methods include private and static ones; a null filter accepts every method.
		while (klass != Object.class) {
			Method[] methods = klass.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (filter == null || filter.accept(method)) {
					list.add(method);
				}
			}
			break; // Only the class itself is searched, not its superclasses.
		}

		return list;
	}

	/**
	 * Gets the declared method signature base on the specified method.
	 * Note: it does not contains the modifiers, exceptions, etc.
	 *
	 * @param method A general public method
	 * @return the declared method signature
	 */
	public static String methodSignature(Method method) {
		StringBuilder sb = new StringBuilder();
		// Only simple names are used, joined by commas without spaces, e.g. String.concat gives
		// "String concat(String)".
		sb.append(method.getReturnType().getSimpleName()).append(" ").append(method.getName())
		.append("(");
		Class<?>[] parameterTypes = method.getParameterTypes();
		final int length = parameterTypes.length;
		for (int i = 0; i < length; i++) {
			sb.append(parameterTypes[i].getSimpleName());
			if (i != length - 1) {
				sb.append(",");
			}
		}
		return sb.append(")").toString();
	}

	private static String className = ObjectDumper.class.getSimpleName();
}
