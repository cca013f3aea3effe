package n5

/**
 * ensureValidModule calls this on every check where the capability is present.
 */
interface InvalidModuleListener {
    /**
     * Callback that is invoked when an invalid module descriptor is accessed.
     */
    fun onInvalidModule(module: ModuleDescriptor)
}
