/*
 * Writes objects to XML files and reads them back through one shared XStream instance, which the
 * Holder class creates on first use. Before that instance serves a call, findAnnotatedClasses
 * scans the directory or jar this class was loaded from. It keeps each class file whose bytes
 * contain the alias annotation's descriptor and loads it without initializing it, and create
 * registers that class's annotations. read wraps XStream failures in an IOException that names the
 * file. write puts a UTF-8 XML declaration in front, matching the writer's charset.
 */
package com.xk72.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Writes objects to XML files and reads them back, with XStream. Every class of the program that
 * carries an @XStreamAlias annotation is registered first, so its short element name reads back.
 */
public final class XmlSerializer {
  
  private static final Logger LOG = Logger.getLogger(XmlSerializer.class.getName());
  
  private static final String ALIAS_DESCRIPTOR = "Lcom/thoughtworks/xstream/annotations/XStreamAlias;";
  
  private XmlSerializer() {
  }
  
  /**
   * The nested holder delays the class scan until read or write first touches XSTREAM, and JVM
   * class initialization runs create only once, even when several threads arrive together.
   */
  private static final class Holder {
    static final XStream XSTREAM = create();
  }
  
  private static XStream create() {
    XStream xstream = new XStream();
    // Types in com.xk72 and all its subpackages are permitted when reading XML back.
    xstream.allowTypesByWildcard(new String[] {"com.xk72.**"});
    for (Class<?> cls : findAnnotatedClasses()) {
      xstream.processAnnotations(cls);
    }
    return xstream;
  }
  
  public static Object read(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      return Holder.XSTREAM.fromXML(in);
    } catch (XStreamException e) {
      throw new IOException("Cannot read " + file.getName() + " as a settings file", e);
    }
  }
  
  public static void write(File file, Object object) throws IOException {
    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      Holder.XSTREAM.toXML(object, out);
    }
  }
  
  /** The classes beside this one (same directory tree or jar) whose class file names the annotation. */
  private static List<Class<?>> findAnnotatedClasses() {
    List<Class<?>> classes = new ArrayList<>();
    try {
      // The code source location is the classes directory when the program runs from a build tree
      // and the jar file otherwise; the two branches below handle each case.
      Path root = Paths.get(XmlSerializer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      if (Files.isDirectory(root)) {
        try (Stream<Path> files = Files.walk(root)) {
          for (Path path : (Iterable<Path>) files::iterator) {
            // A path relative to the root, with slashes, such as com/xk72/a/B.class, which
            // addClass turns into the class name com.xk72.a.B.
            String name = root.relativize(path).toString().replace(File.separatorChar, '/');
            if (name.endsWith(".class") && isAnnotated(Files.readAllBytes(path))) {
              addClass(classes, name);
            }
          }
        }
      } else {
        try (JarFile jar = new JarFile(root.toFile())) {
          for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
            JarEntry entry = entries.nextElement();
            if (entry.getName().endsWith(".class")) {
              try (InputStream in = jar.getInputStream(entry)) {
                if (isAnnotated(in.readAllBytes())) {
                  addClass(classes, entry.getName());
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure ends the scan here, and the classes found so far are still returned, so
      // serialization goes on with only those aliases registered.
      LOG.log(Level.WARNING, "Could not look for XML aliases: " + e, e);
    }
    return classes;
  }
  
  /**
   * ISO-8859-1 maps each byte to exactly one char, so the descriptor's ASCII bytes show up as a
   * substring wherever they occur, without parsing the class file.
   */
  private static boolean isAnnotated(byte[] classFile) {
    return new String(classFile, StandardCharsets.ISO_8859_1).contains(ALIAS_DESCRIPTOR);
  }
  
  private static void addClass(List<Class<?>> classes, String fileName) {
    String name = fileName.substring(0, fileName.length() - ".class".length()).replace('/', '.');
    try {
      // Passing false for initialize keeps static initializers from running during the scan; a
      // class that cannot be found or linked is logged at FINE and skipped.
      classes.add(Class.forName(name, false, XmlSerializer.class.getClassLoader()));
    } catch (ClassNotFoundException | LinkageError e) {
      LOG.log(Level.FINE, "Not registering XML alias of " + name, e);
    }
  }
}
