package com.xk72.charles.gui;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The notice an unregistered copy shows before a view: it stays for a few seconds, closes, and then
 * the view goes ahead.
 */
public final class SplashWindow extends JWindow {
    /**
     * In milliseconds: 5 seconds.
     */
    static final int DELAY = 5000;

    private SplashWindow(Window parent) {
        super(parent);
        JLabel label = new JLabel("<html><b>This copy of the program is unregistered.</b><br>The view will show in a few seconds.</html>");
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        progress.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(progress, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the notice over the parent and runs the task on the event thread once it has closed.
     */
    public static void show(Window parent, Runnable task) {
        // Queued on the event thread, so show may be called from any thread, and it returns before
        // the notice appears.
        SwingUtilities.invokeLater(() -> {
            SplashWindow splash = new SplashWindow(parent);
            splash.setVisible(true);
            // The Swing timer fires on the event thread, so the task runs there after the notice
            // is disposed.
            Timer timer = new Timer(DELAY, e -> {
                splash.dispose();
                task.run();
            });
            // Fires once, so the task runs once.
            timer.setRepeats(false);
            timer.start();
        });
    }
}
