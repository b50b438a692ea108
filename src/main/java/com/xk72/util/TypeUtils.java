package com.xk72.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads generic type arguments from class declarations.
 */
public final class TypeUtils {
  
  private TypeUtils() {
  }
  
  /**
   * The type argument at the index that the class (through its superclasses and interfaces) gives
   * to the generic type, with type variables resolved where a subclass binds them; null when the
   * class does not extend the generic type with arguments.
   */
  public static Type getTypeArgument(Class<?> cls, Class<?> generic, int index) {
    return find(cls, generic, index, new HashMap<>());
  }
  
  /**
   * own binds raw's type variables to this type's arguments. An argument that is itself a subclass
   * variable takes the subclass's binding. Example: with A extends B<String> and B<T> implements
   * G<T>, B binds T to String, so G's argument resolves to String.
   */
  private static Type find(Type type, Class<?> generic, int index, Map<TypeVariable<?>, Type> bindings) {
    Class<?> raw;
    Map<TypeVariable<?>, Type> own = new HashMap<>();
    if (type instanceof ParameterizedType) {
      raw = (Class<?>) ((ParameterizedType) type).getRawType();
      Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
      TypeVariable<?>[] variables = raw.getTypeParameters();
      for (int i = 0; i < variables.length; i++) {
        own.put(variables[i], bindings.getOrDefault(arguments[i], arguments[i]));
      }
    } else if (type instanceof Class) {
      // A raw class carries no arguments, so a chain through one leaves its variables unresolved.
      raw = (Class<?>) type;
    } else {
      return null;
    }
    if (raw == generic) {
      // Null when generic is reached as a raw class. An index beyond its parameters throws.
      return own.get(raw.getTypeParameters()[index]);
    }
    // Interfaces are searched before the superclass, and the first match wins.
    List<Type> supertypes = new ArrayList<>(Arrays.asList(raw.getGenericInterfaces()));
    if (raw.getGenericSuperclass() != null) {
      supertypes.add(raw.getGenericSuperclass());
    }
    for (Type supertype : supertypes) {
      Type found = find(supertype, generic, index, own);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
