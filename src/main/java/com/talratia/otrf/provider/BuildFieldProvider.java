/*
 * Exposes fields of android.os.Build as strings: fetchTarget ignores its argument and returns a
 * new Build instance, and evaluate reads a field of it by reflection instead of going through the
 * template resolver. A parameter that splits into two parts selects a public nested class by
 * simple name and then one of its declared fields. Any other parameter names a field declared
 * directly on Build. A missing or inaccessible field prints a stack trace and yields null.
 */
package com.talratia.otrf.provider;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Arrays;

import strings.StringTable;

/**
 * This class implements evaluating expressions within Build values.
 */
final class BuildFieldProvider extends ValueProvider {

	
	public BuildFieldProvider(Context context) {
		super(context);
	}

	@Override
	public final synchronized Object fetchTarget(String param) {
		return new Build();
	}
	
	@Override
	protected final String evaluate(TemplateResolver resolver, Object target, String param) {
		String result = null;
		try {
			String[] parts = param.split(StringTable.get(4253)); // Two parts name a nested class and its field.
			if (parts.length == 2) {
				String subclass = parts[0];
				String field = parts[1];
				// getClasses lists public member classes, and only the first one whose simple name
				// matches is searched.
				for (Class<?> c : target.getClass().getClasses()) { 
					if (c.getSimpleName().equals(subclass)) {
						Field f = c.getDeclaredField(field); 
						Class<?> t = f.getType();
						// Field.get ignores the target for a static field; an instance field of
						// the nested class throws IllegalArgumentException, which is caught below.
						// A field of any type other than int or String leaves the result null.
						if (t.equals(int.class)) {
							result = Integer.toString(f.getInt(target));
						} else if (t.equals(String.class)) {
							result = (String) f.get(target);
						}
						break;
					}
				}

			} else { // getting a directly declared field (not in sub-classes)
				Field f = target.getClass().getDeclaredField(param); // Find a field by the name parameter.
				Class<?> t = f.getType();
				if (t.equals(String.class)) {
					result = (String) f.get(target);
				} else if (t.equals(String[].class)) { 
					StringBuilder sb = new StringBuilder();
					Object[] array = (Object[]) f.get(target);
					String[] values = Arrays.copyOf(array, array.length, String[].class);
					for (String value: values) {
						// Every element is followed by the separator, so the loop leaves one
						// trailing separator behind.
						sb.append(value + StringTable.get(4254)); 
					}
					// Drop the trailing separator.
					if (sb.length() > 0) {
						sb.setLength(sb.length() - 1);
					}
					result = sb.toString();
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}

}
