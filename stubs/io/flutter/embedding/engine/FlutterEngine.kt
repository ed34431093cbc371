// Stand-in for Flutter's engine: no Dart VM runs; it only holds the messenger that the
// channels talk over (the Dart side is played by the example or a test).
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
