/*
 * Adapts the proxy section of the settings to the import/export dialog's option interface. The get
 * methods read it from the live configuration or an export container, and the set methods write it
 * into either one. updated() restarts a running proxy so the stored settings take effect. If the
 * proxy is stopped, nothing happens.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyControl;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ProxyConfiguration;

final class ProxyOption extends ImportExportDialog.AbstractOption<ProxyConfiguration> {
    
    ProxyOption(final String displayName, final Class<ProxyConfiguration> classType) {
        super(displayName, classType);
    }
    
    @Override
    public ProxyConfiguration get(final CharlesConfiguration configuration) {
        return configuration.getProxyConfiguration();
    }

    @Override
    public ProxyConfiguration get(final ImportExportDialog.CharlesExport export) {
        return export.getProxyConfiguration();
    }

    @Override
    public void set(final CharlesConfiguration configuration, final ProxyConfiguration proxyConfiguration) {
        configuration.setProxyConfiguration(proxyConfiguration);
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final ProxyConfiguration proxyConfiguration) {
        export.setProxyConfiguration(proxyConfiguration);
    }

    @Override
    public void updated() {
        // Checks the proxy's state first: a stopped proxy is not started here.
        final boolean running = CharlesContext.getInstance().getProxyManager().isRunning();
        if (running) {
            final int httpPort = CharlesContext.getInstance().getProxyManager().getHttpPort();
            final int httpsPort = CharlesContext.getInstance().getProxyManager().getHttpsPort();
            // The restart is skipped only when both ports report -1. For example, an HTTP port of
            // 8888 with an HTTPS port of -1 still triggers the restart.
            if (httpPort != -1 || httpsPort != -1) {
                // apply the imported settings to the running proxy
                ProxyControl.stopProxy();
                // reconfigureProxy() runs between stop and start, so the proxy starts again with
                // the settings just stored rather than the old ones.
                ProxyControl.reconfigureProxy();
                ProxyControl.startProxy(false);
            }
        }
    }
}
