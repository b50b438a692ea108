package com.xk72.charles;

final class ShutdownThread extends Thread {

  private CharlesContext context;

  ShutdownThread(CharlesContext context, String name) {
    super(name);
  }

  public final void run() {
    ProxyControl.restoreProxySettings();
  }

}
