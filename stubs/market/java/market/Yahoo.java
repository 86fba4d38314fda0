package market;

/** The Yahoo Finance answers of the market stand-in (JSON services). */
final class Yahoo {
    private Yahoo() {
    }

    static MarketServer.Response answer(MarketServer.Request request) {
        return null;
    }
}
