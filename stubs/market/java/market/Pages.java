/*
 * Rebuilds every answer from the data tables on each request, so the pages show fixed rows in
 * place of live prices and news, and a host or path not matched below gives null, which
 * MarketServer turns into a 404 where the real sites would serve some page.
 */
package market;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import market.MarketServer.Request;
import market.MarketServer.Response;

/**
 * The market stand-in's pages and feeds: NZX dividends and announcements pages (www.nzx.com), the
 * Yahoo and Google News RSS feeds with a plain page per article, the investing.com and indexq.org
 * index tables, Yahoo's market-breadth page, Yahoo chart images (plain PNGs) and the Twitter user
 * timeline. Each answer is rendered from the data tables for what the request names.
 */
final class Pages {
    private static final Pattern DIVIDENDS = Pattern.compile("/instruments/([^/]+)/dividends");
    private static final Pattern COMPANY_ANNOUNCEMENTS = Pattern.compile("/companies/([^/]+)/announcements");
    private static final Pattern ANNOUNCEMENT = Pattern.compile("/announcements/(\\d+)");
    private static final Pattern CATEGORY = Pattern.compile("/news/category-([a-z]+)/?");
    private static final Pattern ARTICLE = Pattern.compile("/articles/(\\d+)");
    /** indexq.org's tables of world indices by region; the commodity table comes after them, 7th. */
    private static final String[] REGIONS = {"Americas", "Europe", "Asia", "Pacific", "Middle East", "Africa"};
    private static final DateTimeFormatter RSS_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter TWEET_DATE =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC);

    private Pages() {
    }

    static Response answer(Request request) throws IOException {
        String path = request.path;
        switch (request.host) {
            case "www.nzx.com":
                if (group(DIVIDENDS, path) != null) {
                    return dividends(group(DIVIDENDS, path));
                }
                if (group(COMPANY_ANNOUNCEMENTS, path) != null) {
                    return announcements(group(COMPANY_ANNOUNCEMENTS, path));
                }
                if (path.equals("/markets/NZSX/announcements")) {
                    return announcements(null);
                }
                return group(ANNOUNCEMENT, path) == null ? null : announcement(group(ANNOUNCEMENT, path));
            case "feeds.finance.yahoo.com":
                if (path.equals("/rss/2.0/headline")) {
                    String symbols = request.param("s", "");
                    return rss(request, "Yahoo! Finance: " + symbols + " News", tagged(symbols.split(",")));
                }
                return article(request);
            case "news.google.com":
                if (path.equals("/news") && request.param("output", "").equals("rss")) {
                    String q = request.param("q", "");
                    return rss(request, q + " - Google News",
                            q.startsWith("NZE:") ? tagged(q.substring(4) + ".NZ") : containing(q));
                }
                return article(request);
            case "uk.finance.yahoo.com":
                if (group(CATEGORY, path) != null && request.param("format", "").equals("rss")) {
                    String category = group(CATEGORY, path);
                    return rss(request, "Yahoo Finance UK: " + category, tagged(category));
                }
                return article(request);
            case "www.investing.com":
                return path.equals("/indices/major-indices") ? majorIndices() : null;
            case "www.indexq.org":
                return path.equals("/") ? indexQ() : null;
            case "nz.finance.yahoo.com":
                return path.equals("/advances") ? advances() : null;
            case "chart.finance.yahoo.com":
                return path.equals("/z") ? chart(request.param("z", "s")) : null;
            case "api.twitter.com":
                // Unlike Twitter's API, which refuses a user timeline request that carries no
                // OAuth credentials and caps count at 200, this answers any request and returns up
                // to count tweets.
                return path.equals("/1.1/statuses/user_timeline.json")
                        ? timeline(request.param("screen_name", ""), Integer.parseInt(request.param("count", "20")))
                        : null;
            default:
                return null;
        }
    }

    /** The dividends of one share, newest first as in the data, in NZX's "table-to-list" table. */
    private static Response dividends(String code) throws IOException {
        StringBuilder rows = new StringBuilder();
        for (Map<String, String> d : rows("dividends", "code", code)) {
            rows.append(tr(code, d.get("exDate"), d.get("type"), d.get("amount"), d.get("supplementary"),
                    d.get("imputation"), d.get("payDate")));
        }
        return html(code + " dividends", "<table class=\"table-to-list\"><thead><tr><th>Code</th><th>Ex date</th>"
                + "<th>Type</th><th>Amount</th><th>Supplementary</th><th>Imputation</th><th>Payable</th></tr></thead>"
                + "<tbody>" + rows + "</tbody></table>");
    }

    /**
     * One share's announcements (code given) or the whole market's (code null), newest first. A
     * share's rows link the title; the market's rows name the share and link the date.
     */
    private static Response announcements(String code) throws IOException {
        List<Map<String, String>> list = code == null ? MarketServer.table("announcements") : rows("announcements", "code", code);
        list.sort(Comparator.comparingLong((Map<String, String> a) -> Long.parseLong(a.get("id"))).reversed());
        StringBuilder rows = new StringBuilder();
        for (Map<String, String> a : list) {
            String link = "<a href=\"/announcements/" + a.get("id") + "\">";
            rows.append(code != null
                    ? "<tr><td>" + link + esc(a.get("title")) + "</a></td><td>" + esc(a.get("date")) + "</td>"
                    : "<tr><td>" + esc(a.get("code") + " - " + a.get("title")) + "</td><td>" + link + esc(a.get("date")) + "</a></td>");
            rows.append("<td>").append(esc(a.get("type"))).append("</td></tr>");
        }
        return html((code == null ? "NZSX" : code) + " announcements",
                "<table class=\"table-to-list announcements-table\"><thead><tr><th>Title</th><th>Date</th><th>Type</th>"
                        + "</tr></thead><tbody>" + rows + "</tbody></table>");
    }

    /** One announcement's own page; its heading carries a link to the share's announcements. */
    private static Response announcement(String id) throws IOException {
        Map<String, String> a = first("announcements", id);
        if (a == null) {
            return null;
        }
        String code = esc(a.get("code"));
        return html(a.get("title"), "<div class=\"content\"><h1><a href=\"/companies/" + code + "/announcements\">" + code
                + "</a> " + esc(a.get("title")) + "</h1><p>" + esc(a.get("date") + " - " + a.get("type")) + "</p><p>"
                + esc(a.get("text")) + "</p></div>");
    }

    /** Rows of news.tsv whose tags name one of these (symbols, Google topics or Yahoo categories). */
    private static Predicate<Map<String, String>> tagged(String... names) {
        return row -> Arrays.stream(row.get("tags").split(",")).anyMatch(tag ->
                Arrays.stream(names).anyMatch(name -> name.trim().equalsIgnoreCase(tag.trim())));
    }

    /** Rows of news.tsv whose tags, title or summary hold every word of a search. */
    private static Predicate<Map<String, String>> containing(String search) {
        return row -> {
            String text = (row.get("tags") + " " + row.get("title") + " " + row.get("summary")).toLowerCase(Locale.ROOT);
            return Arrays.stream(search.toLowerCase(Locale.ROOT).split("\\s+")).allMatch(text::contains);
        };
    }

    /** An RSS 2.0 feed of the wanted news items, newest first, each linking to its page on this host. */
    private static Response rss(Request request, String title, Predicate<Map<String, String>> wanted) throws IOException {
        List<Map<String, String>> news = new ArrayList<>(MarketServer.table("news"));
        news.removeIf(wanted.negate());
        news.sort(Comparator.comparing((Map<String, String> n) -> Instant.parse(n.get("date"))).reversed());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(esc(title)).append("</title><link>https://").append(request.host).append("/</link>");
        for (Map<String, String> n : news) {
            xml.append("\n<item><title>").append(esc(n.get("title"))).append("</title><link>https://").append(request.host)
                    .append("/articles/").append(n.get("id")).append("</link><description><![CDATA[<p>")
                    .append(esc(n.get("summary"))).append("</p>]]></description><pubDate>")
                    .append(RSS_DATE.format(Instant.parse(n.get("date")))).append("</pubDate></item>");
        }
        return Response.of("application/rss+xml; charset=utf-8", xml.append("\n</channel></rss>\n").toString());
    }

    /** The plain page of one news item, which the feeds' links name. */
    private static Response article(Request request) throws IOException {
        Map<String, String> n = group(ARTICLE, request.path) == null ? null : first("news", group(ARTICLE, request.path));
        return n == null ? null : html(n.get("title"), "<h1>" + esc(n.get("title")) + "</h1><p>"
                + RSS_DATE.format(Instant.parse(n.get("date"))) + "</p><p>" + esc(n.get("summary")) + "</p>");
    }

    /** investing.com's major indices: table cr_12, one row per world index, flag title = country. */
    private static Response majorIndices() throws IOException {
        StringBuilder rows = new StringBuilder();
        for (Map<String, String> i : MarketServer.table("world_indices")) {
            double last = number(i, "last");
            double change = last - number(i, "previousClose");
            rows.append("<tr><td class=\"flag\"><span title=\"").append(esc(i.get("country")))
                    .append("\" class=\"ceFlags\">&nbsp;</span></td><td><a>").append(esc(i.get("name"))).append("</a></td><td>")
                    .append(price(last)).append("</td><td>").append(price(number(i, "high"))).append("</td><td>")
                    .append(price(number(i, "low"))).append("</td><td>").append(String.format(Locale.US, "%+.2f", change))
                    .append("</td><td>").append(percent(change, last - change)).append("</td><td>")
                    .append(esc(i.get("time"))).append("</td></tr>");
        }
        return html("Major World Indices", "<table id=\"cr_12\"><thead><tr><th></th><th>Index</th><th>Last</th><th>High</th>"
                + "<th>Low</th><th>Chg.</th><th>Chg. %</th><th>Time</th></tr></thead><tbody>" + rows + "</tbody></table>");
    }

    /** indexq.org: a marketdatatable of world indices per region, then one of commodity indices. */
    private static Response indexQ() throws IOException {
        StringBuilder tables = new StringBuilder();
        List<Map<String, String>> world = MarketServer.table("world_indices");
        for (String region : REGIONS) {
            tables.append(marketTable(region, world.stream().filter(i -> region.equals(i.get("region")))
                    .map(Pages::indexRow).collect(Collectors.joining())));
        }
        tables.append(marketTable("Commodities", MarketServer.table("commodity_indices").stream()
                .map(Pages::indexRow).collect(Collectors.joining())));
        return html("IndexQ", tables.toString());
    }

    private static String marketTable(String title, String rows) {
        return "<table class=\"marketdatatable\"><tr><th colspan=\"5\">" + esc(title) + "</th></tr>"
                + "<tr><th>Index</th><th>Last</th><th>Change</th><th>%</th><th>Time</th></tr>" + rows + "</table>\n";
    }

    private static String indexRow(Map<String, String> i) {
        double last = number(i, "last");
        double change = last - number(i, "previousClose");
        return tr(i.get("name"), price(last), String.format(Locale.US, "%+.2f", change), percent(change, last - change), i.get("time"));
    }

    /** Yahoo's market breadth: advances, declines and unchanged among the NZX shares, and their volume. */
    private static Response advances() throws IOException {
        int up = 0, down = 0, same = 0;
        long volume = 0;
        for (Map<String, String> q : MarketServer.table("instruments")) {
            if (q.get("exchange").equals("NZE") && q.get("quoteType").equals("EQUITY")) {
                int sign = Double.compare(number(q, "price"), number(q, "previousClose"));
                up += sign > 0 ? 1 : 0;
                down += sign < 0 ? 1 : 0;
                same += sign == 0 ? 1 : 0;
                volume += Long.parseLong(q.get("volume"));
            }
        }
        int all = Math.max(up + down + same, 1);
        return html("Advances & Declines", "<div id=\"yfimodtg\"><table><tr><th>Issues</th><th>NZX</th></tr>"
                + tr("Advances", up + " (" + Math.round(100.0 * up / all) + "%)")
                + tr("Declines", down + " (" + Math.round(100.0 * down / all) + "%)")
                + tr("Unchanged", same + " (" + Math.round(100.0 * same / all) + "%)")
                + tr("Volume", String.format(Locale.US, "%,d", volume)) + "</table></div>");
    }

    /** A chart image: one solid colour, sized by Yahoo's size code z (s, m or l). */
    private static Response chart(String size) throws IOException {
        // Only the size code is read; the symbol that Yahoo's chart service draws from its s
        // parameter is ignored, so every symbol gets the same image.
        int width = size.equals("l") ? 512 : size.equals("m") ? 384 : 256;
        BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xDCE6F2));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Response(200, "image/png", png.toByteArray());
    }

    /** The newest tweets of one account, at most count; an unknown account has none. */
    private static Response timeline(String screenName, int count) throws IOException {
        List<Map<String, String>> tweets = rows("tweets", "screen_name", screenName);
        tweets.sort(Comparator.comparingLong((Map<String, String> t) -> Long.parseLong(t.get("id"))).reversed());
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> t : tweets.subList(0, Math.min(Math.max(count, 0), tweets.size()))) {
            // Each tweet carries only id, id_str, created_at, text and the user's name and
            // screen_name, far fewer fields than the tweet objects Twitter's API returns.
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(t.get("id"))
                    .append(",\"id_str\":").append(MarketServer.jsonString(t.get("id")))
                    .append(",\"created_at\":").append(MarketServer.jsonString(TWEET_DATE.format(Instant.parse(t.get("created")))))
                    .append(",\"text\":").append(MarketServer.jsonString(t.get("text")))
                    .append(",\"user\":{\"name\":").append(MarketServer.jsonString(t.get("name")))
                    .append(",\"screen_name\":").append(MarketServer.jsonString(t.get("screen_name"))).append("}}");
        }
        return Response.of("application/json; charset=utf-8", json.append("]").toString());
    }

    private static String group(Pattern pattern, String path) {
        Matcher m = pattern.matcher(path);
        return m.matches() ? m.group(1) : null;
    }

    /** The rows of a table whose column equals value, ignoring case. */
    private static List<Map<String, String>> rows(String table, String column, String value) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>(MarketServer.table(table));
        rows.removeIf(row -> !row.get(column).equalsIgnoreCase(value));
        return rows;
    }

    private static Map<String, String> first(String table, String id) throws IOException {
        List<Map<String, String>> rows = rows(table, "id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static double number(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }

    private static String price(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }

    private static String percent(double change, double base) {
        return String.format(Locale.US, "%+.2f%%", base == 0 ? 0 : 100 * change / base);
    }

    private static String tr(String... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String cell : cells) {
            row.append("<td>").append(esc(cell)).append("</td>");
        }
        return row.append("</tr>").toString();
    }

    private static Response html(String title, String body) {
        return Response.of("text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + esc(title)
                + "</title></head><body>\n" + body + "\n</body></html>\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
