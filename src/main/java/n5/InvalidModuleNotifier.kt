package n5

/**
 * A module with no listener under this key fails every ensureValidModule call.
 */
val invalidModuleNotifierKey = ModuleCapability<InvalidModuleListener>("InvalidModuleNotifier")

// Reports the access to the module's listener, or throws if no listener is registered
fun ModuleDescriptor.ensureValidModule() {
    (getCapability(invalidModuleNotifierKey)
        ?: throw InvalidModuleException("Accessing invalid module descriptor $this"))
        .onInvalidModule(this)
}
