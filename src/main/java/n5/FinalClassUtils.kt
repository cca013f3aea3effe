package n5

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.Modality

/**
 * Returns `true` if the class is final and not an enum class
 */
fun ClassDescriptor.isEffectivelyFinal(): Boolean = modality == Modality.FINAL && kind != ClassKind.ENUM_CLASS
