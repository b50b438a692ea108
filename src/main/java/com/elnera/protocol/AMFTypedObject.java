/*
 * An AMFObject that also carries a ClassDefinition holding a class name; the definition is fixed
 * at construction, and entries behave as in AMFMixedArray.
 */
package com.elnera.protocol;

/**
 * An object of a named class.
 */
public class AMFTypedObject extends AMFObject {

	private final ClassDefinition classDefinition;

	public AMFTypedObject(ClassDefinition classDefinition) {
		this.classDefinition = classDefinition;
	}

	public ClassDefinition getClassDefinition() {
		return classDefinition;
	}

	public static class ClassDefinition {

		private final String className;

		public ClassDefinition(String className) {
			this.className = className;
		}

		public String getClassName() {
			return className;
		}

	}

}
