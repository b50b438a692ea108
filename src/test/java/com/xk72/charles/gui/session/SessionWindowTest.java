/*
 * Runs the main window and session views end to end. Three of the tests build a CharlesFrame on
 * the event thread, feed it transactions from the test thread and wait with settle for the views
 * to catch up. They then read the tree and sequence models or drive menus and dialogs. Modal
 * dialogs are opened with invokeLater and found by polling with showing, because invokeAndWait
 * would block until they close. Menus are chosen by index and their items by a text prefix.
 */
package com.xk72.charles.gui.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.Components;
import com.xk72.charles.gui.lib.FileChooserHelper;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.HostNameComparator;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionWindowTest {

  @Test
  void windowedStartShowsRecordedTrafficFiltersClearsAndTogglesRecording() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    CharlesContext ctx = CharlesContext.testInstance();
    // Turned off so that the Clear item below acts without asking first.
    ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToClearSession(false);
    CharlesFrame[] main = new CharlesFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      main[0] = new CharlesFrame(ctx);
      main[0].start();
    });
    // After start, the selected frame is a session frame bound to the proxy's recording session.
    SessionFrame frame = (SessionFrame) main[0].getSelectedFrame();
    Session session = ctx.getProxyManager().getRecordingSession();
    assertSame(frame.getSession(), session);

    // Transactions are added off the event thread; settle lets the tree and table updates queued
    // there finish before the models are read.
    session.addTransaction(transaction("GET", "www.example.com", "/docs/index.html", "200 OK", "<html></html>"));
    session.addTransaction(transaction("POST", "api.example.org", "/v1/items", "201 Created", "{}"));
    settle();

    // Tab 0 of the navigation tabs holds the structure tree: hosts, then path segments, then each
    // transaction's full URL.
    TreeModel structure = ((JTree) ((JScrollPane) frame.navTabs.getComponentAt(0)).getViewport().getView()).getModel();
    Object root = structure.getRoot();
    assertEquals(2, structure.getChildCount(root));
    Object host = structure.getChild(root, 0);
    assertEquals("http://www.example.com", host.toString());
    Object path = structure.getChild(host, 0);
    assertEquals("docs", path.toString());
    assertEquals("http://www.example.com/docs/index.html", structure.getChild(path, 0).toString());

    JTable sequence = (JTable) frame.sequenceNav.getComponent();
    assertEquals(2, sequence.getRowCount());
    // Values are read through the model by column name, so sorting or reordered columns do not
    // change what is compared; STATUS_COMPLETE shows as Complete.
    assertEquals(List.of("GET", "www.example.com", "/docs/index.html", "Complete"), row(sequence, 0, "Mthd", "Host", "Path", "Status"));
    assertEquals("201", value(sequence, 1, "RC"));
    assertEquals(false, value(sequence, 1, "Size") == null);

    // The first text field in the frame is the filter, and its mixed-case text is expected to
    // still match api.example.org.
    SwingUtilities.invokeAndWait(() -> Components.find(frame, JTextField.class, f -> true).setText("API.example"));
    settle();
    assertEquals(1, sequence.getRowCount());
    assertEquals("POST", value(sequence, 0, "Mthd"));

    // Menu 1's Clear item empties both the sequence table and the structure tree.
    SwingUtilities.invokeAndWait(() -> item(main[0].getJMenuBar().getMenu(1), "Clear").doClick());
    settle();
    assertEquals(0, sequence.getRowCount());
    assertEquals(0, structure.getChildCount(root));
    JMenuItem recording = main[0].getJMenuBar().getMenu(3).getItem(0);
    // Menu 3's first item toggles recording: switching it off leaves no recording session, and
    // switching it on again brings back the same session.
    SwingUtilities.invokeAndWait(recording::doClick);
    assertEquals(null, ctx.getProxyManager().getRecordingSession());
    SwingUtilities.invokeAndWait(recording::doClick);
    assertSame(session, ctx.getProxyManager().getRecordingSession());

    SwingUtilities.invokeAndWait(() -> item(main[0].getJMenuBar().getMenu(5), "Active Connections").doClick());
    assertEquals("Active Connections", ((com.xk72.charles.gui.lib.SavableJPanel) main[0].getSelectedFrame()).getTitle());
    SwingUtilities.invokeAndWait(() -> main[0].dispose());
  }

  @Test
  void aCloseCancelledAtTheSavePromptKeepsRecordingAndAClosedWindowFollowsNoSettings() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    CharlesContext ctx = CharlesContext.testInstance();
    UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
    // Asking to save on close makes the Close item raise the question that answer replies to
    // below.
    ui.setPromptToSaveSessions(true);
    CharlesFrame[] main = new CharlesFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      main[0] = new CharlesFrame(ctx);
      main[0].start();
    });
    SessionFrame frame = (SessionFrame) main[0].getSelectedFrame();
    Session session = frame.getSession();
    // Set on the event thread so that closing the frame has a recording to stop.
    SwingUtilities.invokeAndWait(() -> ctx.getProxyManager().setRecordingSession(session));
    session.addTransaction(transaction("GET", "www.example.com", "/", "200 OK", "<html></html>"));
    settle();

    JMenuItem close = item(main[0].getJMenuBar().getMenu(0), "Close");
    // Answering Cancel keeps both the recording and the open frame.
    answer(close, "Cancel");
    assertSame(session, ctx.getProxyManager().getRecordingSession());
    assertEquals(List.of(frame), List.of(main[0].getOpenFrames()));
    // Answering No closes without saving, which also stops recording and leaves no frames open.
    answer(close, "No");
    assertEquals(null, ctx.getProxyManager().getRecordingSession());
    assertEquals(0, main[0].getOpenFrames().length);
    int orientation = frame.getOrientation();
    int structureLayout = ui.getSessionNavStructureLayout();
    int sequenceLayout = ui.getSessionNavSequenceLayout();
    SwingUtilities.invokeAndWait(() -> {
      // For an int, 1 - orientation always differs from orientation, so this is a real change that
      // the closed frame must ignore.
      ui.setSessionNavStructureLayout(1 - orientation);
      ui.setSessionNavSequenceLayout(1 - orientation);
    });
    assertEquals(orientation, frame.getOrientation());
    SwingUtilities.invokeAndWait(() -> {
      ui.setSessionNavStructureLayout(structureLayout);
      ui.setSessionNavSequenceLayout(sequenceLayout);
      main[0].dispose();
    });
  }

  @Test
  void closingTheReplaceQuestionOfExportKeepsTheFile(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    CharlesContext ctx = CharlesContext.testInstance();
    CharlesFrame[] main = new CharlesFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      main[0] = new CharlesFrame(ctx);
      main[0].addFrame(new SessionFrame(new Session(), "Export"));
    });
    File file = dir.resolve("kept.har").toFile();
    Files.writeString(file.toPath(), "kept");
    // invokeLater because Export shows a modal file chooser, and invokeAndWait would not return
    // until it closed.
    SwingUtilities.invokeLater(item(main[0].getJMenuBar().getMenu(0), "Export")::doClick);
    JFileChooser chooser = showing(() -> FileChooserHelper.getCurrentFileChooser());
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    JDialog question = showing(SessionWindowTest::question);
    // Closes the replace question through a window-closing event rather than a button, which is
    // the case under test.
    SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
    // The chooser is expected to come back after the question; cancelling it ends the export
    // without writing the file.
    SwingUtilities.invokeAndWait(showing(() -> FileChooserHelper.getCurrentFileChooser())::cancelSelection);
    settle();
    assertEquals("kept", Files.readString(file.toPath()));
    SwingUtilities.invokeAndWait(() -> {
      item(main[0].getJMenuBar().getMenu(0), "Close").doClick();
      main[0].dispose();
    });
  }

  @Test
  void sortByNameUndoneKeepsTheUnfocusedHostsUnderOtherHosts() throws Exception {
    // No window is needed here: the tree builder is driven directly with a session and a focus
    // manager.
    Session session = new Session();
    FocusManager focus = new FocusManager();
    SessionStructureTreeBuilder builder = new SessionStructureTreeBuilder(session, focus);
    TreeModel structure = builder.getTreeModel();
    session.addTransaction(transaction("GET", "www.example.com", "/", "200 OK", "<html></html>"));
    session.addTransaction(transaction("GET", "api.example.org", "/", "200 OK", "{}"));
    settle();
    LocationPatternConfiguration hosts = new LocationPatternConfiguration();
    hosts.add(new DefaultLocationMatch(new Location("api.example.org")));
    // Focusing api.example.org is expected to group every other host under Other Hosts.
    SwingUtilities.invokeAndWait(() -> focus.setHosts(hosts));
    builder.setChildComparator(session, HostNameComparator.INSTANCE);
    builder.setChildComparator(session, null);
    settle();
    Object root = structure.getRoot();
    assertEquals(List.of("http://api.example.org", "Other Hosts"), children(structure, root));
    assertEquals(List.of("http://www.example.com"), children(structure, structure.getChild(root, 1)));
  }

  private static List<String> children(TreeModel model, Object node) {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < model.getChildCount(node); i++) {
      names.add(model.getChild(node, i).toString());
    }
    return names;
  }

  /** Clicks the item, which asks a question, and answers it with the button. */
  private static void answer(JMenuItem item, String button) throws Exception {
    // invokeLater because the item opens a modal question, which would block invokeAndWait.
    SwingUtilities.invokeLater(item::doClick);
    JDialog question = showing(SessionWindowTest::question);
    SwingUtilities.invokeAndWait(() -> Components.find(question, JButton.class, b -> button.equals(b.getText())).doClick());
    settle();
  }

  /** The question shown, a dialog holding an option pane; null when there is none. */
  private static JDialog question() {
    for (Window window : Window.getWindows()) {
      // A dialog counts as the question only if it is showing and holds a JOptionPane.
      if (window instanceof JDialog && window.isShowing() && Components.find(window, JOptionPane.class, p -> true) != null) {
        return (JDialog) window;
      }
    }
    return null;
  }

  /** Waits until what is found is shown, for ten seconds at most. */
  private static <T extends Component> T showing(Supplier<T> find) throws Exception {
    // Calls find again on each check and on return, so the component returned is the one found
    // last. After 200 sleeps of 50 ms the loop gives up with a failed assertion.
    for (int i = 0; find.get() == null || !find.get().isShowing(); i++) {
      assertTrue(i < 200, "nothing shown");
      Thread.sleep(50);
    }
    return find.get();
  }

  private static Transaction transaction(String method, String host, String path, String status, String body) throws Exception {
    Transaction t = new Transaction();
    t.setMethod(method);
    t.setProtocol("http");
    t.setHost(host);
    t.setPort(-1);
    t.setPath(path);
    // Headers use CRLF and end with a blank line, as on the wire; the request line repeats the
    // method and path, and a Host header names the host.
    t.setRequestHeader(HttpFields.parse(method + " " + path + " HTTP/1.1\r\nHost: " + host + "\r\n\r\n"));
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 " + status + "\r\nContent-Type: text/html\r\n\r\n"));
    t.setResponseBody(body.getBytes());
    t.setStatus(ProxyEvent.STATUS_COMPLETE);
    return t;
  }

  /**
   * Each of five rounds sleeps 100 ms, then runs an empty invokeAndWait, which returns only after
   * every event queued before it has run. Each call takes at least half a second.
   */
  private static void settle() throws Exception {
    for (int i = 0; i < 5; i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> { });
    }
  }

  private static Object value(JTable table, int row, String column) {
    // Maps the view row to its model row and the column title to its model index.
    return table.getModel().getValueAt(table.convertRowIndexToModel(row), table.getColumn(column).getModelIndex());
  }

  private static List<Object> row(JTable table, int row, String... columns) {
    List<Object> values = new ArrayList<Object>();
    for (String column : columns) {
      values.add(value(table, row, column));
    }
    return values;
  }

  private static JMenuItem item(javax.swing.JMenu menu, String prefix) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      // getItem returns null for separators, hence the check. The first item whose text starts
      // with prefix wins, and null is returned when none does.
      if (menu.getItem(i) != null && menu.getItem(i).getText().startsWith(prefix)) {
        return menu.getItem(i);
      }
    }
    return null;
  }
}
