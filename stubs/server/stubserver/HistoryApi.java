package stubserver;

/**
 * Part of the stand-in recharge server (see StubServer): the history lists and the reports.
 */
final class HistoryApi {

    private HistoryApi() {
    }

    static void register(StubServer server) {
    }
}
