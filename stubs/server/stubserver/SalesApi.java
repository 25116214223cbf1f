package stubserver;

/**
 * Part of the stand-in recharge server (see StubServer): prepaid cards, bill pay, air tickets, bank payment, balance cards and add balance.
 */
final class SalesApi {

    private SalesApi() {
    }

    static void register(StubServer server) {
    }
}
