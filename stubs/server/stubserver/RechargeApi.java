package stubserver;

/**
 * Part of the stand-in recharge server (see StubServer): mobile recharge (three stages and the direct route), mobile money and SMS.
 */
final class RechargeApi {

    private RechargeApi() {
    }

    static void register(StubServer server) {
    }
}
