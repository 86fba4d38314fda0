package market;

import static market.MarketServer.jsonString;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for Yahoo Finance's v7 quote, v1 predefined screener, autocomplete search (s.yimg.com)
 * and market-time answers, computed from data/instruments.tsv (one row per symbol; change is
 * price - previousClose) and data/market.tsv (the market's status, message and quote time).
 */
final class Yahoo {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mma z", Locale.US)
            .withZone(ZoneId.of("Pacific/Auckland"));

    private Yahoo() {
    }

    static MarketServer.Response answer(MarketServer.Request request) throws IOException {
        boolean api = request.host.matches("query[12]\\.finance\\.yahoo\\.com");
        if (api && request.path.equals("/v7/finance/quote")) {
            return quotes(request);
        }
        if (api && request.path.equals("/v1/finance/screener/predefined/saved")) {
            return screener(request);
        }
        if (request.host.equals("nz.finance.yahoo.com") && request.path.endsWith("/finance.market-time")) {
            Map<String, String> market = market();
            return json("{\"data\":{\"status\":" + jsonString(market.get("status"))
                    + ",\"message\":" + jsonString(market.get("message")) + "}}");
        }
        if (request.host.equals("s.yimg.com") && request.path.equals("/aq/autoc")) {
            return search(request);
        }
        return null;
    }

    /** symbols: comma-separated; each known one in the order asked, unknown ones left out. */
    private static MarketServer.Response quotes(MarketServer.Request request) throws IOException {
        List<Map<String, String>> rows = MarketServer.table("instruments");
        // Every quote gets the single quote time from data/market.tsv, whereas Yahoo gives each
        // instrument the time of its own last trade, so the times of different symbols can differ
        // there.
        long time = Long.parseLong(market().get("time"));
        StringJoiner result = new StringJoiner(",");
        for (String symbol : new LinkedHashSet<>(Arrays.asList(request.param("symbols", "").split("[,\\s]+")))) {
            rows.stream().filter(row -> row.get("symbol").equalsIgnoreCase(symbol)).findFirst()
                    .ifPresent(row -> result.add(quote(row, time)));
        }
        return json("{\"quoteResponse\":{\"result\":[" + result + "],\"error\":null}}");
    }

    /** The NZX shares sorted as scrIds says (day_gainers, day_losers, most_actives), from start, up to count. */
    private static MarketServer.Response screener(MarketServer.Request request) throws IOException {
        String id = request.param("scrIds", "");
        Comparator<Map<String, String>> byPercent = Comparator.comparing(Yahoo::percent);
        Comparator<Map<String, String>> order = switch (id) {
            case "day_gainers" -> byPercent.reversed();
            case "day_losers" -> byPercent;
            case "most_actives" -> Comparator.comparing((Map<String, String> row) -> number(row, "volume")).reversed();
            default -> null;
        };
        int sign = id.equals("day_gainers") ? 1 : id.equals("day_losers") ? -1 : 0; // the sign of the change a mover needs
        long time = Long.parseLong(market().get("time"));
        List<String> quotes = order == null ? List.of() : MarketServer.table("instruments").stream()
                .filter(row -> row.get("exchange").equals("NZE") && row.get("quoteType").equals("EQUITY"))
                .filter(row -> sign == 0 || percent(row).signum() == sign)
                .sorted(order)
                .skip(Integer.parseInt(request.param("start", "0")))
                .limit(Integer.parseInt(request.param("count", "25")))
                .map(row -> quote(row, time))
                .collect(Collectors.toList());
        return json("{\"finance\":{\"result\":[{\"id\":" + jsonString(id) + ",\"count\":" + quotes.size()
                + ",\"quotes\":[" + String.join(",", quotes) + "]}]}}");
    }

    /** JSONP on one line: up to 10 instruments whose symbol or name holds the query, any case. */
    private static MarketServer.Response search(MarketServer.Request request) throws IOException {
        String query = request.param("query", "").trim();
        String wanted = query.toLowerCase(Locale.ROOT);
        String hits = MarketServer.table("instruments").stream()
                .filter(row -> !wanted.isEmpty() && Stream.of("symbol", "shortName", "longName")
                        .anyMatch(column -> row.get(column).toLowerCase(Locale.ROOT).contains(wanted)))
                .limit(10)
                .map(row -> "{\"symbol\":" + jsonString(row.get("symbol")) + ",\"name\":" + jsonString(row.get("longName"))
                        + ",\"exch\":" + jsonString(row.get("exchange")) + "}")
                .collect(Collectors.joining(","));
        return MarketServer.Response.of("text/javascript;charset=utf-8", request.param("callback", "callback")
                + "({\"ResultSet\":{\"Query\":" + jsonString(query) + ",\"Result\":[" + hits + "]}});");
    }

    /** One v7 quote: numbers as {"raw":..,"fmt":..}, the time as integer epoch seconds. */
    private static String quote(Map<String, String> row, long time) {
        BigDecimal price = number(row, "price");
        BigDecimal previous = number(row, "previousClose");
        BigDecimal percent = percent(row);
        BigDecimal cap = number(row, "marketCap");
        BigDecimal pe = number(row, "trailingPE");
        int decimals = row.get("quoteType").equals("CURRENCY") ? 4 : price.compareTo(BigDecimal.ONE) < 0 ? 3 : 2;
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (String key : new String[] {"symbol", "shortName", "longName", "exchange", "quoteType", "currency"}) {
            json.add(jsonString(key) + ":" + jsonString(row.get(key)));
        }
        json.add("\"regularMarketPrice\":" + price(price, decimals));
        json.add("\"regularMarketChange\":" + price(price.subtract(previous), decimals));
        json.add("\"regularMarketChangePercent\":" + value(percent, String.format(Locale.US, "%.2f%%", percent)));
        json.add("\"regularMarketPreviousClose\":" + price(previous, decimals));
        for (String[] key : new String[][] {{"regularMarketOpen", "open"}, {"regularMarketDayLow", "dayLow"},
                {"regularMarketDayHigh", "dayHigh"}, {"fiftyTwoWeekLow", "fiftyTwoWeekLow"},
                {"fiftyTwoWeekHigh", "fiftyTwoWeekHigh"}}) {
            json.add(jsonString(key[0]) + ":" + price(number(row, key[1]), decimals));
        }
        json.add("\"regularMarketVolume\":" + value(number(row, "volume"), large(number(row, "volume"), 3)));
        json.add("\"averageVolume\":" + value(number(row, "averageVolume"), large(number(row, "averageVolume"), 3)));
        if (cap.signum() > 0) {
            json.add("\"marketCap\":" + value(cap, large(cap, 2)));
        }
        if (pe.signum() > 0) {
            json.add("\"trailingPE\":" + value(pe, String.format(Locale.US, "%.2f", pe)));
        }
        json.add("\"regularMarketTime\":" + value(BigDecimal.valueOf(time), TIME.format(Instant.ofEpochSecond(time))));
        return json.toString();
    }

    /** The % change from the previous close, to 4 decimals. */
    private static BigDecimal percent(Map<String, String> row) {
        BigDecimal previous = number(row, "previousClose");
        if (previous.signum() == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal change = number(row, "price").subtract(previous);
        return change.multiply(BigDecimal.valueOf(100)).divide(previous, 4, RoundingMode.HALF_UP);
    }

    private static BigDecimal number(Map<String, String> row, String column) {
        return new BigDecimal(row.get(column));
    }

    private static Map<String, String> market() throws IOException {
        return MarketServer.table("market").get(0);
    }

    private static String price(BigDecimal raw, int decimals) {
        return value(raw, String.format(Locale.US, "%,." + decimals + "f", raw));
    }

    /** 2461230 with 3 decimals is "2.461M"; below a million the whole number, grouped. */
    private static String large(BigDecimal raw, int decimals) {
        String[] units = {"T", "B", "M"};
        for (int i = 0; i < units.length; i++) {
            BigDecimal unit = BigDecimal.TEN.pow(12 - 3 * i);
            if (raw.compareTo(unit) >= 0) {
                return String.format(Locale.US, "%." + decimals + "f%s", raw.divide(unit), units[i]);
            }
        }
        return String.format(Locale.US, "%,d", raw.longValue());
    }

    private static String value(BigDecimal raw, String fmt) {
        return "{\"raw\":" + raw.toPlainString() + ",\"fmt\":" + jsonString(fmt) + "}";
    }

    private static MarketServer.Response json(String body) {
        return MarketServer.Response.of("application/json;charset=utf-8", body);
    }
}
