/*
 * Supplies package descriptor owners for a package name and lists its subpackages that pass a name
 * filter.
 */
package n5

import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

interface ModuleDependencyProvider {
    @Deprecated("")
    fun getPackageDescriptors(fqName: FqName): List<ModuleDescriptorOwner>
    fun getSubPackagesOf(fqName: FqName, nameFilter: (Name) -> Boolean): Collection<FqName>
}
