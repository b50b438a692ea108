/*
 * Describes one export format: the Exporter class to create, a label to show, and a key that alone
 * decides identity. newExporter makes a new instance each time through the class's no-argument
 * constructor.
 */
package com.xk72.charles.tools;

import com.xk72.charles.export.Exporter;

final class ExporterEntry {
	private final Class<? extends Exporter> exporterClass;
	private final String label;
	private final String key;

	public ExporterEntry(Class<? extends Exporter> exporterClass,
			String label, String key) {
		this.exporterClass = exporterClass;
		this.label = label;
		this.key = key;
	}

	/**
	 * The label is the text returned, so any list or combo box showing entries shows labels.
	 */
	public final String toString() {
		return label;
	}

	public final String getKey() {
		return key;
	}

	public final Exporter newExporter() {
		try {
			// Reflection needs a public no-argument constructor; without one an
			// InstantiationException or IllegalAccessException results.
			return exporterClass.newInstance();
		} catch (InstantiationException e) {
			// Both checked reflection failures are rethrown unchecked, so callers need no try
			// block.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends on the key alone, matching equals; a null key gives 31 * 1 + 0 = 31.
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class equality is required; since the key alone decides otherwise, two entries
		// with key "har" but different labels or exporter classes are equal.
		if (getClass() != obj.getClass())
			return false;
		final ExporterEntry other = (ExporterEntry) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}
}
