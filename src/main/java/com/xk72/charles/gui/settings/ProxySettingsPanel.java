/*
 * Edits the proxy section of the configuration across four tabs: ports and bypass hosts, SSL, the
 * Firefox profile, and three integration boxes. setPanelConfiguration spreads a ProxyConfiguration
 * over the sub-panels, and getPanelConfiguration gathers them back into one. preSave checks the
 * ports before that happens. The check box listeners are separate classes handed both the
 * sub-panel and this outer panel, so they can reach the fields of either. ProxiesPanel also hosts
 * proxyConfigPanel and switches the SOCKS controls of an integration box through
 * setSocksAvailable.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyControl;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.lib.DomainListFormat;
import com.xk72.util.ListRowConverter;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Proxy Settings: the ports, SSL proxying, the Firefox profile and the integrations that point
 * the system and browsers at the proxy. Saving restarts a running proxy so that it takes them.
 */
public class ProxySettingsPanel extends AbstractImportExportSettingsPanel<ProxyConfiguration> {
    /**
     * Declared before proxiesPanel because ProxiesPanel's constructor adds this panel; field
     * initialisers run in order, so swapping them would pass null to add.
     */
    final ProxyConfigPanel proxyConfigPanel = new ProxyConfigPanel();
    final ProxiesPanel proxiesPanel = new ProxiesPanel();
    /**
     * The three boxes are paired with the Windows, macOS and Firefox sections only by the order of
     * the calls in getPanelConfiguration and setPanelConfiguration.
     */
    final IntegrationPanel primaryIntegrationPanel = new IntegrationPanel("Windows");
    final IntegrationPanel secondaryIntegrationPanel = new IntegrationPanel("macOS");
    final IntegrationPanel tertiaryIntegrationPanel = new IntegrationPanel("Mozilla Firefox");
    final SSLPanel sslPanel = new SSLPanel();
    final MozillaFirefoxPanel firefoxPanel = new MozillaFirefoxPanel();

    public ProxySettingsPanel() {
        super("Proxy");
        setLayout(FormUtils.createWideLayout());
        JPanel integrations = new JPanel(new MigLayout("wrap,fillx", "[fill,grow]"));
        integrations.add(primaryIntegrationPanel);
        integrations.add(secondaryIntegrationPanel);
        integrations.add(tertiaryIntegrationPanel);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Proxies", proxiesPanel);
        tabs.addTab("SSL", sslPanel);
        tabs.addTab("Mozilla Firefox", firefoxPanel);
        tabs.addTab("Integration", integrations);
        add(tabs);
    }

    @Override
    protected ProxyConfiguration getConfiguration() {
        return ctx.getConfiguration().getProxyConfiguration();
    }

    @Override
    protected ProxyConfiguration newConfiguration() {
        return new ProxyConfiguration();
    }

    @Override
    public boolean preSave() throws SettingsException {
        // The HTTP port must be 1 to 65535; the SOCKS port is checked only while SOCKS is ticked,
        // and must also differ from HTTP. For example, HTTP 8888 with SOCKS 8888 fails, and it
        // passes once SOCKS is cleared.
        int http = prefToInt("HTTP Proxy Port", proxiesPanel.httpPort.getText());
        int socks = prefToInt("SOCKS Proxy Port", proxiesPanel.socksPort.getText());
        if (http <= 0 || http > 65535)
            throw new SettingsException("HTTP Proxy Port", "Value must be between 1 and 65535.");
        if (proxiesPanel.enableSOCKSProxy.isSelected() && (socks <= 0 || socks > 65535 || socks == http))
            throw new SettingsException("SOCKS Proxy Port", "Value must be between 1 and 65535 and differ from the HTTP port.");
        return true;
    }

    @Override
    protected void getPanelConfiguration(ProxyConfiguration config) {
        config.setHttpPort(prefToIntSafe(proxiesPanel.httpPort.getText()));
        config.setSocksEnabled(proxiesPanel.enableSOCKSProxy.isSelected());
        // A SOCKS port of zero or less is not written, so the configuration keeps the SOCKS port
        // it already had.
        int socks = prefToIntSafe(proxiesPanel.socksPort.getText());
        if (socks > 0)
            config.setSocksPort(socks);
        config.setBypassDomains(DomainListFormat.tokenize(proxyConfigPanel.bypassDomains.getText()));
        config.setDecryptSSL(sslPanel.enableSSL.isSelected());
        config.setSSLLocations(new LocationPatternConfiguration(sslPanel.locations.getModel().getRows()));
        String path = sslPanel.certificatePath.getText().trim();
        // A blank certificate path is stored as null, and setPanelConfiguration shows null as an
        // empty field.
        config.setCertificatePath(path.length() > 0 ? path : null);
        // Unlike the certificate path, an empty profile path is stored as an empty string, not
        // null.
        config.setMozillaFirefoxProfilePath(firefoxPanel.profilePath.getText().trim());
        // Writes into the integration objects that the configuration's getters return, so they
        // must not be null.
        primaryIntegrationPanel.store(config.getWindowsConfiguration());
        secondaryIntegrationPanel.store(config.getMacOSXConfiguration());
        tertiaryIntegrationPanel.store(config.getMozillaFirefoxConfiguration());
    }

    @Override
    protected void setPanelConfiguration(ProxyConfiguration config) {
        proxiesPanel.setConfiguration(config);
        proxyConfigPanel.setConfiguration(config);
        // Each box takes the SOCKS state from the configuration itself, not from the check box
        // just set above.
        primaryIntegrationPanel.configure(config.getWindowsConfiguration(), config.isSocksEnabled());
        secondaryIntegrationPanel.configure(config.getMacOSXConfiguration(), config.isSocksEnabled());
        tertiaryIntegrationPanel.configure(config.getMozillaFirefoxConfiguration(), config.isSocksEnabled());
        sslPanel.enableSSL.setSelected(config.isDecryptSSL());
        sslPanel.locations.getModel().setRows(ListRowConverter.convert(config.getSSLLocations().getLocationPatterns()));
        sslPanel.certificatePath.setText(config.getCertificatePath() != null ? config.getCertificatePath() : "");
        // setSelected with an unchanged value fires no ItemEvent, so the enabled state of the SSL
        // fields is refreshed directly here.
        sslPanel.updateForm();
        firefoxPanel.profilePath.setText(config.getMozillaFirefoxProfilePath() != null ? config.getMozillaFirefoxProfilePath() : "");
    }

    /**
     * A running proxy is restarted so that it listens on the ports just saved.
     */
    @Override
    protected void configurationUpdated() {
        // A stopped proxy is left stopped; a running one is stopped, reconfigured and started
        // again, in that order.
        if (ctx.getProxyManager().isRunning()) {
            ProxyControl.stopProxy();
            ProxyControl.reconfigureProxy();
            ProxyControl.startProxy(false);
        }
    }

    /**
     * The HTTP port, SOCKS on or off with its port, and a reset to the defaults.
     */
    class ProxiesPanel extends JPanel {
        final JTextField httpPort = new JTextField(5);
        final JCheckBox enableSOCKSProxy = new JCheckBox("Enable SOCKS proxy");
        final JTextField socksPort = new JTextField(5);

        ProxiesPanel() {
            super(new MigLayout("wrap,fillx", "[label][fill,grow]"));
            JPanel ports = new JPanel(new MigLayout("wrap", "[label][]"));
            ports.setBorder(new TitledBorder("Ports"));
            ports.add(new JLabel("HTTP Proxy Port:"));
            ports.add(httpPort);
            ports.add(enableSOCKSProxy, "span");
            ports.add(new JLabel("SOCKS Proxy Port:"), "gap indent");
            ports.add(socksPort);
            add(ports, "span,growx");
            add(proxyConfigPanel, "span,growx");
            JButton reset = new JButton("Reset to Defaults");
            reset.addActionListener(new ProxiesResetListener(this, ProxySettingsPanel.this));
            add(reset, "span,align right");
            // The listener is chosen anew on each click from the box's new state: ticking runs the
            // enable listener and clearing runs the disable one, each given this panel and the
            // outer one.
            enableSOCKSProxy.addActionListener(e -> (enableSOCKSProxy.isSelected()
                    ? new SocksEnableListener(this, ProxySettingsPanel.this) : new SocksDisableListener(this, ProxySettingsPanel.this)).actionPerformed(e));
        }

        void setConfiguration(ProxyConfiguration config) {
            httpPort.setText(String.valueOf(config.getHttpPort()));
            enableSOCKSProxy.setSelected(config.isSocksEnabled());
            socksPort.setText(String.valueOf(config.getSocksPort()));
            // The SOCKS port field can be edited only while SOCKS is on.
            socksPort.setEnabled(config.isSocksEnabled());
        }

        /**
         * With SOCKS off an integration cannot use it.
         */
        void setSocksAvailable(IntegrationPanel panel, boolean available) {
            // Turning SOCKS off also clears the integration's SOCKS tick, so a later store saves
            // false; turning it on leaves the tick cleared.
            socksPort.setEnabled(available);
            panel.useSOCKS.setEnabled(available);
            if (!available)
                panel.useSOCKS.setSelected(false);
        }
    }

    /**
     * The hosts that the system and browsers reach without the proxy.
     */
    static class ProxyConfigPanel extends JPanel {
        final JTextArea bypassDomains = new JTextArea(3, 20);

        ProxyConfigPanel() {
            super(new MigLayout("wrap,fill", "[fill,grow]"));
            setBorder(new TitledBorder("Bypass the proxy for these hosts"));
            add(new JScrollPane(bypassDomains));
        }

        void setConfiguration(ProxyConfiguration config) {
            // Shows the stored bypass list through DomainListFormat; getPanelConfiguration splits
            // the text back into a list with tokenize.
            bypassDomains.setText(DomainListFormat.joinLines(config.getBypassDomains()));
        }
    }

    /**
     * One integration: point it at the proxy at startup, over HTTP and over SOCKS.
     */
    static class IntegrationPanel extends JPanel {
        final JCheckBox enableAtStartup = new JCheckBox("Enable at startup");
        final JCheckBox useHTTP = new JCheckBox("Use HTTP proxy");
        final JCheckBox useSOCKS = new JCheckBox("Use SOCKS proxy");

        IntegrationPanel(String name) {
            super(new MigLayout("wrap"));
            setBorder(new TitledBorder(name));
            add(enableAtStartup);
            add(useHTTP);
            add(useSOCKS);
        }

        void configure(ProxyConfiguration.IntegrationConfiguration config, boolean socksEnabled) {
            enableAtStartup.setSelected(config.isEnableAtStartup());
            useHTTP.setSelected(config.isUseHTTP());
            // SOCKS is shown ticked only when both SOCKS and this integration's SOCKS flag are on;
            // for example, a stored true with SOCKS off shows unticked and disabled, and the next
            // store writes false.
            useSOCKS.setSelected(socksEnabled && config.isUseSOCKS());
            useSOCKS.setEnabled(socksEnabled);
        }

        /**
         * Saves the three boxes as they stand, including a SOCKS box that is disabled and cleared.
         */
        void store(ProxyConfiguration.IntegrationConfiguration config) {
            config.setEnableAtStartup(enableAtStartup.isSelected());
            config.setUseHTTP(useHTTP.isSelected());
            config.setUseSOCKS(useSOCKS.isSelected());
        }
    }

    /**
     * SSL proxying on or off, the locations it applies to and the CA certificate (PKCS#12) that
     * signs the generated certificates; without one the proxy makes none and only tunnels the connection.
     */
    class SSLPanel extends JPanel {
        final CharlesContext ctx = CharlesContext.getInstance();
        final JCheckBox enableSSL = new JCheckBox("Enable SSL Proxying");
        final LocationsTableHelper locations = new LocationsTableHelper();
        final JTextField certificatePath = new JTextField(20);
        private final JButton choose = new JButton("Choose...");

        SSLPanel() {
            super(new MigLayout("wrap,fill", "[fill,grow][]"));
            // Listeners get both this sub-panel and the outer panel.
            enableSSL.addItemListener(new SslPanelItemListener(this, ProxySettingsPanel.this));
            choose.addActionListener(new PkcsFileChooserListener(this, ProxySettingsPanel.this));
            locations.setBorderTitle("Locations");
            add(enableSSL, "span");
            add(locations.getPanel(), "span,grow");
            add(new JLabel("CA certificate (PKCS#12):"), "span");
            add(certificatePath);
            add(choose);
        }

        /**
         * The locations table, the path field and the Choose button all follow the SSL check box.
         */
        void updateForm() {
            locations.setEnabled(enableSSL.isSelected());
            certificatePath.setEnabled(enableSSL.isSelected());
            choose.setEnabled(enableSSL.isSelected());
        }
    }

    /**
     * The Firefox profiles directory, or one profile, that the Firefox integration changes; empty
     * for the default place.
     */
    class MozillaFirefoxPanel extends JPanel {
        final JTextField profilePath = new JTextField(25);
        private final JLabel status = new JLabel();

        MozillaFirefoxPanel() {
            super(new MigLayout("wrap,fillx", "[fill,grow][]"));
            profilePath.getDocument().addDocumentListener(new MozillaFirefoxDocumentListener(this, ProxySettingsPanel.this));
            JButton browse = new JButton("Browse...");
            browse.addActionListener(new MozillaProfileBrowseListener(this, ProxySettingsPanel.this));
            add(new JLabel("Profile path:"), "span");
            add(profilePath);
            add(browse);
            add(status, "span");
        }

        void profilePathChanged() {
            updateForm();
        }

        void updateForm() {
            // Checks the disk on each call: an empty path gives the default message; otherwise
            // profiles.ini is tried before prefs.js, so a folder holding both reports a profiles
            // directory, and one with neither reports no profile.
            File dir = new File(profilePath.getText().trim());
            status.setText(profilePath.getText().trim().length() == 0 ? "The default profile is used."
                    : new File(dir, "profiles.ini").isFile() ? "Profiles directory." : new File(dir, "prefs.js").isFile() ? "Profile." : "No profile found here.");
        }
    }
}
