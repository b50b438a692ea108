/*
 * Accepts directories and files whose lower-cased last extension was registered. It also builds a
 * description listing those extensions and caches it. Every mutator clears the cache, so the next
 * getDescription call rebuilds the text.
 */
package com.xk72.charles.gui.lib;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter {
	private String firstExtension;
	/**
	 * Used as a set: the keys are lower-cased extensions and every value is this filter itself.
	 */
	private Hashtable<String, ExtensionFileFilter> extensions;
	private String description;
	/**
	 * Null means stale; getDescription rebuilds the text on its next call.
	 */
	private String cachedDescription;
	/**
	 * True by default; hideExtensions sets it false, after which a set description is shown
	 * without the extension list.
	 */
	private boolean includeExtensions;

	public ExtensionFileFilter() {
		this.firstExtension = null;
		this.extensions = null;
		this.description = null;
		this.cachedDescription = null;
		this.includeExtensions = true;
		this.extensions = new Hashtable<>();
	}

	private ExtensionFileFilter(String extension) {
		this(extension, null);
	}

	/**
	 * firstExtension is assigned before addExtension runs, so addExtension keeps it, even when
	 * extension is null.
	 */
	public ExtensionFileFilter(String extension, String description) {
		this();
		this.firstExtension = extension;
		if (extension != null) {
			addExtension(extension);
		}
		if (description != null) {
			setDescription(description);
		}
	}

	private ExtensionFileFilter(String[] extensions) {
		this(extensions, null);
	}

	private ExtensionFileFilter(String[] extensions, String description) {
		this();
		for (String extension : extensions) {
			addExtension(extension);
		}
	}

	@Override
	public final boolean accept(File f) {
		// Directories are always accepted so the chooser can navigate into them; a null file is
		// rejected.
		if (f != null) {
			if (f.isDirectory()) {
				return true;
			}
			String extension = getExtension(f);
			if (extension != null && this.extensions.get(getExtension(f)) != null) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the part after the last dot, lower-cased: "archive.tar.GZ" gives "gz", while
	 * ".bashrc" (dot at index 0) and "file." (dot at the end) give null.
	 */
	private static String getExtension(File f) {
		String ext = null;
		if (f != null) {
			String filename = f.getName();
			int dotIndex = filename.lastIndexOf('.');
			if (dotIndex > 0 && dotIndex < filename.length() - 1) {
				ext = filename.substring(dotIndex + 1).toLowerCase();
			}
		}
		return ext;
	}

	/**
	 * Keys are lower-cased, so "TXT" and "txt" make one entry; firstExtension keeps the case it
	 * was given. A null extension throws at toLowerCase.
	 */
	public final void addExtension(String extension) {
		if (this.extensions == null) {
			this.extensions = new Hashtable<>(5);
		}
		if (this.firstExtension == null) {
			this.firstExtension = extension;
		}
		this.extensions.put(extension.toLowerCase(), this);
		this.cachedDescription = null;
	}

	public final void addExtensions(Collection<String> collection) {
		for (String extension : collection) {
			addExtension(extension);
		}
	}

	/**
	 * The key set is a view backed by the table, so extensions added later show up in a collection
	 * already returned.
	 */
	public final Collection<String> getExtensions() {
		Collection<String> collection;
		if (this.extensions == null) {
			collection = Collections.EMPTY_LIST;
		} else {
			collection = this.extensions.keySet();
		}
		return collection;
	}

	@Override
	public final String getDescription() {
		// For description "Text" and extensions txt and log, this gives "Text (.txt, log)" or
		// "Text (.log, txt)", in the table's enumeration order; only the first key gets a dot, and
		// with no description and no extensions it gives "()".
		if (this.cachedDescription == null) {
			if (this.description == null || isIncludeExtensions()) {
				this.cachedDescription = this.description == null ? "(" : this.description + " (";
				Enumeration extensionsEnum = this.extensions.keys();
				if (extensionsEnum.hasMoreElements()) {
					this.cachedDescription += "." + ((String) extensionsEnum.nextElement());
					while (extensionsEnum.hasMoreElements()) {
						this.cachedDescription += ", " + ((String) extensionsEnum.nextElement());
					}
				}
				this.cachedDescription += ")";
			} else {
				this.cachedDescription = this.description;
			}
		}
		return this.cachedDescription;
	}

	public final void setDescription(String description) {
		this.description = description;
		this.cachedDescription = null;
	}

	public final void hideExtensions(boolean b) {
		this.includeExtensions = false;
		this.cachedDescription = null;
	}

	private boolean isIncludeExtensions() {
		return this.includeExtensions;
	}

	public final String getFirstExtension() {
		return this.firstExtension;
	}
}
