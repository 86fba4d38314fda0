package market;

/** The market stand-in's Yahoo v7 quote, v1 screener, autocomplete search and market-time answers. */
final class Yahoo {
    private Yahoo() {
    }

    static MarketServer.Response answer(MarketServer.Request request) {
        return null;
    }
}
