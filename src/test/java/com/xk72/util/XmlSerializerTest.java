/*
 * Checks that XmlSerializer writes a list of location matches to a temporary file using the
 * locationMatch element, reads back an equal list, and throws FileNotFoundException for a missing
 * file.
 */
package com.xk72.util;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class XmlSerializerTest {

  @Test
  void writesAnObjectAndReadsItBackEqualUnderItsAliases(@TempDir File dir) throws Exception {
    DefaultLocationMatch disabled = new DefaultLocationMatch(new Location("https", "*.example.com", "443", "/a/*", null));
    disabled.setEnabled(false);
    // The list mixes a non-ASCII host with a disabled match.
    List<Object> list = new ArrayList<>(List.of(new DefaultLocationMatch(new Location("h\u00e9st")), disabled));
    File file = new File(dir, "config.xml");
    XmlSerializer.write(file, list);
    assertTrue(Files.readString(file.toPath()).contains("<locationMatch>"));
    // List equality compares elements in order, using each element's own equals.
    assertEquals(list, XmlSerializer.read(file));
    assertThrows(FileNotFoundException.class, () -> XmlSerializer.read(new File(dir, "missing.xml")));
  }
}
