/*
 * Opens the company screens that a share's quote menu leads to, and the announcement and news
 * screens from the main drawer, then checks what they show once their data has loaded from the
 * market server. Each quote path starts in MainActivity with the watchlist's quotes loaded, taps
 * the row with the wanted code, waits for QuoteDetailActivity's company name, then clicks a menu
 * item and takes the activity that click started. Loads finish asynchronously, so every check
 * first waits through AppDriver.await or awaitEquals. rows and statementRow flatten list items and
 * statement tables into strings, so a whole screen can be compared in one assertion.
 */
package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The company screens of the quote menu, the announcements and the news, against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAndNewsTest {

    private static QuoteDetailActivity airQuote() {
        return quote("AIR");
    }

    /** From the app's start: taps code on the watchlist and waits for its quote. */
    private static QuoteDetailActivity quote(String code) {
        // The watchlist holds AIR, FBU and RYM, so the main screen is taken once their three
        // quotes are in.
        MainActivity main = AppDriver.main(3).get();
        // RecyclerView creates its row views only in layout, so without this getChildCount would
        // find no rows.
        AppDriver.layout(main);
        ViewGroup list = main.findViewById(R.id.main_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Compares the bare code as the row shows it, without the ".NZ" suffix.
            if (code.equals(((TextView) row.findViewById(R.id.quote_stock_code)).getText().toString())) {
                row.performClick();
            }
        }
        QuoteDetailActivity detail = AppDriver.next(main, QuoteDetailActivity.class);
        TextView name = detail.findViewById(R.id.quote_detail_text_company_name);
        // The company name is empty until the quote arrives, so a non-empty name marks the detail
        // screen as loaded.
        AppDriver.await(() -> name.getText().length() > 0);
        return detail;
    }

    private static <T extends Activity> T open(QuoteDetailActivity detail, int menuItem, Class<T> type) {
        // The menu click asks for an activity; AppDriver.next then builds the screen that was
        // asked for, of the given type.
        shadowOf(detail).clickMenuItem(menuItem);
        return AppDriver.next(detail, type);
    }

    /** Each row the list's adapter gives, as the shown texts of the views ids joined by " | ". */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position, so every
            // item is read, including those a ListView would not have laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                TextView view = row.findViewById(id);
                // Hidden views are left out, so a row that hides its section label reads shorter:
                // for example "Valuation measures | Market cap (intra-day) | 1.97B" against
                // "Trailing P/E | 11.25" further down the same section.
                if (view.getVisibility() == View.VISIBLE) {
                    // The separator goes only between pieces, never before the first.
                    text.append(text.length() > 0 ? " | " : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static ListView loaded(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // An empty adapter means the load has not come back yet.
        AppDriver.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The label and the cells of the statement's row labelled label. */
    private static String statementRow(StatementActivity screen, String label) {
        TableLayout labels = screen.findViewById(R.id.statement_frozenTable);
        TableLayout values = screen.findViewById(R.id.statement_contentTable);
        // The frozen label table and the scrolling value table are walked in parallel, so row i of
        // one is taken to be row i of the other.
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (label.equals(((TextView) ((TableRow) labels.getChildAt(i)).getChildAt(0)).getText().toString())) {
                TableRow row = (TableRow) values.getChildAt(i);
                StringBuilder text = new StringBuilder(label);
                for (int c = 0; c < row.getChildCount(); c++) {
                    // The label is followed by ": " and each later cell by "|", so a trailing "|",
                    // as in "Total revenue: 1.77B|1.6B|1.79B|1.66B|", means the row's last cell is
                    // empty.
                    text.append(c == 0 ? ": " : "|").append(((TextView) row.getChildAt(c)).getText());
                }
                return text.toString();
            }
        }
        // Null when no row has the label yet, which lets awaitEquals keep polling until the table
        // is rebuilt.
        return null;
    }

    /** Picks the period at position as the user does and waits for the first row, the period dates. */
    private static void period(StatementActivity screen, int position, String firstRow) {
        AppDriver.pick(screen.findViewById(R.id.statement_spinner), position);
        AppDriver.layout(screen);
        // The label is the text before the first colon, so "Revenue: ..." waits on the row
        // labelled "Revenue" until its cells match.
        AppDriver.awaitEquals(firstRow, () -> statementRow(screen, firstRow.substring(0, firstRow.indexOf(':'))));
    }

    @Test
    public void companyProfileShowsTheSummaryAndOpensTheWebSite() {
        // The summary is filled asynchronously, so the wait below is what keeps the assertions
        // from reading the loading text.
        CompanyInfoActivity screen = open(airQuote(), R.id.action_company_info, CompanyInfoActivity.class);
        TextView summary = screen.findViewById(R.id.company_info_text_background);
        // The layout shows "Loading..." until the profile is in.
        AppDriver.await(() -> summary.getText().toString().startsWith("Air New Zealand Limited is New Zealand's national airline."));

        TextView website = screen.findViewById(R.id.company_info_btn_homepage);
        assertEquals("https://www.airnewzealand.co.nz", website.getText().toString());
        // The site button must start an ACTION_VIEW intent for the same address it shows, so the
        // platform's browser opens it.
        website.performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.airnewzealand.co.nz", browser.getDataString());
    }

    @Test
    public void officersAreListedWithTheirTitles() {
        OfficerActivity screen = open(airQuote(), R.id.action_officers, OfficerActivity.class);
        List<String> officers = rows(loaded(screen, R.id.officers_list_view), R.id.officer_name, R.id.officer_position);
        assertEquals("[Ms. Helen Marsh | Chief Executive Officer, Mr. Daniel Whitford | Chief Financial Officer, "
                + "Ms. Aroha Tane | Chief Operating Officer, Mr. Peter Lund | General Counsel & Company Secretary]",
                officers.toString());
    }

    @Test
    public void keyStatisticsShowEachSectionAndRowOnItsTab() {
        QuoteDetailActivity detail = airQuote();
        shadowOf(detail).clickMenuItem(R.id.action_financial_statistics);
        // The controller is kept, unlike in open, so the screen can be recreated further down.
        ActivityController<FinStatisticActivity> controller = AppDriver.open(detail, FinStatisticActivity.class);
        List<String> valuation = rows(loaded(controller.get(), R.id.fin_stat_list_view),
                R.id.fin_stat_section, R.id.fin_stat_element, R.id.fin_stat_value);
        // The valuation tab lists 9 rows; row 0 carries the section label and row 2 does not,
        // because rows only show the label at the start of a section.
        assertEquals(9, valuation.size());
        assertEquals("Valuation measures | Market cap (intra-day) | 1.97B", valuation.get(0));
        assertEquals("Trailing P/E | 11.25", valuation.get(2));
        // turned: the restored page fills itself
        FinStatisticActivity screen = controller.recreate().get();
        assertEquals(valuation, rows(loaded(screen, R.id.fin_stat_list_view),
                R.id.fin_stat_section, R.id.fin_stat_element, R.id.fin_stat_value));
        TabLayout tabs = screen.findViewById(R.id.fin_stat_sliding_tabs);
        assertEquals("VALUATION MEASURES", tabs.getTabAt(0).getText().toString());

        List<List<String>> pages = new ArrayList<>();
        // Tabs 1 and 2 are highlights and trading; tab 0 was read above.
        for (int tab = 1; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            // Idling lets the pager settle on the selected tab and create its fragment.
            shadowOf(Looper.getMainLooper()).idle();
            // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
            // form, which finds the page fragment for each tab.
            ListView list = (ListView) screen.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.fin_stat_viewpager + ":" + tab).getView()
                    .findViewById(R.id.fin_stat_list_view);
            pages.add(rows(list, R.id.fin_stat_section, R.id.fin_stat_element, R.id.fin_stat_value));
        }
        List<String> highlights = pages.get(0);
        assertEquals(22, highlights.size());
        assertEquals("Income statement | Revenue (ttm) | 6.82B", highlights.get(6));
        assertEquals("Diluted EPS (ttm) | 0.05", highlights.get(12));
        List<String> trading = pages.get(1);
        assertEquals(27, trading.size());
        assertEquals("Stock price history | Beta | 1.12", trading.get(0));
        assertEquals("52-week high | 0.720", trading.get(3));
        assertEquals("Last split factor (new per old) | 1:10", trading.get(25));
    }

    @Test
    public void statementsShowQuarterlyAndAnnualPeriods() {
        QuoteDetailActivity detail = airQuote();
        StatementActivity income = open(detail, R.id.action_income_statement, StatementActivity.class);
        // Position 0 gives four quarterly columns and position 1 four annual ones, each ending at
        // the latest period shown.
        period(income, 0, "Revenue: 2026-09-30|2026-06-30|2026-03-31|2025-12-31|");
        assertEquals("Total revenue: 1.77B|1.6B|1.79B|1.66B|", statementRow(income, "Total revenue"));
        assertEquals("Others: 202.2M|170M|197.7M|169.1M|", statementRow(income, "Others"));
        assertEquals("Other items: 0|0|0|0|", statementRow(income, "Other items"));
        period(income, 1, "Revenue: 2026-06-30|2025-06-30|2024-06-30|2023-06-30|");
        assertEquals("Total revenue: 6.77B|6.53B|6.22B|6.05B|", statementRow(income, "Total revenue"));
        assertEquals("Net income.: 222.2M|206.3M|172.4M|194.9M|", statementRow(income, "Net income."));

        // The balance sheet and cash flow open from the same detail screen, and their first row is
        // labelled "Period ending" rather than "Revenue".
        StatementActivity balance = open(detail, R.id.action_balance_sheet, StatementActivity.class);
        period(balance, 0, "Period ending: 2026-09-30|2026-06-30|2026-03-31|2025-12-31|");
        assertEquals("Cash and cash equivalents: 607.5M|577.2M|653.3M|631.3M|", statementRow(balance, "Cash and cash equivalents"));
        period(balance, 1, "Period ending: 2026-06-30|2025-06-30|2024-06-30|2023-06-30|");

        StatementActivity cashFlow = open(detail, R.id.action_cash_flow, StatementActivity.class);
        period(cashFlow, 0, "Period ending: 2026-09-30|2026-06-30|2026-03-31|2025-12-31|");
        assertEquals("Net income: 12.7M|42.8M|45.6M|74M|", statementRow(cashFlow, "Net income"));
        period(cashFlow, 1, "Period ending: 2026-06-30|2025-06-30|2024-06-30|2023-06-30|");

        // fewer than four years of history
        StatementActivity young = open(quote("RYM"), R.id.action_cash_flow, StatementActivity.class);
        // Only three annual columns are shown, since this share has fewer than four years of
        // history.
        period(young, 1, "Period ending: 2026-03-31|2025-03-31|2024-03-31|");
        assertEquals("Net income: 191.1M|209.2M|184.6M|", statementRow(young, "Net income"));
    }

    @Test
    public void theLatestPickStandsWhenAnOlderLoadLandsLast() throws Exception {
        StatementActivity income = open(airQuote(), R.id.action_income_statement, StatementActivity.class);
        period(income, 0, "Revenue: 2026-09-30|2026-06-30|2026-03-31|2025-12-31|");
        // The spinner is moved to position 1 and back to 0, with the first load coming back last;
        // the table must still show the quarterly dates for position 0.
        AppDriver.pickTwiceOlderLandingLast(income.findViewById(R.id.statement_spinner), 1, 0);
        assertEquals("Revenue: 2026-09-30|2026-06-30|2026-03-31|2025-12-31|", statementRow(income, "Revenue"));

        MainActivity main = AppDriver.main(3).get();
        // Drawer item 4 opens the news headlines, as the activity taken below shows.
        AppDriver.drawer(main, 4);
        HeadlineActivity news = AppDriver.next(main, HeadlineActivity.class);
        Spinner topics = news.findViewById(R.id.toolbar_spinner);
        // The default topic is kept so the spinner can be sent back to it after another pick.
        int economy = topics.getSelectedItemPosition();
        ListView list = loaded(news, R.id.headline_list_view);
        AppDriver.pickTwiceOlderLandingLast(topics, 0, economy);
        // Three headlines belong to the default topic; topic 0 has four, so a count of 3 shows the
        // stale load did not win.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void dividendsShowOneRowEach() {
        DividendActivity screen = open(airQuote(), R.id.action_dividends, DividendActivity.class);
        List<String> dividends = rows(loaded(screen, R.id.dividend_list_view), R.id.dividend_text_type,
                R.id.dividend_text_amount, R.id.dividend_text_supp, R.id.dividend_text_imputation,
                R.id.dividend_text_exdate, R.id.dividend_text_pddate);
        assertEquals(3, dividends.size());
        // Every field of the first row is visible, so all six are joined.
        assertEquals("INTERIM | 0.0200 | 0.0035 | 0.0078 | 05/03/2026 | 20/03/2026", dividends.get(0));
    }

    /** Taps the list's first row and waits for the announcement page the next screen shows. */
    private static String openFirst(Activity from, ListView list) {
        // Clicks position 0 with a freshly built row view, since the list may not have laid out
        // its children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HeadlineContentActivity page = AppDriver.next(from, HeadlineContentActivity.class);
        WebView web = page.findViewById(R.id.headline_content_webView);
        // The announcement is loaded as HTML data with a base URL, not by address, so its text is
        // read from the last loadDataWithBaseURL call.
        AppDriver.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void announcementsOfTheMarketAndOfAShareOpenTheirPages() {
        MainActivity main = AppDriver.main(3).get();
        // Drawer item 3 opens the announcements of the whole market.
        AppDriver.drawer(main, 3);
        CompanyAnnouncementActivity market = AppDriver.next(main, CompanyAnnouncementActivity.class);
        ListView list = loaded(market, R.id.company_announcement_list_view);
        List<String> all = rows(list, R.id.ann_item_header, R.id.ann_item_doc_date, R.id.ann_item_doc_type);
        assertEquals(8, all.size());
        assertEquals("SPK - Director appointment | 09/03/2026 | GENERAL", all.get(0));
        assertTrue(openFirst(market, list).contains("Spark New Zealand appoints a new independent director"));

        CompanyAnnouncementActivity air = open(airQuote(), R.id.action_announcement, CompanyAnnouncementActivity.class);
        list = loaded(air, R.id.company_announcement_list_view);
        List<String> ofAir = rows(list, R.id.ann_item_header, R.id.ann_item_doc_date, R.id.ann_item_doc_type);
        // The same screen opened from AIR's quote menu lists only that share's 2 announcements.
        assertEquals(2, ofAir.size());
        assertEquals("Monthly operating statistics for February 2026 | 03/03/2026 | GENERAL", ofAir.get(0));
        assertTrue(openFirst(air, list).contains("Passenger numbers rose 4.1 percent"));
    }

    /** Checks the headline rows, taps the first and returns the link it opens. */
    private static String headlines(HeadlineActivity screen, int count, String first) {
        ListView list = loaded(screen, R.id.headline_list_view);
        List<String> rows = rows(list, R.id.headline_text_content, R.id.headline_text_date);
        assertEquals(count, rows.size());
        assertEquals(first, rows.get(0));
        // Tapping a headline starts an ACTION_VIEW for its link rather than an in-app screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        return link.getDataString();
    }

    @Test
    public void headlinesOfAShareAndGeneralNewsOpenTheirLinks() {
        QuoteDetailActivity detail = airQuote();
        String first = "Air New Zealand adds Tasman capacity for winter | Tue, 03 Mar 2026 21:10:00 +0000";
        // Both headline menus return the same 2 headlines but link to different addresses, which
        // is what these two checks tell apart.
        assertEquals("https://feeds.finance.yahoo.com/articles/1002",
                headlines(open(detail, R.id.action_headlines, HeadlineActivity.class), 2, first));
        assertEquals("https://news.google.com/articles/1002",
                headlines(open(detail, R.id.action_google_headlines, HeadlineActivity.class), 2, first));

        MainActivity main = AppDriver.main(3).get();
        AppDriver.drawer(main, 4);
        HeadlineActivity news = AppDriver.next(main, HeadlineActivity.class);
        Spinner topics = news.findViewById(R.id.toolbar_spinner);
        assertEquals("NZ Economy", topics.getSelectedItem());
        ListView list = loaded(news, R.id.headline_list_view);
        assertEquals(3, list.getAdapter().getCount());
        AppDriver.pick(topics, 0);
        // Picking topic 0 reloads the list; the wait ends when its four headlines are in.
        AppDriver.await(() -> list.getAdapter().getCount() == 4);
        assertEquals("https://news.google.com/articles/1008", headlines(news, 4,
                "NZX 50 closes higher as healthcare shares gain | Mon, 09 Mar 2026 05:00:00 +0000"));
    }

    @Test
    public void webContentLoadsThePageItIsGiven() {
        AppDriver.market();
        // The screen is given its address in the url extra and must load it as given.
        Intent intent = new Intent(MyApplication.getContext(), WebContentActivity.class)
                .putExtra("type", "1").putExtra("url", "https://news.google.com/articles/1002");
        WebContentActivity screen = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web_content_webView);
        assertEquals("https://news.google.com/articles/1002", shadowOf(web).getLastLoadedUrl());
    }
}
