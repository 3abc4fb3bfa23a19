package com.talratia.otrf.provider;

import android.content.Context;

import com.talratia.otrf.codec.LazyStrings;

import java.util.HashMap;

import strings.StringTable;

/**
 * Registry of value providers keyed by name. A request is resolved by the provider registered
 * under the given name, using the registry's template resolver.
 */
public final class ProviderRegistry {
	private static ProviderRegistry instance;

	private static Object LOCK = new Object();

	// Returns the singleton registry, creating it and registering the providers on first use.
	private static ProviderRegistry getInstance(Context context) {
		// The nested getInstance call re-enters LOCK, finds instance already set and returns it.
		// Providers are registered while the lock is held.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new ProviderRegistry();
				ProviderRegistry registry = getInstance(context);
				registry.register(LazyStrings.PackageInfoKey.get(), new PackageInfoProvider(context));
				registry.register(LazyStrings.TelephonyKey.get(), new TelephonyProvider(context));
				registry.register(LazyStrings.CertificateKey.get(), new CertificateProvider(context));
				registry.register(LazyStrings.BuildKey.get(), new BuildFieldProvider(context));
				registry.register(LazyStrings.AccessibilityKey.get(), new AccessibilityServiceProvider(context));			
			}
		}
		return instance;
	}

	private void setResolver(TemplateResolver value) {
		resolver = value;
	}

	private HashMap<String, ValueProvider> providers;

	private void register(String name, ValueProvider provider) {
		providers.put(name, provider);
	}

	/**
	 * A name with no registered provider gives a fixed default.
	 */
	private String resolve(String name, String param, String template) {
		String result = StringTable.get(4232); 
		ValueProvider provider = providers.get(name);
		if (provider != null) {
			result = provider.resolve(resolver, param, template);
		}
		return result;
	}
	private TemplateResolver resolver;
	/**
	 * Every provider resolves through this reflection-based resolver unless setResolver replaces
	 * it.
	 */
	private ProviderRegistry() {
		providers = new HashMap<String, ValueProvider>();
		resolver = new ReflectValueProvider();
	}
}
