/*
 * Deserializes objects with the standard class lookup first and, only for classes that lookup
 * cannot find, retries through the current thread's context class loader.
 */
package com.xk72.charles;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class ClassLoaderObjectInputStream extends ObjectInputStream {

  ClassLoaderObjectInputStream(CharlesContext context, InputStream in) throws IOException {
    super(in);
  }

  protected final Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    try {
      return super.resolveClass(desc);
    } catch (ClassNotFoundException e) {
      // The fallback loads the class without initializing it, and any ClassNotFoundException it
      // throws reaches the caller.
      return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
    }
  }

}
