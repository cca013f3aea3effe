/*
 * Extends the reflection module descriptor with capability lookup and internal-visibility checks,
 * and fixes visitor dispatch and containment for modules.
 */
package n5

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptorVisitor
import kotlin.reflect.jvm.internal.impl.descriptors.PackageViewDescriptor
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

interface ModuleDescriptor : kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor {
    /**
     * Double dispatch: a visitor reaches its module-specific handler through this call.
     */
    override fun <R, D> accept(visitor: DeclarationDescriptorVisitor<R, D>, data: D): R =
            visitor.visitModuleDeclaration(this, data)

    /**
     * A module is a root of the declaration tree, so it has no container.
     */
    override fun getContainingDeclaration(): DeclarationDescriptor? = null

    override fun getBuiltIns(): KotlinBuiltIns

    /**
     * Returns null when the module does not provide the capability, and ensureValidModule throws
     * in that case.
     */
    fun <T> getCapability(capability: ModuleCapability<T>): T?

    override fun getPackage(fqName: FqName): PackageViewDescriptor

    override fun getExpectedByModules(): List<ModuleDescriptor>

    fun shouldSeeInternalsOf(targetModule: ModuleDescriptor): Boolean

    override fun getSubPackagesOf(fqName: FqName, nameFilter: (Name) -> Boolean): Collection<FqName>
}
