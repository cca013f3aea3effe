package n5

/**
 * Links a package fqName to its containing module and source.
 */
interface ModuleDescriptorOwner : g_2 {
    val fqName: M5.c_2

    val containingModule: ModuleDescriptor

    val descriptorSource: X5.k_2
}
