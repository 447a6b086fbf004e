package ir.dorravo.notification.push

class AppInstallException(message: String) : Exception(message)

internal class NotificationBuildException(message: String) : Exception(message)
