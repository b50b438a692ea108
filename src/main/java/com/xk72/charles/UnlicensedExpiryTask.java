/*
 * Timer task that, when run, restores proxy integrations, reports the unlicensed time limit, then
 * calls exit.
 */
package com.xk72.charles;

import java.util.TimerTask;

final class UnlicensedExpiryTask extends TimerTask {

   private CharlesContext context;

   UnlicensedExpiryTask(CharlesContext context) {
      this.context = context;
   }

   public final void run() {
      // The integrations and proxy are undone before the message and exit, so they are restored
      // even if exit is declined.
      ProxyControl.restoreProxySettings();
      context.error("This unlicensed copy of Charles will only run for 30 minutes. You may restart Charles and use it again.\n" +
            "Charles has taken many years of development. If you continue to use Charles please support that effort and purchase a license.");
      context.exit(0, true);
   }

}
