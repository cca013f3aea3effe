package n5

interface ModuleDependencyProvider {
    @G4.e_2
    fun getPackageDescriptors(fqName: M5.c_2): List<ModuleDescriptorOwner>
    /**
     * nameFilter decides which subpackage names appear in the result.
     */
    fun getSubPackagesOf(fqName: M5.c_2, nameFilter: (M5.f_2) -> Boolean): Collection<M5.c_2>
}
