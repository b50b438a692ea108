/*
 * Maps a location to a viewer content type through the manager and checks several things: where
 * the mapping applies, that it survives a write to XML and a read back with the tool
 * configuration, that a second mapping for the same location replaces the first, and that
 * disabling the tool turns lookups off. The mapping list and the enabled flag live in a static
 * configuration that other code also sees, so finally clears the mappings and disables the tool.
 */
package com.xk72.charles.gui.transaction.viewers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ToolConfiguration;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeMappingConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;
import com.xk72.util.XmlSerializer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactionViewerContentTypeManagerTest {
  /**
   * Adds a transaction under a fixed host; its parent node gives the folder location that later
   * transactions under the same path share.
   */
  static Transaction transaction(Session session, String file) {
    Transaction t = new Transaction();
    t.setProtocol("http");
    t.setHost("api.test");
    t.setFile(file);
    session.addTransaction(t);
    return t;
  }

  @TempDir
  Path dir;

  @Test
  void aMappingForALocationAppliesToItsNextTransactions() throws Exception {
    CharlesContext.testInstance();
    Session session = new Session();
    Location api = transaction(session, "/api/first").getParent().toLocation();
    TransactionViewerContentTypeManager manager = new TransactionViewerContentTypeManager();
    try {
      // Adding a mapping also turns the tool on, as the next assertion shows.
      manager.addMapping(api, null, new ViewerContentTypeConfig(ViewerContentType.JSON, null, null, null));
      assertTrue(TransactionViewerContentTypeManager.getConfiguration().isToolEnabled());
      assertTrue(manager.isUsingLocation(api));
      Transaction next = transaction(session, "/api/next?x=1");
      // The query string does not stop the match: side 2 gets the JSON config, while side 1 has no
      // config.
      assertEquals(ViewerContentType.JSON, manager.getContentTypeConfig(next, 2).getType());
      assertNull(manager.getContentTypeConfig(next, 1));
      // A path outside the mapped folder gets no config.
      assertNull(manager.getContentTypeConfig(transaction(session, "/other"), 2));
      File saved = dir.resolve("tools.xml").toFile();
      XmlSerializer.write(saved, CharlesContext.getInstance().getConfiguration().getToolConfiguration());
      // Reads the file back and looks up the mapping configuration by the manager's name.
      ViewerContentTypeMappingConfiguration read = (ViewerContentTypeMappingConfiguration) ((ToolConfiguration) XmlSerializer.read(saved)).getConfig(manager.getName());
      assertEquals(ViewerContentType.JSON, read.getMappings().get(0).getResponseConfig().getType());

      manager.addMapping(api, null, new ViewerContentTypeConfig(ViewerContentType.PROTOBUF, "a.desc", "a.B", true));
      // Mapping the same location again replaces the earlier mapping instead of adding a second
      // one.
      assertEquals(1, TransactionViewerContentTypeManager.getConfiguration().getMappings().size());
      assertEquals(ViewerContentType.PROTOBUF, manager.getContentTypeConfig(next, 2).getType());
      TransactionViewerContentTypeManager.getConfiguration().setToolEnabled(false);
      // With the tool disabled, lookups return null even though the mapping is still stored.
      assertNull(manager.getContentTypeConfig(next, 2));
    } finally {
      TransactionViewerContentTypeManager.getConfiguration().getMappings().clear();
      TransactionViewerContentTypeManager.getConfiguration().setToolEnabled(false);
    }
    // Once the mappings are cleared, the location is no longer in use.
    assertFalse(manager.isUsingLocation(api));
  }
}
