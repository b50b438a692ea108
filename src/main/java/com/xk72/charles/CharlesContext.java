package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.DefaultToolRegistry;
import com.xk72.charles.tools.lib.Tool;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The running program: its configuration, the proxy and the services around it. One instance,
 * made by Main.
 */
public class CharlesContext {
  private PKCS12CertificateLoader pkcs12CertificateLoader;

  /**
   * Shared by the program's classes for warnings, errors and status messages.
   */
  public static final Logger LOGGER = Logger.getLogger("com.xk72.charles");

  /** An unregistered copy runs this long. */
  private static final long UNLICENSED_MILLIS = 30 * 60 * 1000L;

  /**
   * Set by the most recent constructor call; getInstance returns null until a context is made.
   */
  private static CharlesContext instance;

  /**
   * Taken when the context is made, so exit measures unlicensed time from here, not from start.
   */
  private final long startTime = System.currentTimeMillis();
  private File configFile;
  private CharlesConfiguration configuration;
  private ResourceBundle bundle;
  private ProxyManager proxyManager;
  private FileManager fileManager;
  private FocusManager hostFocusManager;
  private ExitHandler exitHandler;
  private DefaultToolRegistry toolRegistry;

  public CharlesContext() {
    instance = this;
  }

  public static CharlesContext getInstance() {
    return instance;
  }

  /** A context set up but not started, for a window shown on its own. */
  public static CharlesContext testInstance() {
    if (instance == null) {
      // init only: no listener, shutdown hook or expiry timer is set up.
      new CharlesContext().init();
    }
    return instance;
  }

  /** The feature release of the running Java, such as 17. */
  public static int getJavaVersion() {
    // feature() of "17.0.2" is 17.
    return Runtime.version().feature();
  }

  /**
   * Loads the configuration from the file in the system property "charles.config" (set by -config),
   * else from .proxy.config in the user's home, and makes the services.
   */
  public void init() {
    String path = System.getProperty("charles.config");
    configFile = path != null ? new File(path) : new File(System.getProperty("user.home"), ".proxy.config");
    // A missing file, or one that loads as null, falls back to default settings.
    CharlesConfiguration loaded = configFile.exists() ? ProxyControl.loadConfiguration(configFile) : null;
    configuration = loaded != null ? loaded : new CharlesConfiguration();
    bundle = ResourceBundle.getBundle("com.xk72.charles.messages");
    // Must come after configuration is set: ProxyManager's constructor reads the access control
    // ranges from it.
    proxyManager = new ProxyManager(this);
    fileManager = new FileManager(this);
    hostFocusManager = new FocusManager();
    // Focus starts with the hosts held in the configuration.
    hostFocusManager.setHosts(configuration.getFocusConfiguration().getHosts());
    toolRegistry = new DefaultToolRegistry();
  }

  /**
   * Starts the proxy, recording into a new session when the startup settings ask for one, and sets
   * up the shutdown hook, the unlicensed time limit, the proxy integrations and the quit handler.
   */
  public void start() {
    try {
      // A failed bind is reported and start carries on, leaving the proxy not running.
      proxyManager.start();
    } catch (IOException e) {
      error("Proxy", "The proxy could not listen on port " + configuration.getProxyConfiguration().getHttpPort() + ": " + e.getMessage());
    }
    // A new session is added only when none is recording already.
    if (configuration.getStartupConfiguration().isNewSession() && proxyManager.getRecordingSession() == null) {
      proxyManager.setRecordingSession(new Session());
    }
    toolRegistry.update();
    // System.exit and a normal JVM end both run this hook.
    Runtime.getRuntime().addShutdownHook(new ShutdownThread(this, "Proxy shutdown"));
    // Registered copies get no expiry timer at all.
    if (!Licence.isRegistered()) {
      // Not a daemon: the expiry stops the proxy, whose threads keep a headless run alive, before it saves the settings.
      new Timer("Unlicensed expiry").schedule(new UnlicensedExpiryTask(this), UNLICENSED_MILLIS);
    }
    ProxyControl.enableAtStartup();
    configuration.getExternalProxyConfiguration().addPropertyChangeListener(new ContextChangeListener(this));
    exitHandler = new ContextExitHandler(this);
    // Only where Desktop supports APP_QUIT_HANDLER; a false confirmExit cancels the system's quit.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
      Desktop.getDesktop().setQuitHandler((event, response) -> {
        if (!exitHandler.confirmExit()) {
          response.cancelQuit();
        }
      });
    }
  }

  /**
   * Quits: asks first when confirm is set and a window is open (not once an unregistered copy's time
   * is up), then saves the configuration, restores the system's proxy settings and stops the proxy.
   *
   * @return false when the user chose to stay
   */
  public boolean exit(int status, boolean confirm) {
    // Past 1,800,000 ms (30 minutes) an unregistered copy quits without asking.
    boolean expired = !Licence.isRegistered() && System.currentTimeMillis() - startTime >= UNLICENSED_MILLIS;
    if (confirm && !expired && isWindowShowing()
        && JOptionPane.showConfirmDialog(null, "Quit the program?", "Quit", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
      return false;
    }
    // Settings are saved before the system proxy settings are restored and the JVM exits.
    saveConfig();
    ProxyControl.restoreProxySettings();
    // System.exit does not return, so the return below is only reached in form.
    System.exit(status);
    return true;
  }

  /** A setting changed: the configuration is saved. */
  public void propertyChanged() {
    saveConfig();
  }

  public void saveConfig() {
    try {
      // A failed save is reported, not thrown, so callers never see it.
      ProxyControl.saveConfiguration(configuration, configFile);
    } catch (IOException e) {
      error("Settings", "The settings could not be saved to " + configFile, e);
    }
  }

  public CharlesConfiguration getConfiguration() {
    return configuration;
  }

  public ResourceBundle getBundle() {
    return bundle;
  }

  /** Loads PKCS#12 certificate files, asking for and keeping their passwords. */
  public synchronized PKCS12CertificateLoader getPCKS12CertificateLoader() {
    if (pkcs12CertificateLoader == null) {
      pkcs12CertificateLoader = new PKCS12CertificateLoader();
    }
    return pkcs12CertificateLoader;
  }

  public ProxyManager getProxyManager() {
    return proxyManager;
  }

  public FileManager getFileManager() {
    return fileManager;
  }

  public FocusManager getHostFocusManager() {
    return hostFocusManager;
  }

  /** Every tool, for the session popups. */
  public List<Tool> getAllTools() {
    return toolRegistry.getTools();
  }

  /** The Tools menu's tools; null stands for a separator. */
  public List<Tool> getUserTools() {
    return toolRegistry.getUserTools();
  }

  /** The Proxy menu's tools; null stands for a separator. */
  public List<Tool> getProxyTools() {
    return toolRegistry.getProxyTools();
  }

  /** The program's tool of this class, or null. */
  public <T extends Tool> T getTool(Class<T> type) {
    // The first match in registry order wins; an instance of a subclass matches a request for its
    // superclass.
    for (Tool tool : toolRegistry.getTools()) {
      if (type.isInstance(tool)) {
        return type.cast(tool);
      }
    }
    return null;
  }

  public void error(String message) {
    error("Error", message, null);
  }

  public void error(String title, String message) {
    error(title, message, null);
  }

  public void error(String message, Throwable cause) {
    error("Error", message, cause);
  }

  /** A dialog while a window is open, else the log. */
  public void error(String title, String message, Throwable cause) {
    // Always logged, even when a dialog follows.
    LOGGER.log(Level.WARNING, title + ": " + message, cause);
    if (isWindowShowing()) {
      // The cause's message, when there is one, goes on a second line.
      JOptionPane.showMessageDialog(null, cause != null ? message + "\n" + cause.getMessage() : message, title, JOptionPane.ERROR_MESSAGE);
    }
  }

  public void status(String message) {
    LOGGER.info(message);
  }

  static boolean isWindowShowing() {
    // Headless, no window can show, so error only logs.
    if (GraphicsEnvironment.isHeadless()) {
      return false;
    }
    for (Frame frame : Frame.getFrames()) {
      if (frame.isShowing()) {
        return true;
      }
    }
    return false;
  }
}
