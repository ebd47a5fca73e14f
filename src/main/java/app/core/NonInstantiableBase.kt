package app.core

import hd.h0_2
import hd.j1_2

/**
 * Sealed, so it is abstract and subclassed only within this package and module.
 */
sealed class NonInstantiableBase : j1_2(), h0_2
