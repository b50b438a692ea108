/*
 * Checks session filters against transactions built by a small helper, then runs the two
 * clear-others actions on a three-transaction session. Transactions are counted by a recursive
 * walk of the node tree.
 */
package com.xk72.charles.gui.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.ClearOthersSequenceAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

class SessionFiltersTest {

  private static Transaction transaction(String host, String path) {
    Transaction t = new Transaction();
    t.setMethod("GET");
    t.setProtocol("http");
    t.setHost(host);
    t.setPort(-1);
    t.setPath(path);
    return t;
  }

  @Test
  void keywordIgnoresCaseRegexFindsAnywhereAndBothMustAccept() {
    Transaction t = transaction("www.example.com", "/Docs/index.html");
    // KeywordFilter matches regardless of case, so DOCS/INDEX is found in /Docs/index.html.
    assertTrue(new KeywordFilter("DOCS/INDEX").accept(t));
    assertFalse(new KeywordFilter("api").accept(t));
    // The lowercase docs in the pattern is expected to match the capitalised /Docs path, and the
    // pattern need not match from the start.
    assertTrue(new AMFRPC("ex[a-z]+\\.com/docs").accept(t));
    // Both filters must accept. The keyword matches, but the transaction is http rather than
    // https, so the composite rejects it.
    assertFalse(new CompositeFilter(null, new KeywordFilter("docs"), new AMFRPC("^https:")).accept(t));
    // An invalid pattern fails when the filter is built, not when it is first used.
    assertThrows(PatternSyntaxException.class, () -> new AMFRPC("docs("));
  }

  @Test
  void clearOthersKeepsTheChosenNodesInTheTreeOrTheSequence() {
    Session session = new Session();
    Transaction kept = transaction("a.example", "/x/1");
    session.addTransaction(kept);
    session.addTransaction(transaction("a.example", "/y/2"));
    session.addTransaction(transaction("b.example", "/z/3"));

    new ClearOthersSequenceAction(new ModelNode[] { kept }).actionPerformed(null);
    // Clearing from the sequence drops the other transactions but keeps both host nodes, so the
    // session still has two children.
    assertEquals(2, session.getChildren().size());
    assertEquals(1, count(session));

    session.addTransaction(transaction("b.example", "/z/4"));
    // Clearing from the tree, keeping kept's parent, removes the whole b.example branch and leaves
    // one host and one transaction.
    new ClearOthersAction(new ModelNode[] { kept.getParent() }).actionPerformed(null);
    assertEquals(1, session.getChildren().size());
    assertEquals(1, count(session));
  }

  private static int count(ModelNode node) {
    int n = node instanceof Transaction ? 1 : 0;
    for (ModelNode child : node.getChildren()) {
      n += count(child);
    }
    return n;
  }
}
