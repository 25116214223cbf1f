package stubserver;

/**
 * Part of the stand-in recharge server (see StubServer): the account settings: PIN, password, rates, lock and options.
 */
final class SettingsApi {

    private SettingsApi() {
    }

    static void register(StubServer server) {
    }
}
