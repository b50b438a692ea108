/*
 * Sets up a response and attaches a second response under the Transaction.Diff property, then has
 * the text diff viewer compare the two bodies. Each side of the resulting split pane is a
 * scrolling text area, and the test reads which lines carry highlights.
 */
package com.xk72.charles.gui.transaction.diff.viewers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.Test;

class TextDiffViewerTest {
  static Transaction answer(String body) throws Exception {
    Transaction t = new Transaction();
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: text/plain; charset=utf-8"));
    t.setResponseBody(body.getBytes(StandardCharsets.UTF_8));
    return t;
  }

  /**
   * Maps each highlight to the zero-based line that holds its start offset; a line with two
   * highlights would appear twice.
   */
  static List<Integer> markedLines(java.awt.Component side) throws Exception {
    JTextArea area = (JTextArea) ((JScrollPane) side).getViewport().getView();
    List<Integer> lines = new ArrayList<>();
    for (Highlighter.Highlight h : area.getHighlighter().getHighlights()) {
      lines.add(area.getLineOfOffset(h.getStartOffset()));
    }
    return lines;
  }

  @Test
  void marksTheChangedLinesOfTwoBodies() throws Exception {
    Transaction base = answer("one\ntwo\nthree");
    base.setProperty("Transaction.Diff", answer("one\nTWO\nthree\nfour"));
    TextDiffViewer viewer = new TextDiffViewer();
    viewer.setTransaction(base, 2);
    JSplitPane split = (JSplitPane) viewer.getComponent();
    assertEquals(List.of(1), markedLines(split.getLeftComponent()));
    assertEquals(List.of(1, 3), markedLines(split.getRightComponent()));
  }
}
