package n5

interface ModuleDescriptor : m_2 {
    override fun <R, D> a(visitor: o_2<R, D>, data: D): R =
            visitor.a(this, data)

    /**
     * Modules are roots, so this returns null unless an implementation overrides it.
     */
    override fun b(): m_2? = null

    fun p(): k5.j_2

    /**
     * Returns null when the module lacks the capability.
     */
    fun <T> getCapability(capability: ModuleCapability<T>): T?

    fun H0(fqName: M5.c_2): W_2

    fun r0(): List<ModuleDescriptor>

    fun c0(targetModule: ModuleDescriptor): Boolean

    fun t(fqName: M5.c_2, nameFilter: (M5.f_2) -> Boolean): Collection<M5.c_2>
}
