/*
 * Builds the find form: a text field, two match options, four places to look, all ticked at first,
 * and a choice of scope. The fields are package-private, open to the listeners in this package;
 * Find, Cancel, Enter and Escape drive the dialog through separate listener objects.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.Container;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * Asks for the text to find in the current session, how it matches, where to look and in which
 * scope; Find shows the results.
 */
public class FindDialog extends JDialog {
   /**
    * Thirty columns sets the field's preferred width, which the growing layout column can widen.
    */
   final JTextField input = new JTextField(30);
   final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
   final JCheckBox wholeWords = new JCheckBox("Whole words only");
   final JCheckBox whereRequestHeader = new JCheckBox("Request header", true);
   final JCheckBox whereRequestBody = new JCheckBox("Request body", true);
   final JCheckBox whereResponseHeader = new JCheckBox("Response header", true);
   final JCheckBox whereResponseBody = new JCheckBox("Response body", true);
   /**
    * The whole session is chosen at first; the button group below makes the two choices exclusive.
    */
   final JRadioButton scopeSession = new JRadioButton("Whole session", true);
   final JRadioButton scopeSelected = new JRadioButton("Selected node");

   public FindDialog(CharlesFrame frame) {
      super(frame, "Find");
      ButtonGroup scope = new ButtonGroup();
      scope.add(scopeSession);
      scope.add(scopeSelected);
      JButton find = new JButton("Find");
      find.addActionListener(new FindDialogSearchListener(this, frame));
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(new FindDialogCloseListener(this));
      Container contentPane = getContentPane();
      // Two columns, labels first and controls second, with the second growing to fill; "wrap 2"
      // starts a new row after every two cells.
      contentPane.setLayout(new MigLayout("wrap 2", "[][grow,fill]"));
      contentPane.add(new JLabel("Text to find:"));
      contentPane.add(input);
      // "skip" leaves the label cell empty, so the option lines up under the field above it.
      contentPane.add(caseSensitive, "skip");
      contentPane.add(wholeWords, "skip");
      contentPane.add(new JLabel("Look in:"));
      contentPane.add(whereRequestHeader);
      contentPane.add(whereRequestBody, "skip");
      contentPane.add(whereResponseHeader, "skip");
      contentPane.add(whereResponseBody, "skip");
      contentPane.add(new JLabel("Search:"));
      contentPane.add(scopeSession);
      contentPane.add(scopeSelected, "skip");
      // The buttons span the last row, sharing it through "split 2"; the tags let MigLayout order
      // OK and Cancel by the platform's convention.
      contentPane.add(cancel, "span, split 2, right, tag cancel");
      contentPane.add(find, "tag ok");
      getRootPane().setDefaultButton(find);
      // Escape is bound for the whole focused window, not only the focused field, and runs the
      // "close" action.
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "close");
      getRootPane().getActionMap().put("close", new FindDialog$1(this));
      // Packing after every component is added sizes the dialog to fit them, and centring then
      // uses that size.
      pack();
      setLocationRelativeTo(frame);
   }
}
