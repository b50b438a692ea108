/*
 * Settings panel for publishing Gists. It covers secret or public visibility, a size limit in MB,
 * opening the Gist after publishing, an optional GitHub Enterprise location, and an authorization
 * token. The authorization area switches between two views: a token view (message, token label,
 * Clear button) and a request view (explanation, Authorize button). Hidden components use hidemode
 * 1, and the enclosing dialog is repacked after each switch. The token shown in the label is the
 * value that is saved, and an empty label is stored as null. preSave validates the limit and the
 * Enterprise location before save writes the form into the live configuration.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class GistIntegrationSettingsPanel extends SettingsPanel implements ImportExportPanel<GistIntegrationConfiguration> {
    private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.settings.GistIntegrationSettingsPanel");
    /**
     * Address opened in the browser by AuthorizeTokenAction. It is built once in the static block,
     * and a URISyntaxException there becomes a RuntimeException that stops class initialization.
     */
    static final URI authUri;
    private final JCheckBox openGist = new JCheckBox("Open Gist after publishing");
    private final JRadioButton secret = new JRadioButton("Secret", true);
    private final JRadioButton pub = new JRadioButton("Public", false);
    private final JTextField publishLimit = new JTextField(7);
    private final JComponent tokenMessage = FormUtils.createTextArea("Charles is authorized to publish to your GitHub account.");
    private final JComponent requestTokenMessage = FormUtils.createTextArea("Gists will be published anonymously, as you have not authorized Charles to use a GitHub account.\n\n" +
            "Anonymous Gists are not associated with any account and cannot be deleted.\n\n" +
            "Authorize Charles to publish Gists using your GitHub account. This will open GitHub.com where you can grant Charles access to publish with your account.");
    private final JButton requestToken;
    private final JButton clearToken;
    private final JLabel token = new JLabel();
    final JCheckBox enterpriseGitHub = new JCheckBox("Use GitHub Enterprise");
    final JTextField enterpriseURL = new JTextField(20);

    static {
        try {
            authUri = new URI("https://www.app-vendor.example/github/auth.do");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public GistIntegrationSettingsPanel() {
        super("Publish");

        setLayout(new MigLayout("wrap, fillx", "[label][]"));

        ButtonGroup bg = new ButtonGroup();
        bg.add(secret);
        bg.add(pub);

        add(new JLabel("Publish as:"));
        add(secret, "split 2");
        add(pub);
        add(new JLabel("Publish limit (MB):"));
        add(publishLimit);
        add(openGist, "skip");

        add(enterpriseGitHub, "skip");
        // The URL field's initial enabled state is set from the box before the listener exists, so
        // the two agree before any toggle.
        enterpriseURL.setEnabled(enterpriseGitHub.isSelected());
        enterpriseGitHub.addChangeListener(new EnterpriseUrlToggleListener(this));
        add(new EnableAwareJLabel("GitHub location:", enterpriseURL));
        add(enterpriseURL);

        JPanel authorizationPanel = new JPanel();
        add(authorizationPanel, "span, growx");
        authorizationPanel.setLayout(FormUtils.createMigLayout(null, false, false));
        authorizationPanel.setBorder(FormUtils.createTitledBorder("Authorization"));
        authorizationPanel.setMinimumSize(new Dimension(400, 1));

        final Font font = token.getFont();
        // Two points smaller than the label's default font. It is shared by the token label and by
        // the paste field in the authorize dialog.
        final Font smallerFont = font.deriveFont(font.getSize2D() - 2);
        token.setFont(smallerFont);

        authorizationPanel.add(tokenMessage, "hidemode 1,span,left,growx");
        authorizationPanel.add(token, "split 2,hidemode 1");
        authorizationPanel.add(clearToken = new JButton(new ClearTokenAction(this, "Clear")), "hidemode 1");

        authorizationPanel.add(requestTokenMessage, "hidemode 1,span,left,growx");
        authorizationPanel.add(requestToken = new JButton(new AuthorizeTokenAction(this, "Authorize", smallerFont)), "hidemode 1");

        // Loads the current stored settings during construction, which also chooses which
        // authorization view is visible first.
        setImportedConfiguration(ctx.getConfiguration().getGistIntegrationConfiguration());
    }

    /**
     * Shows the token view for a non-empty token, and falls back to the request view for null or
     * "".
     */
    void showAuthToken(String token) {
        if (token != null && !token.isEmpty()) {
            this.token.setText(token);
            tokenMessage.setVisible(true);
            this.token.setVisible(true);
            clearToken.setVisible(true);
            requestTokenMessage.setVisible(false);
            requestToken.setVisible(false);
            revalidate();
            // The panel may not sit in a Dialog yet, for example while the constructor is still
            // running. In that case the null check skips the pack.
            final Dialog d = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this);
            if (d != null) {
                d.pack();
            }
        } else {
            showTokenRequest();
        }
    }

    /**
     * Clearing the label text matters. populateConfiguration reads the token from this label, so
     * the next save stores a null token.
     */
    final void showTokenRequest() {
        token.setText("");
        tokenMessage.setVisible(false);
        this.token.setVisible(false);
        clearToken.setVisible(false);
        requestTokenMessage.setVisible(true);
        requestToken.setVisible(true);
        revalidate();
        final Dialog d = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this);
        if (d != null) {
            d.pack();
        }
    }


    /**
     * Builds a fresh configuration from the form for export, leaving the stored configuration
     * untouched.
     */
    public GistIntegrationConfiguration getExportConfiguration() {
        GistIntegrationConfiguration configuration = new GistIntegrationConfiguration();
        populateConfiguration(configuration);
        return configuration;
    }

    public void setImportedConfiguration(GistIntegrationConfiguration configuration) {
        openGist.setSelected(configuration.isOpenGist());
        if (configuration.isSecret()) {
            secret.setSelected(true);
        } else {
            pub.setSelected(true);
        }
        publishLimit.setText(String.valueOf(configuration.getPublishLimit()));
        // A null stored token becomes "", which takes showAuthToken's request-view branch.
        showAuthToken(nullToEmpty(configuration.getAuthToken()));
        enterpriseGitHub.setSelected(configuration.isEnterpriseGitHub());
        enterpriseURL.setText(nullToEmpty(configuration.getEnterpriseURL()));
    }

    public boolean preSave() throws SettingsException {
        // Rejects a negative limit, such as "-1", with a SettingsException naming the field. How
        // non-numeric text is handled depends on prefToInt.
        if (prefToInt("Publish Limit", publishLimit.getText()) < 0) {
            throw new SettingsException("Publish Limit", "Please enter a non-negative number.");
        }
        if (enterpriseGitHub.isSelected()) {
            // The Enterprise location is checked only while the box is ticked. An empty field is
            // treated as missing.
            final String url = emptyToNull(enterpriseURL.getText());
            if (url == null) {
                throw new SettingsException("GitHub Location", "Please enter a location for your installation e.g. https://api.github.com");
            }
            try {
                final URI uri = GistIntegrationConfiguration.toURI(url);
                final String path = uri.getPath();
                if (path != null && !path.equals("/") && path.length() > 0) {
                    throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
                }
                final String query = uri.getQuery();
                if (query != null && query.length() > 0) {
                    throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
                }
                final String fragment = uri.getFragment();
                if (fragment != null && fragment.length() > 0) {
                    throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
                }
            } catch (URISyntaxException e) {
                logger.log(Level.WARNING, "Error parsing URI: " + e.getMessage(), e);
                throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
            }
        }
        return super.preSave();
    }

    @Override
    public boolean save() {
        final GistIntegrationConfiguration config = ctx.getConfiguration().getGistIntegrationConfiguration();
        populateConfiguration(config);
        return true;
    }

    /**
     * Shared by save and export, so both write the same fields. The publish limit goes through
     * prefToIntSafe, since this path does not throw SettingsException.
     */
    private void populateConfiguration(GistIntegrationConfiguration config) {
        config.setOpenGist(openGist.isSelected());
        config.setSecret(secret.isSelected());
        config.setPublishLimit(prefToIntSafe(publishLimit.getText()));
        // The token comes from the visible label. An empty label, whether cleared or never set, is
        // stored as null.
        config.setAuthToken(emptyToNull(token.getText()));
        config.setEnterpriseGitHub(enterpriseGitHub.isSelected());
        config.setEnterpriseURL(emptyToNull(enterpriseURL.getText()));
    }

    private static String nullToEmpty(final String s) {
        return s == null ? "" : s;
    }

    /**
     * Converts both null and "" to null, so the configuration never holds an empty token or URL.
     */
    private static String emptyToNull(final String s) {
        return s != null && s.length() != 0 ? s : null;
    }
}
