/*
 * Thread that restores proxy integrations and stops the proxy when run.
 */
package com.xk72.charles;

final class ShutdownThread extends Thread {

  ShutdownThread(CharlesContext context, String name) {
    super(name);
  }

  public final void run() {
    ProxyControl.restoreProxySettings();
  }

}
