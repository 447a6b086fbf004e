package ir.dorravo.notification.inapp

/** What an in-app message shows: a web page in a layout, for duration milliseconds when given. */
internal class InAppMessageContent(val url: String, val duration: Long?, val shouldVerticalDragDismiss: Boolean) {
    var layout = InAppMessageLayout.CENTER_MODAL
}
