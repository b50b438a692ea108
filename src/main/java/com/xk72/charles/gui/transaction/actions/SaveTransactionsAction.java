/*
 * Saves the decoded response bodies of the selected model nodes into a chosen directory, laid out
 * as host and path folders. actionPerformed first finds the nearest ancestor shared by all
 * selected nodes. collectTransactions then walks the selection depth-first for completed 2xx
 * transactions, and buildRelativePath turns each one into a path relative to that ancestor. A
 * planning pass settles name collisions, then a second pass writes the files under a progress
 * monitor. The plan lives in transactionFiles, which holds the write order, and
 * transactionFileMap, which maps each file to its transaction; both passes rely on the two staying
 * consistent.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.export.ExportFileChooser;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.MirrorTool;
import com.xk72.proxy.ProxyEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class SaveTransactionsAction extends AbstractAction {
  /**
   * May be null or empty, in which case actionPerformed does nothing.
   */
  private final ModelNode[] nodes;

  /**
   * These four values are the button indexes in the duplicate dialog's option array, not the
   * values stored in duplicateResolutionMode.
   */
  private static final int SAVE_LAST = 0;
  private static final int SAVE_FIRST = 1;
  private static final int SAVE_ALL = 2;
  private static final int CANCEL = 3;


  public SaveTransactionsAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  public SaveTransactionsAction(ModelNode[] nodes) {
    super("Save All...");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (nodes == null || nodes.length <= 0)
      return;

    // Climb from the first node's parent until every other node lies under it; if none does,
    // parent ends null and paths are built from the tree root.
    ModelNode parent = nodes[0].getParent();

    outer: while (parent != null) {
      for (int a = 1; a < nodes.length; a++) {
        // A node equal to parent counts as inside it.
        if (isDescendantOf(parent, nodes[a])) {
          // ok!
        } else {
          // outside!
          parent = parent.getParent();
          continue outer;
        }
      }
      // all are descendents
      break;
    }

    List<Transaction> transactions = new ArrayList<Transaction>();
    // Stops a transaction from being collected twice when one selected node also lies inside
    // another selected Path.
    Map<ModelNode,Boolean> seenNodes = new HashMap<ModelNode,Boolean>();

    for (ModelNode node : nodes) {
      collectTransactions(transactions, seenNodes, node);
    }

    try {
      JFileChooser chooser = ExportFileChooser.createChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      chooser.setDialogTitle("Select a directory to save into");
      chooser.setApproveButtonText("Select");
      // The event source must be a Component, since it parents every dialog in this action.
      int result = chooser.showOpenDialog((Component) e.getSource());

      if (result == JFileChooser.APPROVE_OPTION) {
        File dir = chooser.getSelectedFile();
        if (dir.isDirectory()) {

          List<File> transactionFiles = new ArrayList<File>();
          Map<File,Transaction> transactionFileMap = new HashMap<File,Transaction>();

          // 0 = not chosen yet, 1 = save last, 2 = save first, 3 = save all
          int duplicateResolutionMode = 0;

          for (Transaction transaction : transactions) {
            byte[] responseContent = transaction.getDecodedResponseBody();
            // Transactions with no decoded response body get no file.
            if (responseContent != null) {
              String relativePath = buildRelativePath(parent, transaction);

              File transactionFile = new File(dir, relativePath);
              // Collision: another transaction already claimed this path, or a null placeholder
              // was left there when an earlier holder moved to its query name.
              if (transactionFileMap.containsKey(transactionFile)) {
                // duplicate!
                Transaction existing = transactionFileMap.get(transactionFile);
                // The earlier holder moves to its query-suffixed name in the same list slot,
                // keeping write order. The plain path keeps a null placeholder, so later clashes
                // still see it as taken but free to claim. Example: /a?x=1 then /a?x=2 both map to
                // a; the first moves to a plus its query, the second takes a plus its own, and no
                // dialog appears.
                if (existing != null && existing.getQuery() != null) {
                  // transfer the file to another file - existing.qs
                  File existingFile = new File(dir, appendQuery(relativePath, existing));
                  transactionFiles.set(transactionFiles.indexOf(transactionFile), existingFile);
                  transactionFileMap.put(existingFile, existing);
                  transactionFileMap.put(transactionFile, null);
                }
                if (transaction.getQuery() != null) {
                  // write -this-.qs
                  transactionFile = new File(dir, appendQuery(relativePath, transaction));
                }

                // A null value means the key is absent or only a placeholder, so this transaction
                // takes it without asking.
                if (transactionFileMap.get(transactionFile) == null) {
                  // safe to write!
                  transactionFiles.add(transactionFile);
                  transactionFileMap.put(transactionFile, transaction);
                  continue;
                }

                // Asked once, then applied to every later collision in this save; Cancel or
                // closing the dialog ends the action before anything is written.
                if (duplicateResolutionMode == 0) {
                  // show dialog
                  int response = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(),
                    "Multiple responses for the same file exist." +
                      "\"" + transactionFile.getAbsolutePath() + "\" already exists.",
                    "Duplicate Responses",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[] {"Save Last", "Save First", "Save All", "Cancel"},
                    "Save Last"
                  );

                  if (response == SAVE_LAST) {
                    duplicateResolutionMode = 1;
                  } else if (response == SAVE_FIRST) {
                    duplicateResolutionMode = 2;
                  } else if (response == SAVE_ALL) {
                    duplicateResolutionMode = 3;
                  } else {
                    return;
                  }
                }

                switch (duplicateResolutionMode) {
                  case 3:
                    // Keeps both by numbering the name before its extension until an unclaimed key
                    // is found, e.g. index.html becomes index1.html, then index2.html.
                    String fileName = transactionFile.getName();
                    int lastDotAt = fileName.lastIndexOf('.');
                    String extension;
                    if (lastDotAt != -1) {
                      extension = fileName.substring(lastDotAt);
                      fileName = fileName.substring(0, lastDotAt);

                    } else {
                      // A name with no dot gets the number appended at its end.
                      extension = "";
                    }

                    int duplicateCount = 1;
                    while (transactionFileMap.containsKey(transactionFile)) {
                      transactionFile = new File(transactionFile.getParentFile(),
                        fileName + duplicateCount + extension
                      );
                      duplicateCount++;
                    }

                    transactionFiles.add(transactionFile);
                    transactionFileMap.put(transactionFile, transaction);

                    break;
                  case 2:
                    // always use the first choice!
                    break;
                  case 1:
                    // always use the most recent
                    transactionFileMap.put(transactionFile, transaction);
                    break;
                }
              } else {
                transactionFiles.add(transactionFile);
                transactionFileMap.put(transactionFile, transaction);
              }
            }
          }

          // Set by Replace All, so later existing files are overwritten without asking.
          boolean ignoreExisting = false;

          int savedFileCount = 0;
          int count = 0;
          // Progress runs from 0 to the planned file count; count advances before each file, so a
          // skipped file still moves the bar.
          ProgressMonitor progressMonitor = new ProgressMonitor((Component) e.getSource(), "Saving files...", "", 0, transactionFiles.size());
          try {
            mainLoop:
            for (Iterator i = transactionFiles.iterator(); i.hasNext();) {
              // Cancelling stops before the next file; files already written stay on disk.
              if (progressMonitor.isCanceled()) {
                break;
              }

              File transactionFile = (File) i.next();
              Transaction transaction = transactionFileMap.get(transactionFile);

              count++;
              progressMonitor.setProgress(count);
              progressMonitor.setNote(transaction.getFileName());

              if (!ignoreExisting && transactionFile.exists()) {
                int response = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(),
                  "A file named \"" + transactionFile.getAbsolutePath() + "\" already exists.",
                  "Replace Existing File",
                  JOptionPane.YES_NO_CANCEL_OPTION,
                  JOptionPane.WARNING_MESSAGE,
                  null,
                  new String[] {"Replace All", "Replace", "Skip", "Cancel"},
                  "Replace All"
                );

                // Replace All (0) also writes this file. Replace, or closing the dialog, falls
                // through and writes it too; Skip moves on and Cancel stops the loop.
                if (response == 0) {
                  ignoreExisting = true;
                } else if (response == 2) {
                  continue mainLoop;
                } else if (response == 3) {
                  break mainLoop;
                }
              }

              byte[] content = transaction.getDecodedResponseBody();
              // Creates the folder hierarchy from buildRelativePath as it is needed.
              transactionFile.getParentFile().mkdirs();
              // An IOException here ends the loop. Files written so far remain, and the error is
              // shown by the outer catch after the monitor closes.
              FileOutputStream stream = new FileOutputStream(transactionFile);
              try {
                stream.write(content);
                stream.flush();
              } finally {
                stream.close();
              }

              savedFileCount++;
            }
          } finally {
            progressMonitor.close();
          }

          // Zero also results when every file was skipped or the save was cancelled before the
          // first write.
          if (savedFileCount == 0) {
            ExtendedJOptionPane.showMessageDialog(
              (Component) e.getSource(),
              "No responses were found to save.",
              "Save All",
              JOptionPane.ERROR_MESSAGE
            );
          }

        } else {
          ExtendedJOptionPane.showMessageDialog(
            (Component) e.getSource(),
            "Invalid directory selected. Please select a directory to save into.",
            "Save All",
            JOptionPane.ERROR_MESSAGE
          );
        }
      }
    } catch (IOException e1) {
      ExtendedJOptionPane.showMessage(
        (Component) e.getSource(),
        e1,
        "Save All",
        JOptionPane.ERROR_MESSAGE
      );
    }
  }

  /**
   * Depth-first walk: a Path contributes its children recursively, a Transaction is kept only if
   * it is complete with a 2xx response status, and any other node type adds nothing. Integer
   * division maps 200–299 to 2, so 204 qualifies and 304 does not.
   */
  private static void collectTransactions(List<Transaction> transactions, Map<ModelNode,Boolean> seenNodes, ModelNode node) {
    if (seenNodes.containsKey(node))
      return;

    seenNodes.put(node, Boolean.TRUE);

    if (node instanceof Path) {
      Path path = (Path) node;

      List nodes = path.getChildren();
      for (Iterator i = nodes.iterator(); i.hasNext();) {
        ModelNode m = (ModelNode) i.next();
        collectTransactions(transactions, seenNodes, m);
      }

    } else {

      if (node instanceof Transaction) {
        Transaction transaction = (Transaction) node;
        if (transaction.getStatus() == ProxyEvent.STATUS_COMPLETE && (transaction.getResponseStatus() / 100) == 2) {
          transactions.add(transaction);
        }
      }
    }
  }

  /**
   * Prepends one segment per node while walking up from node to stopAt, so the result reads root
   * to leaf: host folder, path folders, then the file name. Host segments carry "_port" when the
   * port is not -1, and each folder segment ends with a slash. With stopAt null, the walk runs
   * until it passes the root.
   */
  private static String buildRelativePath(ModelNode stopAt, ModelNode node) {
    StringBuffer sb = new StringBuffer();

    while (node != stopAt) {
      if (node instanceof Transaction) {
        String name = SaveBodyAction.fileNameFor((Transaction) node);
        if (name.length() == 0) {
          name = "index.html";
        }

        // The 200-character cut comes before appendQuery, which can lengthen the name again.
        if (name.length() > 200) {
          name = name.substring(0, 200);
        }
        sb.insert(0, name);
      } else if (node instanceof Host) {
        Host host = (Host) node;
        sb.insert(0, MirrorTool.toSafeFileName(host.getHostName() + (host.getPort() != -1 ? "_" + host.getPort() : "") + "/", true));
      } else if (node instanceof Path) {
        sb.insert(0, MirrorTool.toSafeFileName(((Path)node).getPathName() + "/", true));
      }

      node = node.getParent();
    }

    return sb.toString();
  }

  /**
   * True when parent is node itself or one of its ancestors, and false once the walk passes the
   * root.
   */
  private static boolean isDescendantOf(ModelNode parent, ModelNode node) {
    while (node != parent && node != null) {
      node = node.getParent();
    }

    return node != null;
  }

  private static String appendQuery(String file, Transaction transaction) {
    // The query is prefixed with "?" and made file-safe before being appended, so the name carries
    // that transaction's query text.
    return file + MirrorTool.toSafeFileName("?" + transaction.getQuery(), false);
  }
}
