/*
 * Shows a transaction's parsed content in one scroll pane, parsing either on the caller's thread
 * or, as the constructor sets, in the background. In the async path setTransaction gives a
 * LoadTask and a ProgressDelayTask to two single-thread executors and stores the LoadTask as
 * pendingLoad under lock. Both tasks check themselves against pendingLoad before and after their
 * work, so any newer call retires them. Results and the progress spinner reach the pane through
 * invokeLater on the Swing event thread, and saved positions are put back after each result.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.StatefulTransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.io.EOFException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

abstract public class AbstractScrollPaneTransactionViewer extends BaseTransactionViewer implements StatefulTransactionViewer {

    private final static Logger log = Logger.getLogger(AbstractScrollPaneTransactionViewer.class.getName());

    private final JScrollPane scrollPane;
    /**
     * Keyed weakly by transaction, so a saved position is dropped once nothing else holds that
     * transaction.
     */
    private final Map<Transaction, Point> viewPositions = new WeakHashMap<>();
    /**
     * Created on the first save of a JTreeTable view and null until then; restore skips tree state
     * while it is null.
     */
    private TreeTableStateStore treeTableState;
    private final ValueFormatter sizeFormatter = new ValueFormatter();

    public AbstractScrollPaneTransactionViewer() {
        scrollPane = new JScrollPane();
        // Runs after the field initializers, so the false given at the declaration of asyncLoading
        // is overwritten and loading is asynchronous.
        asyncLoading = true;
    }

    /**
     * The newest scheduled LoadTask, or null once its result has been queued; read and written
     * only while holding lock.
     */
    Runnable pendingLoad;
    final Object lock = new Object();
    private boolean asyncLoading = false;
    /**
     * With no core threads and an unbounded queue, at most one thread runs, tasks run in submit
     * order, and an idle thread ends after 60 seconds.
     */
    private final ExecutorService loadExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    private final ExecutorService delayExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    @Override
    protected void finalize() throws Throwable {
        delayExecutor.shutdown();
        loadExecutor.shutdown();
        super.finalize();
    }

    private void setViewportContent(Component component) {
        scrollPane.setViewportView(component);
        // Each new view starts at the top left; restoreViewPosition applies any saved position
        // afterwards.
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
    }

    private void setRowHeader(Component component) {
        scrollPane.setRowHeaderView(component);
    }

    private void setColumnHeader(Component component) {
        scrollPane.setColumnHeaderView(component);
    }

    private void resetViewPosition() {
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
    }

    @Override
    public void clear() {
        scrollPane.setViewportView(null);
        scrollPane.setRowHeaderView(null);
    }

    @Override
    public void addMouseListener(MouseListener listener) {
        scrollPane.addMouseListener(listener);
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public final void setTransaction(Transaction transaction, int showIndex) {
        if (asyncLoading) {
            synchronized (lock) {
                // Replacing pendingLoad retires any earlier LoadTask and its progress task, since
                // both compare identity with this field.
                pendingLoad = scheduleLoad(transaction, showIndex);
            }
        } else {
            showResult(parseTransaction(transaction, showIndex));
        }
    }

    /**
     * A parse failure does not escape: any Exception becomes a message view through
     * createErrorResult.
     */
    ScrollPaneContent parseTransaction(Transaction transaction, int showIndex) {
        try {
            return parse(transaction, showIndex);
        } catch (Exception ex) {
            return createErrorResult(transaction, ex);
        }
    }

    private Runnable scheduleLoad(Transaction transaction, int showIndex) {
        LoadTask loadTask = new LoadTask(this, transaction, showIndex);
        ProgressDelayTask progressTask = new ProgressDelayTask(this, loadTask);
        loadExecutor.execute(loadTask);
        delayExecutor.execute(progressTask);
        // The LoadTask itself is returned so the caller stores it as pendingLoad; the progress
        // task is matched against this same object.
        return loadTask;
    }

    protected void showResult(ScrollPaneContent result) {
        // Cleared here so the next slow load can show the spinner again.
        showingProgress = false;
        if (result != null) {
            setViewportContent(result.getView());
            setRowHeader(result.getRowHeader());
            setColumnHeader(result.getColumnHeader());
        } else {
            clear();
        }
    }

    private boolean showingProgress = false;
    protected final void showProgress() {
        // Keeps a second spinner panel from replacing the first when showProgress runs again
        // before a result arrives.
        if (showingProgress) {
            return;
        }
        showingProgress = true;
        JPanel panel = new JPanel(new MigLayout("wrap,align center", "[]"));
        panel.setBackground(Color.WHITE);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        panel.add(progressBar);
        setViewportContent(panel);
        setRowHeader(null);
        setColumnHeader(null);
    }

    protected abstract ScrollPaneContent parse(Transaction transaction, int showIndex);

    /**
     * Tells a short download apart from a real parse error. Example: an EOFException with 4096 of
     * 10000 expected bytes gives "Please wait..." while the request is being sent or the response
     * received. In any other state it points to the recording limits. All other failures are
     * logged as a warning and shown as the exception text.
     */
    protected ScrollPaneContent createErrorResult(Transaction transaction, Throwable th) {
        long expected = 0;
        if (transaction.getResponseHeader() != null) {
            expected = transaction.getResponseHeader().getLongField("Content-Length");
        }
        long actual = transaction.getResponseSize();

        if ((th instanceof EOFException) && actual < expected) {
            if (transaction.getStatus() == ProxyEvent.STATUS_SENDING_REQUEST || transaction.getStatus() == ProxyEvent.STATUS_RECEIVING_RESPONSE) {
                return messageResult("Please wait... Downloaded " + sizeFormatter.formatBytes(actual) + " of " + sizeFormatter.formatBytes(expected) + ".");
            } else {
                return messageResult("Data is incomplete (" + sizeFormatter.formatBytes(actual) + " of " + sizeFormatter.formatBytes(expected) + "). Please check the recording limits in the Recording Settings.");
            }
        } else {
            log.log(Level.WARNING, th.toString(), th);
            return messageResult("Failed to parse data (" + th + ")");
        }
    }

    protected static ScrollPaneContent messageResult(String message) {
        return new ScrollPaneContent(new JLabel(message));
    }

    @Override
    public final void restoreViewPosition(Transaction transaction) {
        Point viewPosition = viewPositions.get(transaction);
        // With nothing saved for this transaction, the pane stays where showResult left it, at the
        // origin.
        if (viewPosition != null && scrollPane.getViewport() != null) {
            scrollPane.getViewport().setViewPosition(viewPosition);

            Component c = scrollPane.getViewport().getView();
            // Tree state is restored only when the current view is a tree table and some state was
            // saved earlier.
            if (c != null && c instanceof JTreeTable && treeTableState != null) {
                treeTableState.restoreState(transaction, (JTreeTable) c);
            }
        }
    }

    @Override
    public final void saveViewPosition(Transaction transaction) {
        if (scrollPane.getViewport() != null) {
            Point viewPosition = scrollPane.getViewport().getViewPosition();
            viewPositions.put(transaction, viewPosition);

            Component c = scrollPane.getViewport().getView();
            if (c != null && c instanceof JTreeTable) {
                if (treeTableState == null) {
                    treeTableState = new TreeTableStateStore();
                }
                treeTableState.saveState(transaction, (JTreeTable) c);
            }
        }
    }
}
