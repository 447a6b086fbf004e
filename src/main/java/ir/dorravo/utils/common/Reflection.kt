package ir.dorravo.utils.common

object Reflection {
    /** Throws when the class or the method is absent. */
    fun invokeStaticMethod(className: String, methodName: String, parameterTypes: Array<Class<*>>, vararg args: Any?): Any? =
        Class.forName(className).getMethod(methodName, *parameterTypes).invoke(null, *args)
}
