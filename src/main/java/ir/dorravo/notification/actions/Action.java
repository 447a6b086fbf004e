package ir.dorravo.notification.actions;

import io.reactivex.Completable;

import ir.dorravo.notification.push.AppInstallException;

/**
 * What a notification, one of its buttons or a dialog's button does when tapped.
 */
public interface Action {
    /**
     * Run the action.
     *
     * @param actionContext Notification action context
     * @throws AppInstallException App install exception
     */
    void execute(ActionContext actionContext) throws AppInstallException;


    /**
     * Run the action asynchronously.
     *
     * @param actionContext Notification action context
     * @return A completable tracking the completion of the action
     */
    Completable executeAsync(ActionContext actionContext);
}
