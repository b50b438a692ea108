/*
 * Lets the user save a session to a file in one of five formats. The action shows a save chooser
 * with one filter per format, works out the destination file and its format, and asks before
 * replacing an existing file. It then builds the matching Exporter. Cancelling the chooser,
 * returning no file, a finished export or a failed export all end the action. A missing export
 * type or a declined replace brings the chooser back.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.ExportFileChooser;
import com.xk72.charles.export.Exporter;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.TraceExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.export.XmlSummaryExporter;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.lib.DomainListFormat;
import com.xk72.charles.model.Session;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ExportSessionAction extends AbstractAction{
   private static final Logger logger = Logger.getLogger(ExportSessionAction.class.getName());
   private final Session session;

   public ExportSessionAction(Session session) {
      super("Export...");
      this.session = session;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Each filter is matched later by identity, not by extension. This is how the two "xml"
      // filters stay apart.
      ExtensionFileFilter csvFilter = new ExtensionFileFilter("csv", "Comma Separated File");
      ExtensionFileFilter traceFilter = new ExtensionFileFilter("trace", "HTTP Trace File");
      ExtensionFileFilter xmlSummaryFilter = new ExtensionFileFilter("xml", "XML Summary File");
      ExtensionFileFilter xmlSessionFilter = new ExtensionFileFilter("xml", "XML Session File");
      ExtensionFileFilter harFilter = new ExtensionFileFilter("har", "HTTP Archive");
      JFileChooser chooser = ExportFileChooser.createChooser();
      chooser.addChoosableFileFilter(csvFilter);
      chooser.addChoosableFileFilter(traceFilter);
      chooser.addChoosableFileFilter(xmlSummaryFilter);
      chooser.addChoosableFileFilter(xmlSessionFilter);
      chooser.addChoosableFileFilter(harFilter);

      // The loop repeats only through the continue statements below. Every other path breaks out
      // of it.
      while(chooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
         File destFile = chooser.getSelectedFile();
         if(destFile != null) {
            FileFilter filter = chooser.getFileFilter();
            // Looks for the last dot in the name; a name with no dot gets the chosen filter's
            // first extension added.
            int index = destFile.getName().lastIndexOf('.');
            if(index == -1) {
               if(!(filter instanceof ExtensionFileFilter)) {
                  // A name with no extension and no chosen type gives no way to pick a format, so
                  // the user is asked to choose one.
                  ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Please choose an export type and try again.", "Export Failed", JOptionPane.ERROR_MESSAGE);
                  continue;
               }

               destFile = new File(destFile.getParentFile(), destFile.getName() + "." + ((ExtensionFileFilter)filter).getFirstExtension());
            } else if(!(filter instanceof ExtensionFileFilter)) {
               // no type chosen: pick the filter matching the typed extension
               String extension = destFile.getName().substring(index + 1);
               // Filters are tried in the order they were added. For example, "report.xml" matches
               // the XML Summary filter before the XML Session one. An extension that matches no
               // filter leaves the filter unknown, and the export below fails with an error.
               for(FileFilter f : chooser.getChoosableFileFilters()) {
                  if(f instanceof ExtensionFileFilter && extension.equals(((ExtensionFileFilter)f).getFirstExtension())) {
                     filter = f;
                     break;
                  }
               }
            }

            // Declining to replace, by Cancel or by closing the question, brings the chooser back
            // rather than ending the action.
            if(destFile.exists()) {
               int confirmed = ExtendedJOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "A file named \"" + destFile.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace", "Cancel"}, "Replace");
               if(confirmed != 0) {
                  continue;
               }
            }

            try {
               Exporter exporter;
               if(filter == csvFilter) {
                  exporter = new CsvExporter();
               } else if(filter == traceFilter) {
                  exporter = new TraceExporter();
               } else if(filter == xmlSummaryFilter) {
                  exporter = new XmlSummaryExporter();
               } else if(filter == xmlSessionFilter) {
                  exporter = new XmlSessionExporter();
               } else {
                  // This is reached when the filter is none of the five, such as an all-files
                  // filter. The resulting IOException is reported like any other export failure.
                  if(filter != harFilter) {
                     throw new IOException("Unknown export type: " + filter);
                  }

                  exporter = new HarExporter();
               }

               exporter.export(this.session, destFile);
               // A successful export ends the loop, so the chooser is not shown again.
               break;
            } catch (IOException e) {
               // The failure is logged and shown to the user. It then ends the action rather than
               // reopening the chooser.
               logger.log(Level.WARNING, event.toString(), e);
               ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), DomainListFormat.describe(e), "Export Failed", JOptionPane.ERROR_MESSAGE);
               break;
            }
         } else {
            // With no selected file there is nothing to save, so the action stops.
            break;
         }
      }

   }
}
