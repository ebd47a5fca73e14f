/*
 * Sealed base joining MainCoroutineDispatcher and Delay; the opt-in is required because Delay is
 * internal coroutines API.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.core

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

sealed class NonInstantiableBase : MainCoroutineDispatcher(), Delay
