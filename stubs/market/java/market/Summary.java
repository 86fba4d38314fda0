package market;

/** The market stand-in's Yahoo v10 quoteSummary and v8 chart answers. */
final class Summary {
    private Summary() {
    }

    static MarketServer.Response answer(MarketServer.Request request) {
        return null;
    }
}
