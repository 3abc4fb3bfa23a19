package com.talratia.otrf.provider;

import android.content.Context;

import strings.StringTable;

/**
 * Base class of the providers that fetch a target object and evaluate a template against it.
 */
public abstract class ValueProvider {
	public ValueProvider(Context context) {
		this.context = context;
	}
	protected Context context;
	/**
	 * The template selects the target and param is evaluated against it. When no target is found,
	 * the fixed refused value is returned.
	 */
	public final String resolve(TemplateResolver resolver, String param, String template) {
		String refused = StringTable.get(4241);
		Object target = fetchTarget(template);
		return target != null ? evaluate(resolver, target, param) : refused;
	}
	/**
	 * Subclasses may override this. The default renders through the resolver, or returns a fixed
	 * value when there is none.
	 */
	protected String evaluate(TemplateResolver resolver, Object target, String param) {
		String defaultResult = StringTable.get(4240);
		return (resolver != null) ? resolver.render(target, param) : defaultResult;	
	}
	public abstract Object fetchTarget(String param);
}
