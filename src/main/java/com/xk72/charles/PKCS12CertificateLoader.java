/*
 * Reads the key and certificate pairs from a PKCS#12 file, getting the password from a per-file
 * cache or from a modal dialog. When a password is wrong, it prompts again with a retry message
 * until the load succeeds or the prompt returns null. Passwords are cached by absolute path in a
 * map that is locked for each read and write, and they are shared by the loader, its prompt and
 * cachePassword. Errors go to the context's error reporter, and every failure or cancellation is
 * returned as null.
 */
package com.xk72.charles;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.gui.lib.KeyedCertificate;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class PKCS12CertificateLoader {

    /**
     * Keyed by absolute path so that different relative paths to one file share a password; a
     * cached password stays until a newer one replaces it.
     */
    private transient Map<String, char[]> passwordCache = new HashMap<String, char[]>();

    public PKCS12CertificateLoader() {
    }

    /**
     * Returns null when the file is missing, the user cancels, an I/O or keystore error occurs, or
     * no alias has both a chain and a key; otherwise it returns only the usable entries.
     */
    public final Collection<KeyedCertificate> loadCertificates(File file, String reason) {
        if (!file.exists()) {
            CharlesContext.getInstance().error("Certificate Loader", "The certificate file doesn't exist: " + file);
            return null;
        }
        try {
            char[] password;
            // The lock is held only for the lookup, not while prompting, so another thread can use
            // the cache while the dialog is open.
            synchronized (passwordCache) {
                password = passwordCache.get(file.getAbsolutePath());
            }
            // The first prompt has no retry message, because no password has been tried yet.
            if (password == null) {
                password = promptPassword(file, reason, false);
            }
            if (password == null) {
                return null;
            }
            while (true) {
                // an empty password as it is: given null, the runtime leaves out the certificates that the file encrypts
                char[] keyPassword = password;
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    try {
                        KeyStore keyStore = KeyStore.getInstance("PKCS12");
                        // A wrong password usually fails here, as an IOException whose cause is
                        // checked below.
                        keyStore.load(fileInputStream, keyPassword);
                        // The certificate loaded OK with this password
                        fileInputStream.close();
                        Collection<KeyedCertificate> ret = new ArrayList<KeyedCertificate>();
                        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                            String alias = aliases.nextElement();
                            Certificate cert = keyStore.getCertificate(alias);
                            Certificate[] certificateChain = keyStore.getCertificateChain(alias);
                            Key key = keyStore.getKey(alias, keyPassword);
                            // An alias without a chain or key, such as a certificate-only entry,
                            // is reported and skipped, and the other aliases are still read.
                            if (certificateChain != null && key != null) {
                                ret.add(new KeyedCertificate(cert, key, certificateChain));
                            } else {
                                CharlesContext.getInstance().error("Certificate Loader", "No appropriate certificates with keys were found in file: " + file);
                            }
                        }
                        // An empty result becomes null, the same as cancellation, so callers only
                        // test for null.
                        return ret.isEmpty() ? null : ret;
                    } catch (IOException e) {
                        // An IOException caused by a GeneralSecurityException or
                        // ArithmeticException is taken as a wrong password and leads to another
                        // prompt; any other IOException goes to the outer handler and ends the
                        // loop.
                        if (e.getCause() != null && (e.getCause() instanceof GeneralSecurityException || e.getCause() instanceof ArithmeticException)) {
                            // incorrect password
                        } else {
                            throw e;
                        }
                    } catch (UnrecoverableKeyException e) {
                        // incorrect password
                    }
                } finally {
                    fileInputStream.close();
                }
                // A newly entered password replaces the cached one inside promptPassword, so a
                // wrong cached password is not reused on later calls.
                password = promptPassword(file, reason, true);
                if (password == null) {
                    return null;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // Each checked failure is reported in the same way, and the method falls through to
            // return null.
            reportLoadFailure(file, e);
        } catch (CertificateException e) {
            reportLoadFailure(file, e);
        } catch (IOException e) {
            reportLoadFailure(file, e);
        } catch (KeyStoreException e) {
            reportLoadFailure(file, e);
        }
        return null;
    }

    private static void reportLoadFailure(File file, Throwable t) {
        CharlesContext.getInstance().error("Certificate Loader", "Failed to load certificate from file: " + file, t);
    }

    /**
     * Returns null on cancel, and the loadCertificates loop stops on null.
     */
    private char[] promptPassword(File file, String reason, boolean showRetryMsg) {
        char[] password;

        // The dialog is given no parent when no frame exists and a window is still showing.
        CharlesFrame charlesFrame = null;
        try {
            charlesFrame = CharlesFrame.getFrame();
            charlesFrame.bringToFront();
        } catch (NoCharlesFrameException e) {
            if (!CharlesContext.isWindowShowing()) {
                // no window to ask in (a headless run): the empty password once, as if none were typed
                if (showRetryMsg) {
                    CharlesContext.getInstance().error("Certificate Loader", "The certificate file needs a password, which cannot be asked for without a window: " + file);
                    return null;
                }
                // This empty password is returned before the caching step below, so it is never
                // cached.
                return new char[0];
            }
            // no frame; the dialog is shown without a parent
        }
        PasswordSettingsPanel panel = new PasswordSettingsPanel(this, file, reason, showRetryMsg);
        SettingsDialog dialog = new SettingsDialog(charlesFrame, panel);
        // The call blocks until the dialog closes, and the panel's field is read only afterwards.
        dialog.setModal(true);
        // Closing the dialog must not save the settings configuration, since the panel only
        // collects a password.
        dialog.setSaveConfig(false);
        int state = dialog.showAndWait();
        // Only dialog state 2 yields a password; any other state returns null as a cancel.
        if (state == 2) {
            password = panel.passwordField.getPassword();
            if (password != null) {
                // cache the password
                synchronized (passwordCache) {
                    passwordCache.put(file.getAbsolutePath(), password);
                }
            }
        } else {
            password = null;
        }
        return password;
    }

    /**
     * Stores a password under the file's absolute path, using the same lock and map as the prompt,
     * so a later loadCertificates uses it without prompting.
     */
    void cachePassword(File file, char[] password) {
        synchronized (passwordCache) {
            passwordCache.put(file.getAbsolutePath(), password);
        }
    }

}
