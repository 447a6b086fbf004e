package ir.dorravo.notification.actions;

import io.reactivex.Completable;

import ir.dorravo.notification.push.AppInstallException;

/**
 * An interface to provide an in app install mechanism.
 */
public interface AppInstaller {
    /**
     * Install app.
     *
     * @param actionContext Notification action context
     * @throws AppInstallException App install exception
     */
    void install(ActionContext actionContext) throws AppInstallException;


    /**
     * Install app asynchronously.
     *
     * @param actionContext Notification action context
     * @return A completable tracking the completion of the installation
     */
    Completable installAsync(ActionContext actionContext);
}
