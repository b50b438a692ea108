/*
 * Starts the application: it configures logging, parses command-line flags and file paths, builds
 * and initializes the context, and registers any stored licence. It then shows either the
 * registered name or a shareware notice, starts the context, applies startup settings and opens
 * each file given on the command line. Subclasses can replace the context factory and the notices,
 * and hook in after parsing and once the context is ready. Flags parsed here are kept in fields
 * until applyStartupSettings reads the throttling one.
 */
package com.xk72.charles;

import com.xk72.charles.config.RegistrationConfiguration;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.LogManager;

public class Main {

   protected boolean headless;
   private boolean throttling;
   /**
    * Created afresh by each parse, so this is null until parseArguments has run.
    */
   private List<String> fileArguments;

   protected Main() {
   }

   /**
    * Arguments are matched exactly and in order, and anything unrecognized is taken as a file
    * path, even if it starts with a dash. For example ["-headless", "a.chls"] sets headless and
    * leaves fileArguments as ["a.chls"].
    */
   private void parseArguments(String[] args) {
      fileArguments = new ArrayList<String>();
      for (int i = 0; i < args.length; i++) {
         if (args[i].equals("-config")) {
            // A trailing -config with no value ends the process with status 1.
            if (i + 1 >= args.length) {
               System.err.println("Invalid command line arguments: -config must be followed by the path to a config file");
               System.exit(1);
               return;
            }
            // The pre-increment consumes the value, so the path is not also treated as a file
            // argument.
            System.setProperty("charles.config", args[++i]);
         } else if (args[i].equals("-headless")) {
            headless = true;
         } else if (args[i].equals("-throttling")) {
            throttling = true;
         } else {
            fileArguments.add(args[i]);
         }
      }
   }

   protected CharlesContext createContext() {
      return new CharlesContext();
   }

   public static void main(String[] args) {
    new Main().runApplication(args);
  }

  protected final void runApplication(String[] args) {
    // Logging is set up before anything else so that messages from argument parsing and context
    // creation go to the configured handlers.
    configureLogging();

    parseArguments(args);

    // The charles.config property is already set when this hook runs and when the context is
    // created below.
    afterArgumentsParsed();

    CharlesContext ctx = createContext();
    ctx.init();

    RegistrationConfiguration regCfg = ctx.getConfiguration().getRegistrationConfiguration();
    String registeredTo = regCfg.getName();
    String regKey = regCfg.getKey();
    // A name and key are registered only when both are non-null and non-empty.
    if (registeredTo != null && regKey != null && registeredTo.length() > 0 && regKey.length() > 0) {
      Licence.register(registeredTo, regKey);
    }

    onContextReady(ctx);

    // The registered state is read after onContextReady, so a subclass hook that registers a
    // licence avoids the shareware wait.
    if (!Licence.isRegistered()) {
      showSharewareNag();
    } else {
      showRegistration();
    }

    ctx.start();

    // Runs after start, so throttling is switched on in a proxy manager that has already started.
    applyStartupSettings(ctx);

    // Files open in command-line order, and one that fails is printed to standard error without
    // stopping the rest.
    for (String s : fileArguments) {
      try {
        ctx.getFileManager().open(new File(s));
      } catch (IOException e) {
        System.err.println(e);
      }
    }
  }

  private static void configureLogging() {
    // If either standard logging property is set, that configuration is left alone.
    if (System.getProperty("java.util.logging.config.class") == null && System.getProperty("java.util.logging.config.file") == null) {
      InputStream inputStream = ClassLoader.getSystemResourceAsStream("charles-logging.properties");
      // With no bundled properties file on the class path, the LogManager defaults stay in effect.
      if (inputStream != null) {
        try {
          try {
            LogManager.getLogManager().readConfiguration(inputStream);
          } finally {
            inputStream.close();
          }
        } catch (IOException e) {
          // A failure to read the file is printed and startup continues.
          e.printStackTrace();
        }
      }
    }
  }

  protected void afterArgumentsParsed() {
  }

  protected void onContextReady(CharlesContext ctx) {
  }

  public void applyStartupSettings(CharlesContext ctx) {
    StartupConfiguration startupCfg = ctx.getConfiguration().getStartupConfiguration();

    // The config setting or the -throttling flag turns throttling on; this method never turns it
    // off.
    if (startupCfg.isThrottling() || throttling) {
      ctx.getProxyManager().setThrottling(true);
    }

    if (startupCfg.isCheckUpdates()) {
      checkForUpdates(startupCfg);
    }
  }

  private static void checkForUpdates(StartupConfiguration startupCfg) {
    Date weekAgo = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 4);
    // A null last-check date means updates were never checked, so the check runs at once.
    if (startupCfg.getLastCheckUpdates() == null || startupCfg.getLastCheckUpdates().before(weekAgo)) {
      UpdateChecker.checkForUpdates(false);
      // The timestamp is written after the check is started, and is stored in the startup
      // configuration object.
      startupCfg.setLastCheckUpdates(new Date());
    }
  }

  protected void showRegistration() {
    System.out.println("Registered to: " + Licence.getRegisteredName());
  }

  protected void showSharewareNag() {
    System.out.println("Charles is shareware. If you continue using Charles you must pay the shareware fee.");

    try {
      // The wait is about ten seconds; an interrupt ends it early and startup continues.
      Thread.sleep(10123);
    } catch (InterruptedException e1) {
      // continue startup
    }
  }
}
