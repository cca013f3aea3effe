/*
 * Describes a class or package fragment by its fully qualified name, the module that contains it,
 * and the scope of its members.
 */
package n5

import kotlin.reflect.jvm.internal.impl.descriptors.ClassOrPackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

interface ModuleDescriptorOwner : ClassOrPackageFragmentDescriptor {
    val fqName: FqName

    val containingModule: ModuleDescriptor

    val memberScope: MemberScope
}
