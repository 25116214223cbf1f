package app.util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

/**
 * Supplies a Kotlin Random backed by the calling thread's ThreadLocalRandom, looked up again on
 * every getImpl call.
 */
public final class CurrentRandom extends AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
