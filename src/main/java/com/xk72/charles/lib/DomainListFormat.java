/*
 * Maps fully qualified protobuf message names to their descriptors, built from a serialized
 * FileDescriptorSet, and also offers static text helpers for joining, tokenizing and naming
 * exceptions. The stream constructor parses the set and builds each file descriptor in order. It
 * then registers each top-level message and, recursively, its nested types, and stores the map
 * read-only. getDescriptor and getMessageType resolve names against that map. The no-argument
 * constructor leaves descriptors null, so lookups made after it fail with NullPointerException.
 */
package com.xk72.charles.lib;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xk72.protobuf.NoSuchMessageTypeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DomainListFormat
{

  public DomainListFormat()
  {
  }

  /**
   * Keys are full names such as "pkg.Outer.Inner". The field is null unless the stream constructor
   * assigned it.
   */
  public Map<String, Descriptors.Descriptor>  descriptors;

  // Static stuff
  public static String joinLines(List<?> a)
  {
    StringBuffer sb = new StringBuffer();
    if (a != null)
    {
      int i = 0;
      for (int c = a.size(); i < c; i++)
      {
        sb.append(a.get(i));
        if (i + 1 < c)
          sb.append('\n');
      }
    }

    return sb.toString();
  }

  private static String join(List<?> a, String sep)
  {
    StringBuffer sb = new StringBuffer();
    if (a != null)
    {
      int i = 0;
      for (int c = a.size(); i < c; i++)
      {
        sb.append(a.get(i));
        if (i + 1 < c)
          sb.append(sep);
      }
    }

    return sb.toString();
  }

  /**
   * The delimiters are comma, space, tab, CR and LF, so "1, 2\n3" gives {1, 2, 3}. Input with no
   * tokens returns null rather than an empty array, and a non-numeric token throws
   * NumberFormatException.
   */
  public static int[] parseInts(String s)
  {
    StringTokenizer st = new StringTokenizer(s, ", \t\r\n");
    int n = st.countTokens();
    if (n > 0)
    {
      int[] ints = new int[n];
      for (int i = 0; i < n; i++)
        ints[i] = Integer.parseInt(st.nextToken());

      return ints;
    } else
    {
      return null;
    }
  }

  public static List<String> tokenize(String data)
  {
    StringTokenizer tokenizer = new StringTokenizer(data, ", \t\r\n");
    List<String> tokens = new ArrayList<String>();
    while (tokenizer.hasMoreTokens())
      tokens.add(tokenizer.nextToken());

    // Returns null rather than an empty list when the input holds only delimiters.
    return tokens.isEmpty() ? null : tokens;
  }

  public static String joinInts(int ints[], String sep)
  {
    StringBuffer sb = new StringBuffer();
    if (ints != null)
    {
      int i = 0;
      for (int c = ints.length; i < c; i++)
      {
        sb.append(ints[i]);
        if (i + 1 < c)
          sb.append(sep);
      }

    }
    return sb.toString();
  }

  /**
   * An IOException with message "x" gives "IO: x". Without a message, only the shortened class
   * name is returned.
   */
  public static String describe(Exception e)
  {
    String s = e.getMessage();
    if (s != null)
    {
      return simpleName(e.getClass()) + ": " + s;
    } else
    {
      return simpleName(e.getClass());
    }
  }

  /**
   * Strips the package and then an "Exception" or an "Error" suffix: "java.lang.OutOfMemoryError"
   * becomes "OutOfMemory". A nested class keeps its "Outer$" prefix.
   */
  private static String simpleName(Class<?> c)
  {
    String s = c.getName();
    int i = s.lastIndexOf('.');
    if (i != -1)
      s = s.substring(i + 1);
    if (s.endsWith("Exception"))
      s = s.substring(0, s.length() - 9);
    if (s.endsWith("Error"))
      s = s.substring(0, s.length() - 5);
    return s;
  }

  /**
   * Recurses through nested types to any depth. A later descriptor with the same full name
   * replaces an earlier one.
   */
  private static void registerDescriptor(Map<String, Descriptors.Descriptor> map, Descriptors.Descriptor descriptor)
  {
    map.put(descriptor.getFullName(), descriptor);
    Descriptors.Descriptor d;
    for (Iterator<Descriptors.Descriptor> it = descriptor.getNestedTypes().iterator(); it.hasNext(); registerDescriptor(map, d))
      d = it.next();

  }

  private static Map<String, Descriptors.Descriptor> buildDescriptorMap(InputStream is)
      throws IOException, Descriptors.DescriptorValidationException
  {
    //noinspection Convert2Diamond
    Map<String, Descriptors.Descriptor> result = new HashMap<String, Descriptors.Descriptor>();
    Map<String, Descriptors.FileDescriptor> files = new HashMap<String, Descriptors.FileDescriptor>();
    DescriptorProtos.FileDescriptorSet descriptorSet = DescriptorProtos.FileDescriptorSet.parseFrom(is);
    // An empty set is rejected outright, even though the loop would simply produce an empty map.
    if (descriptorSet.getFileCount() == 0)
      throw new InvalidProtocolBufferException("Empty File Descriptor Set");
    for (Iterator<DescriptorProtos.FileDescriptorProto> it = descriptorSet.getFileList().iterator(); it.hasNext(); )
    {
      DescriptorProtos.FileDescriptorProto fdp = it.next();
      // Each file is built with the files it imports that came before it in the set, as protoc
      // writes them; an import missing from the set fails validation.
      List<Descriptors.FileDescriptor> deps = new ArrayList<Descriptors.FileDescriptor>();
      for (String dep : fdp.getDependencyList())
        if (files.containsKey(dep))
          deps.add(files.get(dep));
      // Validation problems surface here as DescriptorValidationException, which ends the whole
      // build.
      Descriptors.FileDescriptor fd = Descriptors.FileDescriptor.buildFrom(fdp, deps.toArray(new Descriptors.FileDescriptor[0]));
      files.put(fdp.getName(), fd);
      Descriptors.Descriptor d;
      // Only message types are registered. Enums and services defined in the file do not appear in
      // the map.
      for (Iterator<Descriptors.Descriptor> it2 = fd.getMessageTypes().iterator(); it2.hasNext(); registerDescriptor(result, d))
        d = it2.next();

    }

    return result;
  }

  public DomainListFormat(InputStream is)
      throws IOException, Descriptors.DescriptorValidationException
  {
    // The map is wrapped read-only, so getMessageNames hands out a key set that callers cannot
    // modify.
    descriptors = Collections.unmodifiableMap(buildDescriptorMap(is));
  }

  public Set<String> getMessageNames()
  {
    return descriptors.keySet();
  }

  public final Descriptors.Descriptor getDescriptor(String name)
      throws NoSuchMessageTypeException
  {
    Descriptors.Descriptor d = descriptors.get(name);
    if (d == null)
      throw new NoSuchMessageTypeException(name);
    else
      return d;
  }

  public ProtoMessageType getMessageType(String name)
      throws NoSuchMessageTypeException
  {
    Descriptors.Descriptor d = getDescriptor(name);
    // A new ProtoMessageType wraps the descriptor on each call.
    return new ProtoMessageType(d);
  }
}
