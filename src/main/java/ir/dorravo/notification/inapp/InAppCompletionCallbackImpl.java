/*
 * When an in-app message completes, clears the controller's showing flag and current message, then
 * forwards to the wrapped callback if there is one.
 */
package ir.dorravo.notification.inapp;

public final class InAppCompletionCallbackImpl implements CompletionCallback {
    public InAppCompletionCallbackImpl(InAppMessageController controller, InAppMessageCallbackImpl callback) {
        this.controller = controller;
        this.callback = callback;
    }

    public final InAppMessageController controller;
    public final CompletionCallback callback;

    @Override
    public final void onComplete() {
        // Mark as not showing and remove InAppMessage as currently showing.
        controller.showing = false;
        synchronized (controller.lock) {
            controller.currentMessage = null;
        }
        // The chained callback runs only after both fields are reset.
        if (callback != null) callback.onComplete();
    }
}
