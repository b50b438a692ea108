/*
 * Edits the external upstream proxy settings: a master enable box, one host/port/credentials set
 * per protocol, and a bypass host list. A two-column table picks the protocol. Choosing a row
 * writes the form back into the previously edited per-protocol object and then loads the chosen
 * one into the shared host, port and credential fields. So one set of fields serves all three
 * protocols, and edits persist in the configs array between switches. On save, the open row is
 * flushed again, the configs array and the other widgets are copied into an
 * ExternalProxyConfiguration, and the proxy manager is told to refresh.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TableColumnSupport;
import com.xk72.charles.lib.DomainListFormat;
import com.xk72.proxy.ProxyConfiguration2;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ExternalProxySettingsPanel extends AbstractImportExportSettingsPanel<ExternalProxyConfiguration> {
	/**
	 * Parallel arrays indexed by protocol row: index 0 is HTTP, 1 is HTTPS and 2 is SOCKS in every
	 * one of them, so their lengths and orders must stay matched.
	 */
	static final String[] protocolSchemes = {"http", "https", "socks"};
	static final String[] protocolLabels = {"Web Proxy (HTTP)", "Secure Web Proxy (HTTPS)", "SOCKS Proxy"};
	private static final String[] protocolHeadings = new String[] {"Web Proxy Server", "Secure Web Proxy Server", "SOCKS Proxy Server"};
	/**
	 * SOCKS (index 2) is false, so the domain field stays disabled for it even when authentication
	 * is required.
	 */
	private static final boolean[] protocolShowsDomain = new boolean[] {true, true, false};
	/**
	 * One mutable configuration per protocol row. It is filled by setPanelConfiguration and is
	 * null until then, which the table model's null check tolerates.
	 */
	final ProxyConfiguration2[] configs = new ProxyConfiguration2[protocolSchemes.length];
	/**
	 * The configs element whose values are shown in the host/port/auth fields right now. It is
	 * null until the first loadProxyConfig, so the first storeEditingConfig writes nothing.
	 */
	private ProxyConfiguration2 editingConfig;

	private final JLabel lProxyHeading = new JLabel();
	private final JTextField fProxyHost = new JTextField(10);
	private final JTextField fProxyPort = new JTextField(4);
	final JCheckBox bRequiresAuthentication = new JCheckBox("Proxy server requires a password");
	final JLabel lProxyDomain = new JLabel("Domain:");
	final JLabel lProxyUsername = new JLabel("Username:");
	final JLabel lProxyPassword = new JLabel("Password:");
	final JTextField fProxyDomain = new JTextField(10);
	final JTextField fProxyUsername = new JTextField(10);
	final JPasswordField fProxyPassword = new JPasswordField(10);

	private final JLabel lExternalProxyBypass = new JLabel("Bypass external proxies for the following hosts:");
	private final JCheckBox bAlwaysBypassLocalhost = new JCheckBox("Always bypass external proxies for localhost");
	private final JTextArea fExternalProxyBypass = new JTextArea(4, 20);
	private final JCheckBox bEnabled = new JCheckBox("Use external proxy servers");

	private final JLabel lProtocolsTable = new JLabel("Select a protocol to configure:");
	final JTable protocolsTable = new JTable(new ProxyTypesTableModel(this));
	final JTextArea lProxyEditorHelp = FormUtils.createTextArea("The domain field is only required for Windows authentication (NTLM).");

	/**
	 * Copied from protocolShowsDomain for the selected row by loadProxyConfig, and read by
	 * updateForm to decide whether the domain label, field and help are enabled.
	 */
	boolean showDomainEditor;

	public ExternalProxySettingsPanel() {
		super(CharlesContext.getInstance().getBundle().getString("settings.externalproxy.name"));
		setHelp(CharlesContext.getInstance().getBundle().getString("settings.externalproxy.help"));

		bEnabled.addActionListener(new ExternalProxyEnabledListener(this));

		protocolsTable.setPreferredScrollableViewportSize(new Dimension(100, 50));
		protocolsTable.setTableHeader(null);
		protocolsTable.setRowSelectionAllowed(true);
		protocolsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		protocolsTable.setShowGrid(false);
		protocolsTable.getColumnModel().getColumn(0).setMaxWidth(30);
		// Row 0 is selected before the selection listener is attached, so no event fires for it.
		// The first load of row 0 instead happens when setPanelConfiguration finds it selected.
		protocolsTable.getSelectionModel().setSelectionInterval(0, 0);
		protocolsTable.getSelectionModel().addListSelectionListener(new ProtocolSelectionListener(this));
		TableColumnSupport.configureColumnClass(protocolsTable, String.class);
		TableColumnSupport.configureColumnClass(protocolsTable, Boolean.class);

		// A change listener on the checkbox lets the credential fields follow the box as it is
		// toggled.
		bRequiresAuthentication.addChangeListener(new RequiresAuthenticationListener(this));

		setLayout(new MigLayout("wrap, fill", "[grow, fill]20lp[grow, fill]", "[]u[grow,fill]20lp[]r[]r[]"));

		add(bEnabled, "span");

		JPanel leftPanel = new JPanel(new MigLayout("wrap, fill, ins 0", "[fill, grow]", "[]r[fill, grow]"));
		leftPanel.add(lProtocolsTable);
		JScrollPane sp = new JScrollPane(protocolsTable);
		leftPanel.add(sp);

		add(leftPanel);

		JPanel rightPanel = new JPanel(new MigLayout("wrap, fill, ins 0", "[]r[grow,fill]", "[][][][][]"));

		rightPanel.add(lProxyHeading, "span");
		rightPanel.add(fProxyHost, "split 3,span,gapafter 5,grow 1");
		rightPanel.add(new JLabel(":"), "gapafter 5");
		rightPanel.add(fProxyPort);
		rightPanel.add(bRequiresAuthentication, "span");
		rightPanel.add(lProxyDomain, "label");
		rightPanel.add(fProxyDomain);
		rightPanel.add(lProxyUsername, "label");
		rightPanel.add(fProxyUsername);
		rightPanel.add(lProxyPassword, "label");
		rightPanel.add(fProxyPassword);
		rightPanel.add(lProxyEditorHelp, "span, grow");

		add(rightPanel);

		add(lExternalProxyBypass, "span");
		add(fExternalProxyBypass, "span");
		add(bAlwaysBypassLocalhost, "span");
	}

	/**
	 * Standalone entry point that builds the panel and hands it to the inherited test() method.
	 */
	public static void main(String[] args) {
		new ExternalProxySettingsPanel().test();
	}

	/**
	 * Enables or disables widgets without changing their values. The proxy table, heading, host
	 * and port fields and bypass controls follow the enable box. Username and password also need
	 * the password box ticked. Domain widgets additionally need showDomainEditor, so SOCKS never
	 * enables them.
	 */
	protected void updateForm() {
		boolean enabled = bEnabled.isSelected();
		lExternalProxyBypass.setEnabled(enabled);
		fExternalProxyBypass.setEnabled(enabled);
		lProtocolsTable.setEnabled(enabled);
		protocolsTable.setEnabled(enabled);
		lProxyHeading.setEnabled(enabled);
		fProxyHost.setEnabled(enabled);
		fProxyPort.setEnabled(enabled);
		bRequiresAuthentication.setEnabled(enabled);
		// The password box only counts while the master box is ticked, so unticking the master box
		// also disables every credential field.
		boolean requiresAuthentication = enabled ? bRequiresAuthentication.isSelected() : false;
		lProxyDomain.setEnabled(showDomainEditor && requiresAuthentication);
		lProxyUsername.setEnabled(requiresAuthentication);
		lProxyPassword.setEnabled(requiresAuthentication);
		fProxyDomain.setEnabled(showDomainEditor && requiresAuthentication);
		fProxyUsername.setEnabled(requiresAuthentication);
		fProxyPassword.setEnabled(requiresAuthentication);
		lProxyEditorHelp.setEnabled(showDomainEditor && requiresAuthentication);
		bAlwaysBypassLocalhost.setEnabled(enabled);
	}

	/**
	 * Switches the shared editor to protocol row index. The caller must pass a valid row (0 to 2),
	 * and configs[index] must be non-null because its getters are called unguarded.
	 */
	final void loadProxyConfig(int index) {
		// Flushes the fields into the previous row's object before overwriting them. Without this
		// step, edits to one protocol would be lost on switching rows.
		storeEditingConfig();
		lProxyHeading.setText(protocolHeadings[index]);
		ProxyConfiguration2 config = configs[index];
		fProxyHost.setText(config.getHost());
		// A stored port of 0 or less appears as an empty field. For example, port 0 from an
		// earlier failed parse comes back blank rather than as "0".
		fProxyPort.setText(config.getPort() > 0 ? config.getPort() + "" : "");
		bRequiresAuthentication.setSelected(config.isRequiresAuthentication());
		fProxyDomain.setText(config.getDomain());
		fProxyUsername.setText(config.getUsername());
		fProxyPassword.setText(config.getPassword());
		// Only the flag is updated here; the enabled state of the domain widgets changes only when
		// updateForm runs next.
		showDomainEditor = protocolShowsDomain[index];
		// Set last, so the storeEditingConfig call at the top of this method still referred to the
		// row being left.
		editingConfig = config;
	} 

	/**
	 * Copies the shared fields into editingConfig. The password is read with getPassword() and
	 * turned into a String, because the setter takes a String.
	 */
	private void storeEditingConfig() {
		if (editingConfig != null) {
			editingConfig.setHost(fProxyHost.getText());
			// Non-numeric or empty text such as "" or "80a" leaves port 0, which the table model
			// reads as "no server set".
			try {
				editingConfig.setPort(Integer.parseInt(fProxyPort.getText()));
			}
			catch (Exception e) {
				// empty or invalid port
				editingConfig.setPort(0);
			}
			editingConfig.setRequiresAuthentication(bRequiresAuthentication.isSelected());
			editingConfig.setDomain(fProxyDomain.getText());
			editingConfig.setUsername(fProxyUsername.getText());
			editingConfig.setPassword(new String(fProxyPassword.getPassword()));
		}
	}

	/**
	 * Flushes the visible row's unsaved edits into configs before the inherited save runs, since
	 * only row switches otherwise write them back.
	 */
	public boolean save() {
		storeEditingConfig();
		return super.save();
	}

	protected ExternalProxyConfiguration getConfiguration() {
		return ctx.getConfiguration().getExternalProxyConfiguration();
	}

	protected ExternalProxyConfiguration newConfiguration() {
		return new ExternalProxyConfiguration();
	}

	/**
	 * Each protocol scheme is paired with the configs element at the same index. Bypass text is
	 * split into domains by DomainListFormat.tokenize.
	 */
	protected void getPanelConfiguration(ExternalProxyConfiguration config) {
		for (int i=0; i<protocolSchemes.length; i++)
			config.setConfiguration(protocolSchemes[i], configs[i]);
		config.setEnabled(bEnabled.isSelected());
		config.setBypassDomains(DomainListFormat.tokenize(fExternalProxyBypass.getText()));
		config.setAlwaysBypassLocalhost(bAlwaysBypassLocalhost.isSelected());
	}

	/**
	 * Replaces all three per-protocol objects with the configuration's mutable forms, then reloads
	 * the selected row so the shared fields show the new values.
	 */
	protected void setPanelConfiguration(ExternalProxyConfiguration config) {
		for (int i=0; i<protocolSchemes.length; i++)
			configs[i] = config.getConfiguration(protocolSchemes[i]).getMutable();
		bEnabled.setSelected(config.isEnabled());
		fExternalProxyBypass.setText(DomainListFormat.joinLines(config.getBypassDomains()));
		bAlwaysBypassLocalhost.setSelected(config.isAlwaysBypassLocalhost());
		
		// getSelectedRow returns -1 when nothing is selected. In that case the fields keep their
		// old contents and no object is bound for editing.
		int row = protocolsTable.getSelectedRow();
		if (row != -1)
			loadProxyConfig(row);
		updateForm();
	}

	/**
	 * Runs after the saved configuration changes, so the proxy manager picks up the new external
	 * proxy settings.
	 */
	protected void configurationUpdated() {
		ctx.getProxyManager().updateExternalProxy();
	}

	/**
	 * The protocols: a tick for each one that has a server (host and port) set, and its name.
	 */
	static class ProxyTypesTableModel extends AbstractTableModel {
		final ExternalProxySettingsPanel owner;

		ProxyTypesTableModel(ExternalProxySettingsPanel owner) {
			this.owner = owner;
		}

		public int getRowCount() {
			return protocolSchemes.length;
		}

		public int getColumnCount() {
			return 2;
		}

		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		/**
		 * Column 1 is the protocol label. Column 0 is a Boolean that is true only for a non-null
		 * config with a non-empty host and a port above 0. For example, host "proxy" with port 0
		 * gives false.
		 */
		public Object getValueAt(int row, int column) {
			if (column == 1)
				return protocolLabels[row];
			ProxyConfiguration2 config = owner.configs[row];
			return config != null && config.getHost() != null && config.getHost().length() > 0 && config.getPort() > 0;
		}
	}
}
