package n5

/**
 * Returns `true` if the class is final and not an enum class
 */
fun e_2.isEffectivelyFinal(): Boolean = l() == F_2.FINAL && h() != f_2.ENUM_CLASS
