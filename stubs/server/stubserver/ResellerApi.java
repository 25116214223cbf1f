package stubserver;

/**
 * Part of the stand-in recharge server (see StubServer): the sub-resellers: list, add, edit, rates, payments and details.
 */
final class ResellerApi {

    private ResellerApi() {
    }

    static void register(StubServer server) {
    }
}
