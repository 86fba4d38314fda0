package market;

/** The market stand-in's pages and feeds (HTML, RSS, images, the Twitter timeline). */
final class Pages {
    private Pages() {
    }

    static MarketServer.Response answer(MarketServer.Request request) {
        return null;
    }
}
