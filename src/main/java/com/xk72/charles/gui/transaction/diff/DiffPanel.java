/*
 * Shows two texts in a horizontal split of two scroll panes and paints a full-line background over
 * the lines each diff delta covers. showDiff sets both texts first and then walks the deltas,
 * because line offsets exist only once the text is in place. It marks each delta's source range on
 * the left and its target range on the right. clear removes the highlights and empties both sides.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.ScrollPaneContent;

import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.DeltaType;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Two texts side by side, the lines of each change marked: changed lines yellow, lines only on the
 * left red, lines only on the right green.
 */
public class DiffPanel {
  /**
   * A CHANGE delta uses this colour on both sides; any other delta gets DELETED on the left and
   * INSERTED on the right.
   */
  private static final Highlighter.HighlightPainter CHANGED = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 240, 150));
  private static final Highlighter.HighlightPainter DELETED = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 190, 190));
  private static final Highlighter.HighlightPainter INSERTED = new DefaultHighlighter.DefaultHighlightPainter(new Color(190, 255, 190));

  private final JTextArea base = createTextArea();
  private final JTextArea diff = createTextArea();
  private final JSplitPane splitPane;

  public DiffPanel() {
    JScrollPane left = new JScrollPane(base);
    JScrollPane right = new JScrollPane(diff);
    ScrollPaneContent.synchronize(left, right);
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
    // A resize weight of 0.5 shares extra width evenly, so both sides keep equal widths when the
    // panel is resized.
    splitPane.setResizeWeight(0.5);
  }

  private static JTextArea createTextArea() {
    JTextArea area = new JTextArea();
    area.setEditable(false);
    // Keeps the area's default font size but switches to monospaced, so that characters line up in
    // columns on both sides.
    area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
    return area;
  }

  public JComponent getComponent() {
    return splitPane;
  }

  /**
   * Shows both texts and marks each change's lines on either side.
   */
  public void showDiff(String[] baseLines, String[] diffLines, List<AbstractDelta<String>> changes) {
    base.setText(String.join("\n", baseLines));
    diff.setText(String.join("\n", diffLines));
    for (AbstractDelta<String> change : changes) {
      // In java-diff-utils a DELETE delta has an empty target chunk and an INSERT delta an empty
      // source chunk, so mark paints nothing on the empty side and only the other side is
      // coloured.
      boolean changed = change.getType() == DeltaType.CHANGE;
      mark(base, change.getSource().getPosition(), change.getSource().size(), changed ? CHANGED : DELETED);
      mark(diff, change.getTarget().getPosition(), change.getTarget().size(), changed ? CHANGED : INSERTED);
    }
    // Moves both carets to offset 0 so each view starts at the top of its new text.
    base.setCaretPosition(0);
    diff.setCaretPosition(0);
  }

  /**
   * Paints lines line through line+count-1, so a count of 0 paints nothing. Each highlight runs
   * from the line's start offset to its end offset, which for every line but the last includes the
   * trailing newline.
   */
  private static void mark(JTextArea area, int line, int count, Highlighter.HighlightPainter painter) {
    try {
      for (int i = line; i < line + count; i++) {
        area.getHighlighter().addHighlight(area.getLineStartOffset(i), area.getLineEndOffset(i), painter);
      }
    } catch (BadLocationException e) {
      // the lines are those just set
    }
  }

  public void clear() {
    base.getHighlighter().removeAllHighlights();
    diff.getHighlighter().removeAllHighlights();
    base.setText("");
    diff.setText("");
  }
}
