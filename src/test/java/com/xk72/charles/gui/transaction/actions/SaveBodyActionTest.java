/*
 * Checks that saving a response body writes the decoded bytes rather than the gzip-encoded ones.
 * It also checks that the suggested file name is the last path segment without the query, or empty
 * when the path ends in a slash.
 */
package com.xk72.charles.gui.transaction.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveBodyActionTest {
  /**
   * JUnit creates this directory for each test and removes it afterwards.
   */
  @TempDir
  Path dir;

  @Test
  void savesTheDecodedResponseUnderTheLastPathSegment() throws Exception {
    byte[] json = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream gzip = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
      out.write(json);
    }
    Transaction t = new Transaction();
    t.setFile("/api/items.json?id=2");
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: application/json\nContent-Encoding: gzip"));
    t.setResponseBody(gzip.toByteArray());
    // fileNameFor supplies the name, and the file is placed in the temporary directory.
    File file = dir.resolve(SaveBodyAction.fileNameFor(t)).toFile();
    new SaveBodyAction.Response(t).save(file);
    assertEquals("items.json", file.getName());
    assertArrayEquals(json, Files.readAllBytes(file.toPath()));

    // A path ending in a slash has no last segment, so the suggested name is the empty string.
    t.setFile("/api/");
    assertEquals("", SaveBodyAction.fileNameFor(t));
  }
}
