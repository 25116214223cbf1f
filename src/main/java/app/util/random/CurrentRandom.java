package app.util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import randombase.RandomProviderBase;

public final class CurrentRandom extends RandomProviderBase {
    @Override
    public Random getRandom() {
        ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
        return threadLocalRandom;
    }
}
