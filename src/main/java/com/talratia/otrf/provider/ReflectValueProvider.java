/*
 * Implements lookup with the reflectutils library set to find fields directly. Type 0 returns the
 * named field of the target as a string, and type 1 formats the length of the named array field.
 * Any other type, and any failure, gives null.
 */
package com.talratia.otrf.provider;

import org.azeckoski.reflectutils.ClassFields;
import org.azeckoski.reflectutils.ReflectUtils;

import strings.StringTable;

/**
 * This class provides a discovery service for retrieving data values of any named element defined in an object.
 */

public final class ReflectValueProvider extends TemplateResolver {
	/**
	 * Any Throwable raised while getting or configuring the instance is wrapped in an Exception.
	 */
	private static ReflectUtils resolveFallback() throws Exception {
		ReflectUtils reflectUtils = null;
		try {
			reflectUtils = ReflectUtils.getInstance();
			reflectUtils.setFieldFindMode(ClassFields.FieldFindMode.FIELD);
		} catch (Throwable e) {
			throw new Exception(e);
		}
		return reflectUtils;
	}
	@Override
	protected final String lookup(int type, Object target, String name) {
		String value = null;
		try {
			ReflectUtils reflectUtils = resolveFallback();
			switch (type) {
			case 0:
				value = reflectUtils.getFieldValueAsString(target, name, null);
				break;
			case 1:
				Object[] array = (Object[]) reflectUtils.getFieldValue(target, name);
				// A null array is reported as length 0.
				value = String.format(StringTable.get(710), (array != null) ? array.length : 0);
				break;
			}
		} catch (Throwable t) {
		}
		return value;
	}
}
