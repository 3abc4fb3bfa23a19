/*
 * Renders a template against a target object through the abstract lookup. render stores the target
 * and the template in instance fields, so concurrent calls on one resolver share them. If a marker
 * from the string table occurs after the start of the template, the text before it goes to lookup
 * type 1 and the template is replaced by another string-table value. A remaining non-empty
 * template goes to lookup type 0, and a null from that lookup makes render return null.
 */
package com.talratia.otrf.provider;

import strings.StringTable;

/**
 * This class provides a template parsing resolver.
 */


public abstract class TemplateResolver {
	private static int reservedFirst;
	private static int reservedSecond;
	private String template;
	private Object target;

	static {
		StringTable.get(TemplateResolver.class, 99);
	}

	private String resolveFallback() {
		String defaultValue = StringTable.get(4657);
		String entry = StringTable.get(4658);
		int entryStart = template.indexOf(entry);
		if (entryStart > 0) {
			String indexValue = template.substring(0, entryStart);
			String value = lookup(1, target, indexValue);
			if (value != null) {
				defaultValue = value;
			}
			template = StringTable.get(4659);
		}
		return defaultValue;
	}

	public final String render(Object target, String template) {
		String result = StringTable.get(4660);
		this.template = template;
		this.target = target;
		String defaultValue = StringTable.get(4661);
		String entry = StringTable.get(4662);
		int entryStart = this.template.indexOf(entry); 
		// The test is greater than zero, so a marker at index 0 is ignored and the whole template
		// goes to lookup type 0.
		if (entryStart > 0) {
			String indexValue = this.template.substring(0, entryStart);
			String value = lookup(1, this.target, indexValue);
			if (value != null) {
				defaultValue = value;
			}
			this.template = StringTable.get(4663);
		}
		result += defaultValue;
		// An empty remaining template skips lookup type 0, and the result is then the prefix
		// followed by the default value.
		if (this.template.length() > 0) {
			String value = lookup(0, this.target, this.template);
			if (value == null) {
				return null;
			}
			result += value;
		}
		return result;
	}

	/**
	 * Type 1 is given the text before the marker, and type 0 is given the remaining template; null
	 * means no value.
	 */
	protected abstract String lookup(int type, Object target, String name);
}
