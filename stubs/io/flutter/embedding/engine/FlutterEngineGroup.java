package io.flutter.embedding.engine;

/**
 * Stand-in for the Flutter engine's FlutterEngineGroup, which can't run here. PluginBinding only holds it.
 */
public class FlutterEngineGroup {
}
