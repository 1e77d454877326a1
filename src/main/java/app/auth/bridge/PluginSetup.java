/*
 * Single hook that configures a PluginCallbacks instance and may throw the same key store
 * exceptions as initKeyStore.
 */
package app.auth.bridge;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public interface PluginSetup {
    void configure(PluginCallbacks plugin) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
}
