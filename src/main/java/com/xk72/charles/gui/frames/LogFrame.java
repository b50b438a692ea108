/*
 * Collects timestamped log lines in a read-only text area inside a savable panel. Lines arrive
 * through println, either directly or, after attachToStdOutAndErr, as text that the replacement
 * System.out and System.err streams pass to LogOutputHandler. Closing only hides the panel, so its
 * text survives. Whenever switchActions runs, the shared "clear" action is pointed at this log.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.ActionRegistry;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.TextAreaStyler;
import com.xk72.charles.lib.CallbackOutputStream;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends SavableJPanel {
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    final JTextArea logPane = new JTextArea();

    public LogFrame(String title) {
        super(title);

        logPane.setEditable(false);
        TextAreaStyler.apply(logPane);

        add(new JScrollPane(logPane), BorderLayout.CENTER);

        setCloseAction(new AbstractAction("Close " + title) {
            public void actionPerformed(ActionEvent actionEvent) {
                setVisible(false);
            }

        });
    }

    public void println(String s) {
        // Locking logPane makes concurrent callers, such as the two redirected streams, format and
        // append one line at a time, since they share the SimpleDateFormat.
        synchronized (logPane) {
            logPane.append(sdf.format(new Date()) + "\t" + s + "\n");
        }
    }

    public void attachToStdOutAndErr() {
        // Each new stream wraps the stream it replaces and gets its own handler. Calling this
        // twice wraps the earlier wrappers.
        System.setOut(new PrintStream(
                new CallbackOutputStream(System.out, new LogOutputHandler())));
        System.setErr(new PrintStream(
                new CallbackOutputStream(System.err, new LogOutputHandler())));
    }

    protected boolean saveToFile(File fileName) {
        // Saving the log is not supported
        return false;
    }

    public void switchActions(ActionRegistry actionRegistry) {
        super.switchActions(actionRegistry);

        actionRegistry.getAction("clear").setTarget(new AbstractAction("Clear " + getTitle()) {
            public void actionPerformed(ActionEvent actionEvent) {
                logPane.setText("");
            }

        });
    }

    private class LogOutputHandler implements CallbackOutputStream.Callback {
        public void append(String text) {
            LogFrame.this.println(text);
        }

    }


}
