package stubserver;

/**
 * Part of the stand-in recharge server (see StubServer): notices, offers, access logs, complaints and chat, distributors and e-cards.
 */
final class SupportApi {

    private SupportApi() {
    }

    static void register(StubServer server) {
    }
}
