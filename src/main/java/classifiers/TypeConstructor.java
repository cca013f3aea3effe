/*
 * Declares what a type constructor must supply: its type parameters, supertypes, built-ins, a
 * refined copy, its declaring classifier and whether it is denotable. Extending
 * TypeConstructorMarker lets implementations go wherever that marker type is accepted.
 */
package classifiers;

import java.util.Collection;
import java.util.List;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner;
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker;

/**
 * Mirrors kotlin-reflect's TypeConstructor, member for member.
 */
public interface TypeConstructor extends TypeConstructorMarker {
    List<TypeParameterDescriptor> getParameters();
    Collection<KotlinType> getSupertypes();
    KotlinBuiltIns getBuiltIns();
    /**
     * The return type is this interface, so refining against a KotlinTypeRefiner stays within the
     * same contract.
     */
    TypeConstructor refine(KotlinTypeRefiner kotlinTypeRefiner);
    ClassifierDescriptor getDeclarationDescriptor();
    boolean isDenotable();
}
