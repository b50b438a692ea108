package com.xk72.charles.gui.transaction.viewers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import org.junit.jupiter.api.Test;

class TransactionViewerContentTypeManagerTest {
  static Transaction transaction(Session session, String file) {
    Transaction t = new Transaction();
    t.setProtocol("http");
    t.setHost("api.test");
    t.setFile(file);
    session.addTransaction(t);
    return t;
  }

  @Test
  void aMappingForALocationAppliesToItsNextTransactions() {
    Session session = new Session();
    Location api = transaction(session, "/api/first").getParent().toLocation();
    TransactionViewerContentTypeManager manager = new TransactionViewerContentTypeManager();
    try {
      manager.addMapping(api, null, new ViewerContentTypeConfig(ViewerContentType.JSON, null, null, null));
      assertTrue(TransactionViewerContentTypeManager.getConfiguration().isToolEnabled());
      assertTrue(manager.isUsingLocation(api));
      Transaction next = transaction(session, "/api/next?x=1");
      assertEquals(ViewerContentType.JSON, manager.getContentTypeConfig(next, 2).getType());
      assertNull(manager.getContentTypeConfig(next, 1));
      assertNull(manager.getContentTypeConfig(transaction(session, "/other"), 2));

      manager.addMapping(api, null, new ViewerContentTypeConfig(ViewerContentType.PROTOBUF, "a.desc", "a.B", true));
      assertEquals(1, TransactionViewerContentTypeManager.getConfiguration().getMappings().size());
      assertEquals(ViewerContentType.PROTOBUF, manager.getContentTypeConfig(next, 2).getType());
      TransactionViewerContentTypeManager.getConfiguration().setToolEnabled(false);
      assertNull(manager.getContentTypeConfig(next, 2));
    } finally {
      TransactionViewerContentTypeManager.getConfiguration().getMappings().clear();
      TransactionViewerContentTypeManager.getConfiguration().setToolEnabled(false);
    }
    assertFalse(manager.isUsingLocation(api));
  }
}
