/*
 * Serves Yahoo Finance v10 quoteSummary and v8 chart requests from the market data tables and
 * writes the answers as JSON. A request comes in through answer, which picks quoteSummary or chart
 * by path. For quoteSummary, a Share loads the instrument's rows once, and each requested module
 * is built from them. For chart, the bars are cut to the range and then merged per interval. Every
 * answer is built as nested LinkedHashMaps through obj, so keys keep their insertion order, and
 * write turns those maps into the JSON text.
 */
package market;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The market stand-in's Yahoo v10 quoteSummary and v8 chart answers (hosts query1 and
 * query2.finance.yahoo.com), computed from the data folder: instruments.tsv (the quote),
 * history.tsv and intraday.tsv (prices), statistics.tsv, profiles.tsv, officers.tsv and
 * income/balance/cashflow.tsv (statement periods). Numbers go as {"raw":..,"fmt":..}; a figure the
 * data can't give goes as {} (which the app shows as "-"). An unknown symbol gets no result.
 */
final class Summary {
    private static final ZoneId NZ = ZoneId.of("Pacific/Auckland");
    /** A daily row is stamped with the NZX close of its day. */
    private static final LocalTime CLOSE = LocalTime.of(16, 45);
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern RANGE = Pattern.compile("(\\d+)(d|wk|mo|y)");
    private static final Pattern MINUTES = Pattern.compile("(\\d+)([mh])");

    private Summary() {
    }

    static MarketServer.Response answer(MarketServer.Request request) throws IOException {
        if (!request.host.matches("query[12]\\.finance\\.yahoo\\.com")) {
            return null;
        }
        String summary = "/v10/finance/quoteSummary/";
        String chart = "/v8/finance/chart/";
        if (request.path.startsWith(summary)) {
            return json("quoteSummary", quoteSummary(request.path.substring(summary.length()), request.param("modules", "")));
        }
        if (request.path.startsWith(chart)) {
            // Only range and interval are read here. Yahoo's chart endpoint also accepts period1,
            // period2, events and includePrePost, and this code ignores them, so a request that
            // gives only period1 and period2 gets the default one-month range instead of the span
            // it asked for.
            return json("chart", chart(request.path.substring(chart.length()),
                    request.param("range", "1mo"), request.param("interval", "1d")));
        }
        return null;
    }

    /** The answer; no result (an unknown symbol, or no prices) goes as Yahoo sends it: a null result and an error. */
    private static MarketServer.Response json(String name, Map<String, Object> result) {
        Object error = result == null ? obj("code", "Not Found", "description", "No data found, symbol may be delisted") : null;
        return MarketServer.Response.of("application/json;charset=utf-8",
                write(obj(name, obj("result", result == null ? null : List.of(result), "error", error))));
    }

    // ---- v10 quoteSummary: the modules asked for, of the symbol asked for ----

    private static Map<String, Object> quoteSummary(String symbol, String modules) throws IOException {
        Map<String, String> quote = row("instruments", symbol);
        if (quote == null) {
            return null;
        }
        Share share = new Share(symbol, quote);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String module : modules.split(",")) {
            Object value = share.module(module.trim());
            if (value != null) {
                result.put(module.trim(), value);
            }
        }
        return result;
    }

    /** One instrument with its data, and the figures its modules derive from the data. */
    private static final class Share {
        final String symbol;
        final Map<String, String> quote;
        final Map<String, String> stats;
        final List<Bar> days;
        final List<Map<String, String>> incomeQ, incomeA, balanceQ, cashflowQ;
        final double last, prev, shares, cap, revenue, income, equity, cash, debt, ebitda, ev, eps, trailingRate;

        Share(String symbol, Map<String, String> quote) throws IOException {
            this.symbol = symbol;
            this.quote = quote;
            stats = row("statistics", symbol);
            days = bars("history", symbol);
            incomeQ = periods("income", symbol, "quarterly");
            incomeA = periods("income", symbol, "annual");
            balanceQ = periods("balance", symbol, "quarterly");
            cashflowQ = periods("cashflow", symbol, "quarterly");
            last = d(quote, "price");
            prev = d(quote, "previousClose");
            shares = d(quote, "sharesOutstanding");
            cap = positive(d(quote, "marketCap"));
            revenue = ttm(incomeQ, "totalRevenue");
            income = ttm(incomeQ, "netIncome");
            equity = latest(balanceQ, "totalAssets") - latest(balanceQ, "totalLiab");
            cash = latest(balanceQ, "cash") + latest(balanceQ, "shortTermInvestments");
            debt = latest(balanceQ, "shortLongTermDebt") + latest(balanceQ, "longTermDebt");
            ebitda = ttm(incomeQ, "ebit") + ttm(cashflowQ, "depreciation");
            ev = cap + debt - cash;
            eps = income / shares;
            trailingRate = d(stats, "trailingAnnualDividendRate");
        }

        Object module(String name) throws IOException {
            return switch (name) {
                case "price" -> priceModule();
                case "summaryDetail" -> summaryDetail();
                case "defaultKeyStatistics" -> stats == null ? null : keyStatistics();
                case "financialData" -> stats == null ? null : financialData();
                case "calendarEvents" -> stats == null ? null : calendarEvents();
                case "assetProfile" -> assetProfile();
                case "incomeStatementHistory" -> statements(incomeA, "incomeStatementHistory");
                case "incomeStatementHistoryQuarterly" -> statements(incomeQ, "incomeStatementHistory");
                case "balanceSheetHistory" -> statements(periods("balance", symbol, "annual"), "balanceSheetStatements");
                case "balanceSheetHistoryQuarterly" -> statements(balanceQ, "balanceSheetStatements");
                case "cashflowStatementHistory" -> statements(periods("cashflow", symbol, "annual"), "cashflowStatements");
                case "cashflowStatementHistoryQuarterly" -> statements(cashflowQ, "cashflowStatements");
                default -> null;
            };
        }

        Map<String, Object> priceModule() throws IOException {
            long time = days.isEmpty() ? quoteDay() : days.get(days.size() - 1).time;
            // This price module carries only the fields listed here. Yahoo's price module also
            // holds further fields, such as marketState, and this code never sends them.
            return obj("symbol", symbol, "shortName", quote.get("shortName"), "longName", quote.get("longName"),
                    "exchange", quote.get("exchange"), "quoteType", quote.get("quoteType"), "currency", quote.get("currency"),
                    "regularMarketTime", obj("raw", time, "fmt", DateTimeFormatter.ofPattern("h:mma z", Locale.ENGLISH)
                            .format(Instant.ofEpochSecond(time).atZone(NZ))),
                    "regularMarketPrice", price(last), "regularMarketChange", price(last - prev),
                    "regularMarketChangePercent", pct((last - prev) / prev),
                    "regularMarketOpen", price(d(quote, "open")), "regularMarketDayHigh", price(d(quote, "dayHigh")),
                    "regularMarketDayLow", price(d(quote, "dayLow")), "regularMarketPreviousClose", price(prev),
                    "regularMarketVolume", big(d(quote, "volume")), "marketCap", big(cap));
        }

        Map<String, Object> summaryDetail() {
            double forwardRate = d(stats, "dividendRate");
            return obj("previousClose", price(prev), "open", price(d(quote, "open")),
                    "dayLow", price(d(quote, "dayLow")), "dayHigh", price(d(quote, "dayHigh")),
                    "volume", big(d(quote, "volume")), "averageVolume", big(d(quote, "averageVolume")),
                    "averageVolume10days", big(average(days, 10, b -> b.volume)), "marketCap", big(cap),
                    "fiftyTwoWeekLow", price(d(quote, "fiftyTwoWeekLow")), "fiftyTwoWeekHigh", price(d(quote, "fiftyTwoWeekHigh")),
                    "fiftyDayAverage", price(average(days, 50, b -> b.close)),
                    "twoHundredDayAverage", price(average(days, 200, b -> b.close)),
                    "trailingPE", ratio(positive(d(quote, "trailingPE"))), "forwardPE", ratio(last / d(stats, "forwardEps")),
                    "priceToSalesTrailing12Months", ratio(cap / revenue),
                    "dividendRate", ratio(forwardRate), "dividendYield", pct(forwardRate / last),
                    "trailingAnnualDividendRate", ratio(trailingRate), "trailingAnnualDividendYield", pct(trailingRate / last),
                    "fiveYearAvgDividendYield", ratio(d(stats, "fiveYearAvgDividendYield")),
                    "payoutRatio", pct(trailingRate / positive(eps)), "exDividendDate", date(get(stats, "exDividendDate")),
                    "beta", ratio(d(stats, "beta")), "currency", quote.get("currency"));
        }

        Map<String, Object> keyStatistics() {
            double bookValue = equity / shares;
            double sharesShort = d(stats, "sharesShort");
            String fiscalYearEnd = incomeA.isEmpty() ? "" : incomeA.get(0).get("endDate");
            return obj("enterpriseValue", big(ev), "forwardPE", ratio(last / d(stats, "forwardEps")),
                    "profitMargins", pct(income / revenue), "floatShares", big(d(stats, "floatShares")),
                    "sharesOutstanding", big(shares), "sharesShort", big(sharesShort),
                    "sharesShortPriorMonth", big(d(stats, "sharesShortPriorMonth")),
                    "heldPercentInsiders", pct(d(stats, "heldPercentInsiders")),
                    "heldPercentInstitutions", pct(d(stats, "heldPercentInstitutions")),
                    "shortRatio", ratio(sharesShort / d(quote, "averageVolume")),
                    "shortPercentOfFloat", pct(sharesShort / d(stats, "floatShares")), "beta", ratio(d(stats, "beta")),
                    "bookValue", ratio(bookValue), "priceToBook", ratio(last / bookValue),
                    "lastFiscalYearEnd", date(fiscalYearEnd),
                    "nextFiscalYearEnd", date(fiscalYearEnd.isEmpty() ? "" : LocalDate.parse(fiscalYearEnd).plusYears(1).toString()),
                    "mostRecentQuarter", date(incomeQ.isEmpty() ? "" : incomeQ.get(0).get("endDate")),
                    "earningsQuarterlyGrowth", pct(growth(incomeQ, "netIncome")),
                    "netIncomeToCommon", big(ttm(incomeQ, "netIncomeApplicableToCommonShares")),
                    "trailingEps", ratio(eps), "forwardEps", ratio(d(stats, "forwardEps")), "pegRatio", ratio(d(stats, "pegRatio")),
                    "lastSplitFactor", get(stats, "lastSplitFactor").isEmpty() ? null : stats.get("lastSplitFactor"),
                    "lastSplitDate", date(get(stats, "lastSplitDate")),
                    "enterpriseToRevenue", ratio(ev / revenue), "enterpriseToEbitda", ratio(ev / ebitda),
                    "52WeekChange", pct(last / yearAgo() - 1),
                    "SandP52WeekChange", pct(d(stats, "SandP52WeekChange")));
        }

        Map<String, Object> financialData() {
            double operating = ttm(cashflowQ, "totalCashFromOperatingActivities");
            double currentAssets = latest(balanceQ, "totalCurrentAssets");
            double currentLiabilities = latest(balanceQ, "totalCurrentLiabilities");
            return obj("currentPrice", price(last), "totalCash", big(cash), "totalCashPerShare", ratio(cash / shares),
                    "ebitda", big(ebitda), "totalDebt", big(debt),
                    "quickRatio", ratio((currentAssets - latest(balanceQ, "inventory")) / currentLiabilities),
                    "currentRatio", ratio(currentAssets / currentLiabilities), "totalRevenue", big(revenue),
                    "debtToEquity", ratio(debt / equity * 100), "revenuePerShare", ratio(revenue / shares),
                    "returnOnAssets", pct(income / latest(balanceQ, "totalAssets")), "returnOnEquity", pct(income / equity),
                    "grossProfits", big(latest(incomeA, "grossProfit")),
                    "freeCashflow", big(operating + ttm(cashflowQ, "capitalExpenditures")), "operatingCashflow", big(operating),
                    "revenueGrowth", pct(growth(incomeQ, "totalRevenue")),
                    "grossMargins", pct(ttm(incomeQ, "grossProfit") / revenue), "ebitdaMargins", pct(ebitda / revenue),
                    "operatingMargins", pct(ttm(incomeQ, "operatingIncome") / revenue),
                    "financialCurrency", quote.get("currency"));
        }

        Map<String, Object> calendarEvents() {
            String earnings = get(stats, "earningsDate");
            return obj("earnings", obj("earningsDate", earnings.isEmpty() ? List.of() : List.of(date(earnings))),
                    "exDividendDate", date(get(stats, "exDividendDate")), "dividendDate", date(get(stats, "dividendDate")));
        }

        Map<String, Object> assetProfile() throws IOException {
            Map<String, String> profile = row("profiles", symbol);
            if (profile == null) {
                return null;
            }
            List<Object> officers = new ArrayList<>();
            for (Map<String, String> officer : MarketServer.table("officers")) {
                if (officer.get("symbol").equals(symbol)) {
                    officers.add(obj("maxAge", 1, "name", officer.get("name"), "title", officer.get("title")));
                }
            }
            return obj("website", profile.get("website"), "longBusinessSummary", profile.get("summary"),
                    "companyOfficers", officers, "maxAge", 86400);
        }

        /** The close of the last day on or before the same day a year before the last day. */
        double yearAgo() {
            LocalDate when = days.isEmpty() ? LocalDate.MIN : day(days.get(days.size() - 1)).minusYears(1);
            return days.stream().filter(b -> !day(b).isAfter(when)).mapToDouble(Bar::close).reduce((a, b) -> b).orElse(Double.NaN);
        }
    }

    /** A statement history (newest first), or nothing when the data holds no period. */
    private static Map<String, Object> statements(List<Map<String, String>> periods, String listName) {
        if (periods.isEmpty()) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> period : periods) {
            Map<String, Object> statement = obj("maxAge", 1, "endDate", date(period.get("endDate")));
            for (Map.Entry<String, String> cell : period.entrySet()) {
                if (!List.of("symbol", "period", "endDate").contains(cell.getKey())) {
                    statement.put(cell.getKey(), big(d(period, cell.getKey()) * 1e6));
                }
            }
            list.add(statement);
        }
        return obj(listName, list, "maxAge", 86400);
    }

    /** The statement periods of a symbol ("annual" or "quarterly"), newest first. */
    private static List<Map<String, String>> periods(String table, String symbol, String period) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : MarketServer.table(table)) {
            if (row.get("symbol").equals(symbol) && row.get("period").equals(period)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((Map<String, String> row) -> row.get("endDate")).reversed());
        return rows;
    }

    /** The sum over the last four quarters (statement amounts are in millions). */
    private static double ttm(List<Map<String, String>> quarters, String key) {
        double sum = quarters.size() < 4 ? Double.NaN : 0;
        for (int i = 0; i < 4 && i < quarters.size(); i++) {
            sum += d(quarters.get(i), key) * 1e6;
        }
        return sum;
    }

    private static double latest(List<Map<String, String>> periods, String key) {
        return periods.isEmpty() ? Double.NaN : d(periods.get(0), key) * 1e6;
    }

    /** The latest quarter against the same quarter a year before, when that one is positive. */
    private static double growth(List<Map<String, String>> quarters, String key) {
        return quarters.size() < 5 ? Double.NaN : d(quarters.get(0), key) / positive(d(quarters.get(4), key)) - 1;
    }

    // ---- v8 chart: the range asked for, in bars of the interval asked for ----

    private record Bar(long time, double open, double high, double low, double close, long volume) {
    }

    private static Map<String, Object> chart(String symbol, String range, String interval) throws IOException {
        Map<String, String> quote = row("instruments", symbol);
        List<Bar> all = bars(interval.matches(MINUTES.pattern()) ? "intraday" : "history", symbol);
        int from = start(all, range);
        List<Bar> bars = aggregate(all.subList(from, all.size()), interval);
        if (quote == null || bars.isEmpty()) {
            return null;
        }
        // This meta holds only these keys. Yahoo's chart meta also carries fields such as
        // currentTradingPeriod and validRanges, which are never sent here.
        Map<String, Object> meta = obj("currency", quote.get("currency"), "symbol", symbol,
                "exchangeName", quote.get("exchange"), "instrumentType", quote.get("quoteType"),
                "regularMarketPrice", d(quote, "price"), "chartPreviousClose", from > 0 ? all.get(from - 1).close : null,
                "gmtoffset", NZ.getRules().getOffset(Instant.ofEpochSecond(bars.get(0).time)).getTotalSeconds(),
                "exchangeTimezoneName", NZ.getId(), "dataGranularity", interval, "range", range);
        List<Object> time = new ArrayList<>(), open = new ArrayList<>(), high = new ArrayList<>(),
                low = new ArrayList<>(), close = new ArrayList<>(), volume = new ArrayList<>();
        for (Bar bar : bars) {
            time.add(bar.time);
            open.add(bar.open);
            high.add(bar.high);
            low.add(bar.low);
            close.add(bar.close);
            volume.add(bar.volume);
        }
        return obj("meta", meta, "timestamp", time, "indicators",
                obj("quote", List.of(obj("open", open, "high", high, "low", low, "close", close, "volume", volume))));
    }

    /** A symbol's bars from history.tsv (by date, stamped at the close) or intraday.tsv (by time), oldest first. */
    private static List<Bar> bars(String table, String symbol) throws IOException {
        List<Bar> bars = new ArrayList<>();
        for (Map<String, String> r : MarketServer.table(table)) {
            if (r.get("symbol").equals(symbol)) {
                LocalDateTime at = r.containsKey("time") ? LocalDateTime.parse(r.get("time"), MINUTE)
                        : LocalDate.parse(r.get("date")).atTime(CLOSE);
                bars.add(new Bar(at.atZone(NZ).toEpochSecond(), d(r, "open"), d(r, "high"), d(r, "low"), d(r, "close"),
                        Long.parseLong(r.get("volume"))));
            }
        }
        bars.sort(Comparator.comparingLong(Bar::time));
        return bars;
    }

    /** The first bar in the range that ends at the last bar: "Nd" counts trading days, "ytd", "max". */
    private static int start(List<Bar> bars, String range) {
        Matcher m = RANGE.matcher(range);
        if (bars.isEmpty() || !(m.matches() || range.equals("ytd"))) {
            return 0;
        }
        LocalDate last = day(bars.get(bars.size() - 1));
        LocalDate from;
        if (range.equals("ytd")) {
            from = last.withDayOfYear(1);
        } else {
            int n = Integer.parseInt(m.group(1));
            from = switch (m.group(2)) {
                case "d" -> {
                    List<LocalDate> days = bars.stream().map(Summary::day).distinct().toList();
                    yield days.get(Math.max(0, days.size() - n));
                }
                case "wk" -> last.minusWeeks(n);
                case "mo" -> last.minusMonths(n);
                default -> last.minusYears(n);
            };
        }
        int i = 0;
        while (i < bars.size() && day(bars.get(i)).isBefore(from)) {
            i++;
        }
        return i;
    }

    /** Joins consecutive bars of one interval (2m, 15m, 1h, 1d, 1wk, 1mo, 3mo) into one; a bar is never split. */
    private static List<Bar> aggregate(List<Bar> bars, String interval) {
        Matcher m = MINUTES.matcher(interval);
        long seconds = m.matches() ? Long.parseLong(m.group(1)) * (m.group(2).equals("h") ? 3600 : 60) : 0;
        Function<Bar, Object> bucket = switch (interval) {
            case "1wk" -> b -> day(b).with(DayOfWeek.MONDAY);
            case "1mo" -> b -> YearMonth.from(day(b));
            case "3mo" -> b -> day(b).getYear() * 4 + (day(b).getMonthValue() - 1) / 3;
            default -> seconds > 0 ? b -> b.time / seconds : Summary::day;
        };
        List<Bar> out = new ArrayList<>();
        Object key = null;
        for (Bar b : bars) {
            Object k = bucket.apply(b);
            if (!out.isEmpty() && k.equals(key)) {
                Bar a = out.remove(out.size() - 1);
                b = new Bar(a.time, a.open, Math.max(a.high, b.high), Math.min(a.low, b.low), b.close, a.volume + b.volume);
            }
            out.add(b);
            key = k;
        }
        return out;
    }

    private static LocalDate day(Bar bar) {
        return Instant.ofEpochSecond(bar.time).atZone(NZ).toLocalDate();
    }

    /** When the quotes were taken (data/market.tsv), for instruments without their own history. */
    private static long quoteDay() throws IOException {
        return Long.parseLong(MarketServer.table("market").get(0).get("time"));
    }

    private static double average(List<Bar> bars, int n, ToDoubleFunction<Bar> value) {
        return bars.subList(Math.max(0, bars.size() - n), bars.size()).stream().mapToDouble(value).average().orElse(Double.NaN);
    }

    // ---- data and values ----

    private static Map<String, String> row(String table, String symbol) throws IOException {
        for (Map<String, String> row : MarketServer.table(table)) {
            if (row.get("symbol").equals(symbol)) {
                return row;
            }
        }
        return null;
    }

    private static String get(Map<String, String> row, String key) {
        return row == null || row.get(key) == null ? "" : row.get(key);
    }

    /** A number of a row, NaN when the row or the cell is empty (NaN then runs through any figure made from it). */
    private static double d(Map<String, String> row, String key) {
        String value = get(row, key);
        return value.isEmpty() ? Double.NaN : Double.parseDouble(value);
    }

    private static double positive(double value) {
        return value > 0 ? value : Double.NaN;
    }

    /** A price: 3 decimals under 1, else 2. */
    private static Map<String, Object> price(double v) {
        return number(v, Math.abs(v) < 1 ? 3 : 2, "");
    }

    private static Map<String, Object> ratio(double v) {
        return number(v, 2, "");
    }

    /** A fraction, shown as a percentage. */
    private static Map<String, Object> pct(double v) {
        return Double.isFinite(v) ? obj("raw", round(v, 6), "fmt", round(v * 100, 2).setScale(2).toPlainString() + "%") : obj();
    }

    private static Map<String, Object> number(double v, int decimals, String suffix) {
        return Double.isFinite(v) ? obj("raw", round(v, 4), "fmt", round(v, decimals).setScale(decimals).toPlainString() + suffix) : obj();
    }

    /** An amount or count, shown short as Yahoo does (2.46M, 1.97B, -118.3M). */
    private static Map<String, Object> big(double v) {
        if (!Double.isFinite(v)) {
            return obj();
        }
        String[] units = {"", "k", "M", "B", "T"};
        int unit = 0;
        double scaled = v;
        while (Math.abs(scaled) >= 1000 && unit < units.length - 1) {
            scaled /= 1000;
            unit++;
        }
        return obj("raw", Math.round(v), "fmt", round(scaled, unit == 0 ? 0 : 2).toPlainString() + units[unit]);
    }

    /** A day: raw is its midnight UTC in epoch seconds, fmt yyyy-MM-dd. */
    private static Map<String, Object> date(String iso) {
        return iso.isEmpty() ? obj() : obj("raw", LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toEpochSecond(), "fmt", iso);
    }

    private static BigDecimal round(double v, int decimals) {
        BigDecimal rounded = BigDecimal.valueOf(v + 0.0).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
        return rounded.signum() == 0 ? BigDecimal.ZERO : rounded;
    }

    // ---- JSON ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String write(Object value) {
        if (value instanceof Map<?, ?> map) {
            List<String> members = new ArrayList<>();
            map.forEach((k, v) -> members.add(write(k) + ":" + write(v)));
            return "{" + String.join(",", members) + "}";
        }
        if (value instanceof List<?> list) {
            return "[" + String.join(",", list.stream().map(Summary::write).toList()) + "]";
        }
        if (value instanceof String s) {
            return MarketServer.jsonString(s);
        }
        if (value instanceof BigDecimal d) {
            return d.toPlainString();
        }
        if (value instanceof Double d) {
            return Double.isFinite(d) ? BigDecimal.valueOf(d).stripTrailingZeros().toPlainString() : "null";
        }
        return String.valueOf(value);
    }
}
