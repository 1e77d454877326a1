package io.flutter.embedding.engine;

/**
 * Stand-in for the Flutter engine's FlutterEngine, which can't run here. PluginBinding only holds it.
 */
public class FlutterEngine {
}
