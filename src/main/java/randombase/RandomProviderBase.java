// Own minimal stand-in for Kotlin's kotlin.random.AbstractPlatformRandom (kotlin-stdlib is not
// among the app's libraries): a base class whose subclasses supply the java.util.Random to use.
package randombase;

import java.util.Random;

public abstract class RandomProviderBase {

    public abstract Random getRandom();
}
