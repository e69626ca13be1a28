// Stand-in for Flutter's FlutterPlugin interface.
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * Has no members, unlike Flutter's binding, which gives the messenger and context.
     */
    class FlutterPluginBinding {
    }
}
