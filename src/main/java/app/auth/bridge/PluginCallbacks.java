/*
 * Declares the callbacks a plugin implements. attach receives a PluginBinding that bundles the
 * Android context, Flutter engine, messenger, texture and platform view registries, a TextCodec
 * and an engine group. initKeyStore receives the same kind of binding and may fail with key store
 * lookup exceptions. TextCodec pairs an encode that takes a method name with a decode that takes
 * none.
 */
package app.auth.bridge;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public interface PluginCallbacks {

    void attach(PluginBinding binding);
    /**
     * The three java.security exceptions are checked, so implementations can let key store setup
     * failures reach the caller; PluginSetup.configure declares the same set.
     */
    void initKeyStore(final PluginBinding binding) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
    public interface TextCodec {
        public String encode(String txt, String method);
        public String decode(String txt);
    }

    /**
     * Immutable holder of what attach receives. Only context, messenger and codec have getters, so
     * engine, textureRegistry, platformViews and engineGroup cannot be read from outside.
     */
    class PluginBinding {
        /**
         * Arguments are stored as given with no null checks, so a null messenger or codec only
         * shows up when a caller uses what the getter returns.
         */
        public PluginBinding(Context context, FlutterEngine engine, BinaryMessenger messenger, TextureRegistry textureRegistry, PlatformViewRegistry platformViews, TextCodec codec, FlutterEngineGroup engineGroup) {
            this.context = context;
            this.engine = engine;
            this.textureRegistry = textureRegistry;
            this.platformViews = platformViews;
            this.engineGroup = engineGroup;
            this.codec = codec;
            this.messenger = messenger;
        }

        private final Context context;
        private final FlutterEngine engine;
        private final BinaryMessenger messenger;
        private final TextureRegistry textureRegistry;
        private final PlatformViewRegistry platformViews;
        private final TextCodec codec;
        private final FlutterEngineGroup engineGroup;

        public Context getContext() {
            return context;
        }

        public BinaryMessenger getMessenger() {
            return messenger;
        }

        /**
         * Returns the sixth constructor argument; the getter name differs from the codec field and
         * the TextCodec type.
         */
        public TextCodec getStringCodec() {
            return codec;
        }
    }
}
