/*
 * Backs Kotlin's Random with the calling thread's ThreadLocalRandom, fetched anew on each
 * provideRandom call.
 */
package app.random

import kotlin.random.AbstractPlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : AbstractPlatformRandom() {
   override fun provideRandom(): Random = ThreadLocalRandom.current()
}
