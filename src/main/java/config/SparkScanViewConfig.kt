package config

import app.time.TimeInterval
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.core.source.TorchState

/**
 * How the spark scan view starts and how long a capture runs: the timeouts of continuous and
 * single captures, and the capture mode, torch state and hand mode used until the user picks
 * others.
 */
class SparkScanViewConfig {
    var continuousCaptureTimeout: TimeInterval = TimeInterval.ofSeconds(10f)
    var singleCaptureTimeout: TimeInterval = TimeInterval.ofSeconds(5f)
    var defaultCaptureMode: SparkScanViewCaptureMode = SparkScanViewCaptureMode.SINGLE
    var defaultTorchState: TorchState = TorchState.OFF
    var defaultHandMode: SparkScanViewHandMode = SparkScanViewHandMode.RIGHT
}
