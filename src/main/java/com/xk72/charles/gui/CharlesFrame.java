/*
 * Builds the main window, its menu bar and a JTabbedPane of panels; the selected tab drives the
 * shared UiStyler actions. On each selection change the actions are reset, the new view switches
 * them to itself, and "selectedFrame" is fired. Panels come in through addFrame, which wires their
 * title, closed and hidden events, and they leave through removeFrame. The frame built last is
 * kept statically for getFrame. The user-interface settings are applied at construction and again
 * on each change. start shows the window and may open a first session.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.frames.ActiveConnectionsFrame;
import com.xk72.charles.gui.frames.LogFrame;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.SwitchableView;
import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.menus.ToolsMenu;
import com.xk72.charles.gui.menus.WindowMenu;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;
import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.ClientSSLCertificatesSettingsPanel;
import com.xk72.charles.gui.settings.ExternalProxySettingsPanel;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.RemoteControlSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.proxy.ProxyListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * The main window: the menus, and the open sessions and other windows as tabs. The selected tab is
 * the selected frame; the shared menu actions of the UiStyler follow it.
 */
public class CharlesFrame extends JFrame {
  /**
   * Set in the constructor, so getFrame returns the frame built last; null before any is built.
   */
  private static CharlesFrame instance;
  private final CharlesContext context;
  private final UiStyler actions;
  private final JTabbedPane frames = new JTabbedPane();
  private final LogFrame logFrame = new LogFrame("Log");
  private SwitchableView selectedFrame;
  /**
   * Counts the sessions made by New Session, which are named Session 1, Session 2 and so on;
   * closing a session does not lower it.
   */
  private int sessionCount;
  /**
   * Non-null only while the Active Connections window is open; activeConnectionsFilter is the
   * filter registered for that window.
   */
  private ActiveConnectionsFrame activeConnections;
  private CharlesToolFilter activeConnectionsFilter;
  private final JLabel memoryUsage = new JLabel("", SwingConstants.RIGHT);
  private final ValueFormatter formatter = new ValueFormatter();
  /** Keeps the memory usage current while it is shown. */
  private final Timer memoryTimer = new Timer(1000, e -> showMemoryUsage());

  public final Action newSessionAction = new AbstractAction("New Session") {
    public void actionPerformed(ActionEvent e) {
      // The pre-increment makes the first session "Session 1".
      SessionFrame frame = new SessionFrame(new Session(), "Session " + (++sessionCount));
      addFrame(frame);
      // The new session starts recording only when no session is recording, so a recording already
      // running is kept.
      if (context.getProxyManager().getRecordingSession() == null) {
        context.getProxyManager().setRecordingSession(frame.getSession());
      }
    }
  };

  /**
   * The label is chosen once from os.name: Quit on Mac, Exit elsewhere.
   */
  public final Action quitAction = new AbstractAction(System.getProperty("os.name", "").startsWith("Mac") ? "Quit" : "Exit") {
    public void actionPerformed(ActionEvent e) {
      context.exit(0, true);
    }
  };

  /**
   * Recording Settings shows every panel that RecordingSettingsPanel gives; each of the others
   * shows one panel. The suppliers run inside actionPerformed, so new panels are made each time a
   * dialog opens.
   */
  public final Action recordingSettingsAction = settingsAction("Recording Settings...", () -> new RecordingSettingsPanel().getPanels());
  public final Action proxySettingsAction = settingsAction("Proxy Settings...", () -> new SettingsPanel[] {new ProxySettingsPanel()});
  public final Action accessControlSettingsAction = settingsAction("Access Control Settings...", () -> new SettingsPanel[] {new ACLSettingsPanel()});
  public final Action externalProxySettingsAction = settingsAction("External Proxy Settings...", () -> new SettingsPanel[] {new ExternalProxySettingsPanel()});
  public final Action remoteControlSettingsAction = settingsAction("Remote Control Settings...", () -> new SettingsPanel[] {new RemoteControlSettingsPanel()});
  public final Action clientSSLCertificatesAction = settingsAction("Client SSL Certificates...", () -> new SettingsPanel[] {new ClientSSLCertificatesSettingsPanel()});

  public CharlesFrame(CharlesContext context) {
    super("Web Debugging Proxy");
    this.context = context;
    instance = this;
    this.actions = new UiStyler(this);
    // The close box does nothing by itself and goes through quitAction, so closing the window and
    // choosing Quit or Exit take the same path.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        quitAction.actionPerformed(null);
      }
    });
    getContentPane().add(frames, BorderLayout.CENTER);
    memoryUsage.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    getContentPane().add(memoryUsage, BorderLayout.SOUTH);
    UserInterfaceConfiguration ui = context.getConfiguration().getUserInterfaceConfiguration();
    // One listener serves both properties and reapplies every window setting each time.
    PropertyChangeListener windowSettings = e -> applyWindowSettings(ui);
    ui.addPropertyChangeListener("alwaysOnTop", windowSettings);
    ui.addPropertyChangeListener("showMemoryUsage", windowSettings);
    // Applied once now, so the window matches the configuration before any change event arrives.
    applyWindowSettings(ui);
    // Each selected tab is cast to SwitchableView; the selection is null when the last tab is
    // removed.
    frames.addChangeListener(e -> setSelectedFrame((SwitchableView) frames.getSelectedComponent()));
    // When the recording session changes, every session tab refreshes its name, covering the
    // session that stopped recording and the one that started.
    context.getProxyManager().addPropertyChangeListener("recordingSession", e -> {
      for (int i = 0; i < frames.getTabCount(); i++) {
        if (frames.getComponentAt(i) instanceof SessionFrame) {
          ((SessionFrame) frames.getComponentAt(i)).updateName();
        }
      }
    });
    logFrame.attachToStdOutAndErr();
    setJMenuBar(createMenuBar());
    actions.reset();
    setSize(1000, 700);
    setLocationRelativeTo(null);
  }

  /**
   * Stays above other windows, and shows the memory in use, as the User Interface settings say.
   */
  private void applyWindowSettings(UserInterfaceConfiguration ui) {
    setAlwaysOnTop(ui.isAlwaysOnTop());
    memoryUsage.setVisible(ui.isShowMemoryUsage());
    if (ui.isShowMemoryUsage()) {
      showMemoryUsage();
      memoryTimer.start();
    } else {
      memoryTimer.stop();
    }
  }

  private void showMemoryUsage() {
    Runtime runtime = Runtime.getRuntime();
    // Used memory is total minus free. For example, 512 MB total with 200 MB free shows 312 MB
    // used of 512 MB, as formatBytes formats them.
    memoryUsage.setText("Memory: " + formatter.formatBytes(runtime.totalMemory() - runtime.freeMemory()) + " used of " + formatter.formatBytes(runtime.totalMemory()));
  }

  /**
   * The main window; NoCharlesFrameException when the program runs without one.
   */
  public static CharlesFrame getFrame() {
    if (instance == null) {
      // Without a main window this throws instead of returning null.
      throw new NoCharlesFrameException();
    }
    return instance;
  }

  /**
   * The part of the screen that windows may use.
   */
  public static Rectangle getScreenBounds() {
    // The maximum window bounds leave out screen areas kept by the system, such as a taskbar.
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
  }

  /**
   * Opens a new session at start when the Startup settings say so, recording into it.
   */
  public void start() {
    setVisible(true);
    if (context.getConfiguration().getStartupConfiguration().isNewSession()) {
      newSessionAction.actionPerformed(null);
    }
    if (context.getConfiguration().getUserInterfaceConfiguration().isShowTrayIcon()) {
      // The tray icon is installed only when the User Interface settings ask for it.
      TrayIconManager.install(this);
    }
  }

  private JMenuBar createMenuBar() {
    // The platform's menu modifier: Command on Mac, Control elsewhere.
    int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    file.setMnemonic('f');
    file.add(newSessionAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcut));
    file.add(new AbstractAction("Open Session...") {
      public void actionPerformed(ActionEvent e) {
        openSession();
      }
    }).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, shortcut));
    file.addSeparator();
    // Save, Save As, Export and Close, like Find and Clear below, are UiStyler actions that follow
    // the selected frame.
    file.add(actions.saveAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, shortcut));
    file.add(actions.saveAsAction);
    file.add(actions.exportAction);
    file.addSeparator();
    file.add(actions.closeAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcut));
    file.addSeparator();
    file.add(quitAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, shortcut));
    bar.add(file);

    JMenu edit = new JMenu("Edit");
    edit.setMnemonic('e');
    edit.add(actions.findAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, shortcut));
    edit.addSeparator();
    edit.add(actions.clearAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, shortcut));
    edit.addSeparator();
    edit.add(new AbstractAction("Preferences...") {
      public void actionPerformed(ActionEvent e) {
        SettingsFrame.showSettings(CharlesFrame.this, SettingsFrame.PREFERENCES);
      }
    }).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, shortcut));
    bar.add(edit);

    // The View menu is owned by the UiStyler; here it only gets its mnemonic and its place in the
    // bar.
    actions.viewMenu.setMnemonic('v');
    bar.add(actions.viewMenu);
    JMenu proxy = new ProxyMenu("Proxy", this);
    proxy.setMnemonic('p');
    bar.add(proxy);
    JMenu tools = new ToolsMenu("Tools", this);
    tools.setMnemonic('t');
    bar.add(tools);
    JMenu window = new WindowMenu("Window", this);
    window.setMnemonic('w');
    bar.add(window);

    JMenu help = new JMenu("Help");
    help.setMnemonic('h');
    help.add(new AbstractAction("Register...") {
      public void actionPerformed(ActionEvent e) {
        new com.xk72.charles.gui.frames.RegisterFrame().setVisible(true);
      }
    });
    bar.add(help);
    return bar;
  }

  private void openSession() {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      try {
        // A file that fails to open is reported through context.error with its name and the
        // message, and is not rethrown.
        context.getFileManager().open(file);
      }
      catch (IOException e) {
        context.error("Failed to open " + file + ": " + e.getMessage());
      }
    }
  }

  /**
   * Opens the panels in a settings dialog titled as the menu item.
   */
  private Action settingsAction(String name, Supplier<SettingsPanel[]> panels) {
    return new AbstractAction(name) {
      public void actionPerformed(ActionEvent e) {
        // The dialog title is the menu name without its last three characters, the dots: "Proxy
        // Settings..." gives "Proxy Settings".
        new SettingsDialog(CharlesFrame.this, name.substring(0, name.length() - 3), panels.get()).setVisible(true);
      }
    };
  }

  /**
   * Shows the panel as a window of the main frame, and selects it; a panel already shown is only
   * selected.
   */
  public void addFrame(final SavableJPanel frame) {
    // Listeners are added only when the panel is first added, so selecting a panel that is already
    // shown adds no new ones.
    if (frames.indexOfComponent(frame) < 0) {
      frames.addTab(frame.getTitle(), frame);
      PropertyChangeListener titleListener = e -> {
        int index = frames.indexOfComponent(frame);
        // After the tab is removed the index is -1, so later title changes are ignored.
        if (index >= 0) {
          frames.setTitleAt(index, frame.getTitle());
        }
      };
      frame.addPropertyChangeListener("title", titleListener);
      frame.addPropertyChangeListener("closed", e -> removeFrame(frame));
      frame.addComponentListener(new ComponentAdapter() {
        @Override
        public void componentHidden(ComponentEvent e) {
          // The tabs hide the panel that is left for another; only a shown panel hidden is closed.
          if (frames.getSelectedComponent() == frame) {
            removeFrame(frame);
            // After the tab is removed the panel is made visible again, so a later addFrame shows
            // it.
            frame.setVisible(true);
          }
        }
      });
    }
    // Selecting fires the change listener, which makes this panel the selected frame unless it
    // already is.
    frames.setSelectedComponent(frame);
  }

  private void removeFrame(SavableJPanel frame) {
    int index = frames.indexOfComponent(frame);
    if (index >= 0) {
      frames.removeTabAt(index);
    }
  }

  public SwitchableView getSelectedFrame() {
    return selectedFrame;
  }

  private void setSelectedFrame(SwitchableView frame) {
    SwitchableView old = selectedFrame;
    // The same frame again leaves the actions alone and fires nothing.
    if (old == frame) {
      return;
    }
    selectedFrame = frame;
    // The actions are reset before the new view switches them, so nothing set by the old view
    // stays on them.
    actions.reset();
    if (frame != null) {
      frame.switchActions(actions);
    }
    // Fired last, so listeners see the actions already switched to the new frame.
    firePropertyChange("selectedFrame", old, frame);
  }

  public SessionFrame findSessionFrame(Session session) {
    for (int i = 0; i < frames.getTabCount(); i++) {
      // Sessions are compared by identity, not by equals.
      if (frames.getComponentAt(i) instanceof SessionFrame && ((SessionFrame) frames.getComponentAt(i)).getSession() == session) {
        return (SessionFrame) frames.getComponentAt(i);
      }
    }
    return null;
  }

  /**
   * The open windows, in tab order.
   */
  public SavableJPanel[] getOpenFrames() {
    SavableJPanel[] result = new SavableJPanel[frames.getTabCount()];
    for (int i = 0; i < result.length; i++) {
      // Each tab is a SavableJPanel because tabs are added only through addFrame.
      result[i] = (SavableJPanel) frames.getComponentAt(i);
    }
    return result;
  }

  public void bringToFront() {
    setVisible(true);
    // The window is set back to NORMAL before toFront, so a minimized window comes up restored.
    setState(Frame.NORMAL);
    toFront();
    requestFocus();
  }

  public void addExtraWindowMenuItems(WindowMenu menu) {
    menu.add(new JMenuItem(new AbstractAction("Active Connections") {
      public void actionPerformed(ActionEvent e) {
        showActiveConnections();
      }
    }));
    menu.add(new JMenuItem(new AbstractAction("Log") {
      public void actionPerformed(ActionEvent e) {
        // The single log panel is reused; addFrame only selects it when it is already open.
        addFrame(logFrame);
      }
    }));
  }

  /**
   * Shows the Active Connections window; while it is open it follows the proxy's exchanges as the
   * last filter.
   */
  private void showActiveConnections() {
    // There is only one Active Connections window; asking for it again just selects the open one.
    if (activeConnections == null) {
      final ActiveConnectionsFrame frame = new ActiveConnectionsFrame();
      activeConnections = frame;
      frame.setCloseAction(new AbstractAction("Close Active Connections") {
        public void actionPerformed(ActionEvent e) {
          // The filter is removed before the field is cleared, so the next opening registers a new
          // filter.
          context.getProxyManager().removeFilter(activeConnectionsFilter);
          activeConnections = null;
          removeFrame(frame);
        }
      });
      addFrame(frame);
      // A dynamic proxy implements CharlesToolFilter. ProxyListener methods go to the frame,
      // getOrder gives Integer.MAX_VALUE to place it last, equals and hashCode work by identity,
      // and any other method returns null.
      activeConnectionsFilter = (CharlesToolFilter) Proxy.newProxyInstance(CharlesToolFilter.class.getClassLoader(), new Class<?>[] { CharlesToolFilter.class },
          (proxy, method, args) -> {
            if (method.getDeclaringClass() == ProxyListener.class) {
              // The same ProxyListener method is invoked on the frame with the original arguments.
              return method.invoke(frame, args);
            }
            if (method.getName().equals("getOrder")) {
              return Integer.MAX_VALUE;
            }
            if (method.getName().equals("equals")) {
              // Identity equality lets removeFilter find exactly this instance.
              return proxy == args[0];
            }
            return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
          });
      context.getProxyManager().addFilter(activeConnectionsFilter);
    }
    // On first creation addFrame has already added it, so this call only selects it again.
    addFrame(activeConnections);
  }
}
