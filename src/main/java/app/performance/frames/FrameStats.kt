/*
 * Immutable counts plus per-frame averages, as produced by FrameMetricsCollector.snapshot, with a
 * readable multi-line rendering for logs.
 */
package app.performance.frames

/**
 * jankPercent is in the range 0 to 100. The five duration fields are mean milliseconds per frame.
 */
internal data class FrameStats(val frameCount: Int, val jankyFrames: Int, val jankPercent: Float, var renderDuration: Float, var layoutDuration: Float, var drawDuration: Float, var gpuDuration: Float, var animationDuration: Float) {
    /**
     * Values use two decimals in the default locale. For example, a jankPercent of 2.5 prints as
     * "2.50% of all frames".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("frames rendered: ")
                .append(frameCount)
                .append('\n')
        builder.append("janky frames: ")
                .append(jankyFrames)
                .append(" (").append(String.format("%.2f", jankPercent))
                .append("% of all frames)\n")
        builder.append("average render duration: ").append(String.format("%.2f", renderDuration))
                .append(" ms\n")
        builder.append("average layout measure duration: ").append(String.format("%.2f", layoutDuration))
                .append(" ms\n")
        builder.append("average draw duration: ").append(String.format("%.2f", drawDuration))
                .append(" ms\n")
        builder.append("average GPU commands duration: ").append(String.format("%.2f", gpuDuration))
                .append(" ms\n")
        builder.append("average animation duration: ").append(String.format("%.2f", animationDuration))
                .append(" ms\n")
        return builder.toString()
    }
}
