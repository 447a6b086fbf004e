/*
 * Collects per-frame timing from Window frame-metrics callbacks (API 24 and up) and keeps running
 * totals that a caller reads and clears through takeSnapshot. attachToActivity creates the window
 * maps and registers one shared listener. attachWindows and detachWindow add or remove single
 * windows, and detachFromActivity unregisters every tracked window and drops the maps. Each
 * callback adds one frame's durations in milliseconds and refreshes that window's timestamp.
 * snapshot turns the totals into per-frame averages and a jank percentage.
 */
package app.performance.frames

import app.ContextHolder
import app.util.FeatureGate
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.FrameMetrics
import android.view.Window
import android.view.Window.OnFrameMetricsAvailableListener
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic

internal object FrameMetricsCollector {

    /**
     * Totals since the last reset. Durations are summed in milliseconds and divided by frameCount
     * only in snapshot.
     */
    private var frameCount: Int = 0
    private var jankyFrames: Int = 0
    private var totalRenderDuration: Float = 0.0f
    private var totalLayoutDuration: Float = 0.0f
    private var totalDrawDuration: Float = 0.0f
    private var totalGpuDuration: Float = 0.0f
    private var totalAnimationDuration: Float = 0.0f

    /**
     * Null until attachToActivity and again after detachFromActivity. While null, the puts in
     * attachListener and recordStartTime do nothing. WeakHashMap keys let a collected Window drop
     * out.
     */
    private var frameListeners: WeakHashMap<Window, OnFrameMetricsAvailableListener>? = null
    private var windowStartTimes: WeakHashMap<Window, Long>? = null

    /**
     * One instance is shared by every window, so all windows feed the same counters.
     */
    private val FrameMetricsListener = OnFrameMetricsAvailableListener { window, frameMetrics, _ ->
        accumulate(frameMetrics)
        recordStartTime(window)
    }

    fun attachWindows(windows: List<Any>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Non-Window objects are skipped, as are windows that already have a listener in the
            // map.
            windows
                    .filterIsInstance<Window>().filter { frameListeners?.get(it) == null }
                    .forEach { attachListener(it) }
        }
    }

    fun attachToActivity(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (FeatureGate.isEnabled(ContextHolder.getContext())) {
                // Fresh maps replace any earlier ones, so windows tracked before this call are no
                // longer listed.
                frameListeners = WeakHashMap()
                windowStartTimes = WeakHashMap()

                val listener = defaultListener()
                val window = activity.window

                recordStartTime(window)
                try {
                    // Handler() binds to the calling thread's looper. A thrown exception is
                    // swallowed and leaves the window out of the map.
                    activity.window.addOnFrameMetricsAvailableListener(listener, Handler())
                    frameListeners?.put(activity.window, listener)
                } catch (ex: Exception) {
                }
            }
        }
    }

    fun detachFromActivity(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (FeatureGate.isEnabled(ContextHolder.getContext())) {
                // Unregisters every tracked window, not only this activity's.
                frameListeners?.forEach { (window, listener) ->
                    try {
                        window.removeOnFrameMetricsAvailableListener(listener)
                    } catch (ex: Exception) {
                    }
                }

                frameListeners = null
                windowStartTimes = null
            }
        }
    }

    fun detachWindow(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only a window present in the map is unregistered.
            frameListeners?.remove(window)?.let { listener ->
                try {
                    window.removeOnFrameMetricsAvailableListener(listener)
                } catch (ex: Exception) {
                }
            }
        }
    }

    @JvmStatic
    fun takeSnapshot(): FrameStats {
        val snapshot = snapshot()
        reset()
        return snapshot
    }

    fun getWindowStartTime(window: Window?): Long? {
        // Returns null for a null window, an untracked window, or when the maps are null.
        return if (window == null) null else windowStartTimes?.get(window)
    }

    private fun attachListener(window: Window) {
        val listener = defaultListener()

        recordStartTime(window)
        try {
            window.addOnFrameMetricsAvailableListener(listener, Handler(Looper.getMainLooper()))
            frameListeners?.put(window, listener)
        } catch (ex: Exception) {
        }
    }

    private fun defaultListener(): OnFrameMetricsAvailableListener {
        return FrameMetricsListener
    }

    private fun recordStartTime(window: Window) {
        // Overwritten on every frame callback, so after the first frame this holds the time of the
        // latest callback rather than the attach time.
        windowStartTimes?.put(window, System.currentTimeMillis())
    }

    fun reset() {
        frameCount = 0
        jankyFrames = 0
        totalRenderDuration = 0.0f
        totalLayoutDuration = 0.0f
        totalDrawDuration = 0.0f
        totalGpuDuration = 0.0f
        totalAnimationDuration = 0.0f
    }

    fun snapshot(): FrameStats {
        // With frameCount 0 the Float divisions yield NaN. For example, 3 janky frames out of 120
        // give a jankPercent of 2.5.
        return FrameStats(
                frameCount,
                jankyFrames,
                100 * (jankyFrames.toFloat() / frameCount),
                totalRenderDuration / frameCount,
                totalLayoutDuration / frameCount,
                totalDrawDuration / frameCount,
                totalGpuDuration / frameCount,
                totalAnimationDuration / frameCount
        )
    }

    private fun accumulate(metrics: FrameMetrics) {
        ++frameCount

        val frameDuration = getMetricMillis(metrics, FrameMetrics.TOTAL_DURATION)

        // Frames longer than ~17 ms miss the 60 fps budget
        if (frameDuration > 17.0f) {
            ++jankyFrames
        }
        totalRenderDuration += frameDuration
        totalLayoutDuration += getMetricMillis(metrics, FrameMetrics.LAYOUT_MEASURE_DURATION)
        totalDrawDuration += getMetricMillis(metrics, FrameMetrics.DRAW_DURATION)
        totalGpuDuration += getMetricMillis(metrics, FrameMetrics.COMMAND_ISSUE_DURATION)
        totalAnimationDuration += getMetricMillis(metrics, FrameMetrics.ANIMATION_DURATION)
    }

    private fun getMetricMillis(metrics: FrameMetrics, metricId: Int): Float {
        // getMetric reports nanoseconds, so 20,000,000 ns becomes 20.0 ms.
        return (metrics.getMetric(metricId) * 1E-6).toFloat()
    }
}
