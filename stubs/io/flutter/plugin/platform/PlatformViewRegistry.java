package io.flutter.plugin.platform;

/**
 * Stand-in for the Flutter engine's PlatformViewRegistry, which can't run here. PluginBinding only holds it.
 */
public class PlatformViewRegistry {
}
