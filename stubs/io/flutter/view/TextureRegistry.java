package io.flutter.view;

/**
 * Stand-in for the Flutter engine's TextureRegistry, which can't run here. PluginBinding only holds it.
 */
public class TextureRegistry {
}
