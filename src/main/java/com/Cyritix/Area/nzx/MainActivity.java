/*
 * Hosts the stock watchlist screen: a navigation drawer, a toolbar strip that cycles through key
 * index quotes, a main fragment listing the current watchlist's quotes, a watchlist picker dialog,
 * and ad and exit dialogs. MainFragment loads quotes through RefreshQuotes, pulls the key index
 * quotes out of the result into the shared static keydata list, and then has the activity show the
 * first one in the toolbar. Tapping the toolbar strip advances to the next key quote. Watchlist
 * selection and portfolio or theme changes flow through MyApplication's static fields, which
 * onResume and refreshFragmentData read to reload the fragment or recreate the activity.
 */
package com.Cyritix.Area.nzx;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.StockQuotesAdapter;
import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.Favourite;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;
import android.support.v7.widget.DividerItemDecoration;
import com.Cyritix.Area.nzx.util.MyVolleyRequester;
import com.Cyritix.Area.nzx.util.Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the drawer's callback target, so every drawer selection, including the one that
 * shows the quote list, arrives through onNavigationDrawerItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Market-time endpoint polled by MainFragment.updateMarketStatus; its JSON is read as
     * data.status and data.message.
     */
    private static final String MARKET_STAT_URL = "https://nz.finance.yahoo.com/_finance_doubledown/" +
            "api/resource/finance.market-time?bkt=finance-NZ-en-NZ-def&device=desktop&" +
            "feature=canvassOffnet%2CnewContentAttribution%2CrelatedVideoFeatureOff%2CvideoNativePlaylist&" +
            "intl=nz&lang=en-NZ&partner=none&region=NZ&site=finance&ver=0.102.134&returnMeta=true";

    public static final String MY_FRAGMENT = "MY_FRAGMENT";
    public static final String PORTFOLIO = "p";
    private static final String TAG = MainActivity.class.getName();
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Menu mMenu;
    private Toolbar mToolbar;
    private LinearLayout mKeyDataArea;
    private TextView mIndexName;
    private TextView mIndexLast;
    private TextView mIndexChange;
    private View mIndexIndicator;
    /**
     * Static, so the key quotes outlive any one activity instance; MainFragment.setResult replaces
     * it and updateIndexValue reads it.
     */
    private static List<StockQuote> keydata = new ArrayList<>();
    /**
     * Index of the next key quote to show; updateIndexValue post-increments it and wraps it to 0
     * once it reaches keydata.size().
     */
    private int currentIndex = 0;
    private Animation fadeIn;
    private Animation fadeOut;
    private LayoutAnimationController mControllerFadeIn;
    private LayoutAnimationController mControllerFadeOut;
    private FloatingActionButton mBtnAdd;
    private boolean mDoubleBackToExitPressedOnce = false;
    Handler mHandler;
    /**
     * Text for the fragment's status bar, shared as statics: starts as the delayed-quote message
     * in onCreate and may be replaced by the market status response.
     */
    static String mesgMarketStatus;
    static String mesgDataDelayed;
    static String mesgDataNotAvailable;
    /**
     * Static counter of drawer selections that paces the interstitial ad; starting at 1, the tenth
     * selection shows an ad and resets it, so an ad appears on every tenth selection after that
     * too.
     */
    public static int adclick = 1;
    private InterstitialAd interstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The night-mode choice is applied before super.onCreate so the delegate uses it when the
        // layout is inflated; recreate() from onResume runs this again to pick up a changed
        // preference.
        boolean darkModeEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                .getBoolean("night_mode", false);
        AppCompatDelegate.setDefaultNightMode(
                darkModeEnabled ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO
        );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        // Runs before the subtitle reads MyApplication.watchlistName.
        Favourite.initDefaultWatchlist();
        mToolbar.setSubtitle(MyApplication.watchlistName);

        mKeyDataArea = (LinearLayout) findViewById(R.id.toolbar_keydata);
        mIndexName = (TextView) findViewById(R.id.toolbar_index);
        mIndexLast = (TextView) findViewById(R.id.toolbar_index_last);
        mIndexChange = (TextView) findViewById(R.id.toolbar_index_change);
        mIndexIndicator = findViewById(R.id.main_index_indi);
        // Each tap on the key data strip shows the next key quote in the cycle.
        mKeyDataArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                updateIndexValue(null);
            }
        });

        // The drawer fragment is declared in the layout, so it is looked up rather than created;
        // setUp wires it to the DrawerLayout and the toolbar.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),mToolbar);

        mBtnAdd = (FloatingActionButton) findViewById(R.id.main_add);
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        // Both message strings are cached in statics so the nested MainFragment can use them
        // without going back through the activity's resources.
        mesgDataDelayed = getResources().getString(R.string.quote_delay);
        mesgDataNotAvailable = getResources().getString(R.string.data_not_available);
        mesgMarketStatus = mesgDataDelayed;
        // Two 1.2 s alpha animations wrapped as layout animation controllers with a 0.25 child
        // delay, used by updateIndexValue on the key data strip's children.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1200);
        fadeIn.setFillAfter(true);
        AnimationSet setIn = new AnimationSet(true);
        setIn.addAnimation(fadeIn);
        mControllerFadeIn = new LayoutAnimationController(setIn, 0.25f);

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1200);
        fadeOut.setFillAfter(true);
        AnimationSet setOut = new AnimationSet(true);
        setOut.addAnimation(fadeOut);
        mControllerFadeOut = new LayoutAnimationController(setOut, 0.25f);

    }


    /**
     * Builds a new interstitial on each call and shows it only from onAdLoaded, so nothing appears
     * until the ad has finished loading; a load error is only logged.
     */
    private void showFullAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_full));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("error", "msg-->"+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

        });

        interstitialAd.loadAd();

    }
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mNavigationDrawerFragment.getDrawerToggle().syncState();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs before the switch, so every selection, including case 0 and positions with no
        // action, counts toward the ad.
        if (adclick == 10) {
            adclick = 1;
            showFullAd();
        } else {
            adclick++;
        }

        // Position 0 swaps MainFragment into the container under the MY_FRAGMENT tag, which
        // refreshFragmentData uses to find it; the other positions open separate activities or
        // dialogs and leave the container alone.
        switch (position) {
            case 0:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, MainFragment.newInstance(position), MY_FRAGMENT)
                        .commit();
                break;
            case 1:
                startActivity(new Intent(this,HoldingActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, SummaryActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, CompanyAnnouncementActivity.class));
                break;
            case 4:
                Intent announceIntent = new Intent(this, HeadlineActivity.class);
                announceIntent.putExtra("stock", "");
                announceIntent.putExtra("name", "");
                announceIntent.putExtra("type", "18");
                announceIntent.putExtra("source", "google");
                startActivity(announceIntent);
                break;
            case 5:
                startActivity(new Intent(this, CurrencyActivity.class));
                break;
            case 6:
                startActivity(new Intent(this, IndexActivity.class));
                break;
            case 7:
                startActivity(new Intent(this, ImportExportActivity.class));
                break;
            case 8:
                showPrivacyPolicy();
                break;
            case 9:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case 10:
                // Sends a pre-addressed feedback message through whatever app handles ACTION_SEND.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Comments(NZX)");
                intent.setType("plain/text");
                startActivity(intent);
                break;
            case 11:
                // Opens the app's store listing; any exception from startActivity, for example no
                // app handling market: links, is swallowed and nothing happens.
                try {
                    Uri appUri = Uri.parse("market://details?id=com.Cyritix.Area.nzx");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, appUri);
                    startActivity(goToMarket);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

    }

    /**
     * The view argument is never read, so callers pass null. With an empty keydata it only runs
     * AppRater.app_launched, which is called on every call.
     */
    public void updateIndexValue(final View view) {
        if (keydata != null && keydata.size() > 0) {
            mKeyDataArea.setLayoutAnimation(mControllerFadeOut);
            // Post-increment: shows the quote at currentIndex and leaves the index pointing at the
            // next one. With three key quotes, successive taps show 0, 1, 2, and after 2 the index
            // reaches 3 and wraps to 0.
            StockQuote stock = keydata.get(currentIndex++);
            mIndexName.setText(stock.companyName);
            mIndexLast.setText(stock.last);
            // Renders change and the unsigned percentage, for example change "-12.3" with
            // percentChange "-0.5%" gives "-12.3(0.5%)", so the sign shows only once.
            mIndexChange.setText(stock.change + "(" + removePrefix(stock.percentChange) + ")");
            // Orange is the fallback left in place when stock.change does not parse as a number;
            // the catch below swallows that failure.
            int bgColor = ContextCompat.getColor(this, R.color.price_orange);
            try {
                // A positive change turns the indicator green; a negative one ends red and zero
                // ends transparent, the else branch also doing the wrap and fade-in early.
                double change = Double.parseDouble(stock.change);
                if (change > 0) {
                    bgColor = ContextCompat.getColor(this, R.color.price_green);
                } else {
                    // an unchanged value ends up with no indicator colour
                    int nextColor = change < 0 ? ContextCompat.getColor(this, R.color.price_red) : Color.TRANSPARENT;
                    mIndexIndicator.setBackgroundColor(bgColor);
                    if (currentIndex >= keydata.size()) {
                        this.currentIndex = 0;
                    }
                    mKeyDataArea.setLayoutAnimation(mControllerFadeIn);
                    bgColor = nextColor;
                }
            } catch (Exception e) {
            }
            mIndexIndicator.setBackgroundColor(bgColor);
            // Wraps the cycle back to the first key quote once every quote has been shown.
            if (currentIndex >= keydata.size()) {
                this.currentIndex = 0;
            }

            mKeyDataArea.setLayoutAnimation(mControllerFadeIn);

        }
        AppRater.app_launched(this);
    }

    /**
     * Removes every '+' and '-' in the string, not just a leading one; a null argument would
     * throw.
     */
    private String removePrefix(String percentChange) {
        String result = percentChange.replace("+", "");
        result = result.replace("-", "");
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add button is hidden while the drawer is open and shown again when the menu is
        // rebuilt with the drawer closed.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            mBtnAdd.setVisibility(View.VISIBLE);
        } else
            mBtnAdd.setVisibility(View.INVISIBLE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The watchlist item opens the picker dialog and still falls through to super; the
        // settings item is consumed with no action.
        if (id == R.id.action_watchlist) {
            new WatchlistDialog().show(getSupportFragmentManager(), "watchlist");
        } else if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only portfolioHasChanged is cleared here; either flag causes the visible quote list to
        // reload.
        if (MyApplication.portfolioHasChanged || MyApplication.dataJustRestored) {
            MyApplication.portfolioHasChanged = false;
            refreshFragmentData();
        }
        // recreate() reruns onCreate, which rereads the night-mode preference.
        if (MyApplication.themeChanged) {
            MyApplication.themeChanged = false;
            recreate();
        }
    }

    /**
     * Refreshes the subtitle and, when the quote list is on screen, reloads it for the watchlist
     * now in MyApplication; called from onResume and from WatchlistDialog after a pick.
     */
    private void refreshFragmentData() {
        mToolbar.setSubtitle(MyApplication.watchlistName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        MainFragment mainFrag = (MainFragment) fragmentManager.findFragmentByTag(MY_FRAGMENT);
        // Null when the list fragment has not been added; isVisible avoids refreshing a fragment
        // that is not on screen.
        if (mainFrag != null && mainFrag.isVisible()) {
            mainFrag.refresh();
        }
    }

    private void showPrivacyPolicy() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle("Privacy Policy");
        WebView wv = new WebView(this);
        wv.loadUrl("file:///android_asset/privacy_policy.html");
        // Returning true after loading the URL keeps link taps inside this WebView instead of
        // handing them to another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });
        dlgBuilder.setView(wv);
        dlgBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgBuilder.show();
    }

    @Override
    public void onBackPressed() {

        // Back never calls super: it always shows a confirm dialog, and the activity closes only
        // through the yes button.
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.adview_layout_exit);


        Button noButton = (Button) dialog.findViewById(R.id.btnno);
        Button yesButton = (Button) dialog.findViewById(R.id.btnyes);
        // Starts loading a native ad that is added into this dialog when it arrives, so the dialog
        // may show before the ad.
        showNativeAd(dialog);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();

                // After finish, System.exit(0) ends the whole process, which also drops every
                // static state held in this class and MyApplication.
                System.exit(0);
            }
        });
        dialog.show();
    }


    /**
     * Renders the ad at a 300 height into the dialog's MainContainer only once loaded; a load
     * error is only logged and the dialog stays without an ad.
     */
    private void showNativeAd(Dialog dialog) {

        final NativeAd nativeAd = new NativeAd(MainActivity.this, getString(R.string.fb_nativ));
        AdSettings.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("error", "msg-->" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeAdView.render(getApplicationContext(), nativeAd, NativeAdView.Type.HEIGHT_300);
                LinearLayout NativeView = (LinearLayout) dialog.findViewById(R.id.MainContainer);
                NativeView.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        nativeAd.loadAd();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Lists the saved watchlists by name; a tap makes that list current in MyApplication and
     * reloads the main fragment.
     */
    public static class WatchlistDialog extends DialogFragment {
        public final String TAG = WatchlistDialog.class.getName();
        private ListView listView;
        private List<String> watchlist;
        private MainActivity context;
        private Button btnManage;

        @Override
        public void onAttach(Context activity) {
            super.onAttach(activity);
            // The cast means this dialog must be shown from MainActivity; any other host throws
            // ClassCastException here.
            context = (MainActivity) activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout to use as dialog or embedded fragment
            View root = inflater.inflate(R.layout.dialog_watchlist, null, false);
            listView = (ListView) root.findViewById(R.id.watchlist_dialog_listview);
            btnManage = (Button) root.findViewById(R.id.watchlist_dialog_manage);
            // Must run before the dialog's content is set, which is why it is here in onCreateView
            // rather than later.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            refreshAdapterData();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Entries are "id|name" strings; the limit of -1 keeps empty trailing fields,
                    // so "7|" gives an empty name instead of a missing index. An entry with no '|'
                    // would throw on str[1].
                    String[] str = watchlist.get(position).split("\\|", -1);
                    MyApplication.watchlistID = str[0];
                    MyApplication.watchlistName = str[1];
                    if (context != null) {
                        context.refreshFragmentData();
                    }
                    dismiss();
                }
            });

            btnManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), WatchlistActivity.class));
                }
            });
        }

        /**
         * Keeps the name field of each "id|name" entry, in the same order, so list positions still
         * index into watchlist.
         */
        private List<String> extractNames(List<String> entries) {
            List<String> namesOnly = new ArrayList<>();
            for (String str : entries) {
                String[] temp = str.split("\\|", -1);
                namesOnly.add(temp[1]);
            }
            return namesOnly;
        }


        /**
         * Reloads from Favourite.getAll() each time, so onResume picks up lists added or renamed
         * in WatchlistActivity.
         */
        private void refreshAdapterData() {
            watchlist = Favourite.getAll();
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.watchlist_select_item, extractNames(watchlist));
            listView.setAdapter(adapter);
        }

        @Override
        public void onResume() {
            super.onResume();
            refreshAdapterData();
        }


    }

    /**
     * Shows the current watchlist's quotes with pull-to-refresh and swipe-right-to-delete with
     * undo; RefreshQuotes calls back into setResult through AsyncActivity.
     */
    public static class MainFragment extends Fragment
            implements SwipeRefreshLayout.OnRefreshListener, AsyncActivity, View.OnClickListener {

        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String TAG = MainFragment.class.getName();
        private RecyclerView mRecyclerView;
        private RecyclerView.LayoutManager mLayoutManager;
        private StockQuotesAdapter mAdapter;
        private SwipeRefreshLayout mSwipeLayout;
        private List<StockQuote> stockQuotes;
        private MainActivity mActivity;
        private Portfolio mPortfolio;
        private TextView statusText;
        /**
         * Only one deleted quote and its position are kept, so a second swipe replaces what undo
         * would restore.
         */
        private StockQuote undoRecord;
        private int undoPosition;
        private Paint mPaint = new Paint();
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static MainFragment newInstance(int sectionNumber) {
            MainFragment fragment = new MainFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public MainFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The adapter starts with an empty list; refresh at the end of this method fills it
            // through setResult.
            stockQuotes = new ArrayList<>();
            mAdapter = new StockQuotesAdapter(stockQuotes);
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            statusText = (TextView) rootView.findViewById(R.id.main_quote_delayed);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.main_list_view);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            // Only right swipes are enabled and onMove returns false, so rows cannot be dragged to
            // reorder.
            ItemTouchHelper mIth = new ItemTouchHelper(
                    new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                        public boolean onMove(RecyclerView recyclerView,
                                              RecyclerView.ViewHolder viewHolder,
                                              RecyclerView.ViewHolder viewHolder1) {
                            return false; // true if moved, false otherwise
                        }

                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                            // remove from adapter
                            int position = viewHolder.getAdapterPosition();
                            // The quote is saved before removal so the snackbar action can restore
                            // it to the same position.
                            undoRecord = mAdapter.getItem(position);
                            undoPosition = position;
                            // The database row is deleted at once; undo in onClick inserts it
                            // again rather than cancelling the delete.
                            deleteFromPortfolio(undoRecord.stockNumber);
                            stockQuotes.remove(position);
                            mRecyclerView.getAdapter().notifyItemRemoved(position);
                            // The fragment itself is the undo listener, so tapping the action runs
                            // onClick below.
                            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.swipe_container), R.string.undo_delete, Snackbar.LENGTH_LONG).setAction(R.string.undo_action, MainFragment.this);
                            snackbar.show();
                        }

                        @Override
                        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                            // Custom drawing runs only during a swipe; super.onChildDraw is still
                            // called so the row moves as usual.
                            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                                View itemView = viewHolder.itemView;
                                // The icon box is a third of the row height on each side: for a 90
                                // px row, width is 30 and the icon sits from 30 to 60 px in from
                                // the left and from 30 px below the top to 30 px above the bottom.
                                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                                float width = height / 3;

                                // The grey background is drawn from the row's left edge to dX,
                                // growing as the row slides right.
                                if (dX > 0) {
                                    mPaint.setColor(Color.parseColor("#A9A9A9"));
                                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                                    c.drawRect(background, mPaint);
                                    Bitmap icon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_delete);
                                    RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                                    c.drawBitmap(icon, null, icon_dest, mPaint);
                                }
                            }
                            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        }
                    });
            mIth.attachToRecyclerView(mRecyclerView);

            // Lookup the swipe container view
            mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            // Setup refresh listener which triggers new data loading
            // Configure the refreshing colors
            mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark,
                    android.R.color.holo_blue_dark,
                    android.R.color.holo_red_dark);

            mSwipeLayout.setOnRefreshListener(this);
            // The spinner starts 200 px above the top and rests 16 px below it.
            mSwipeLayout.setProgressViewOffset(false, -200, 16);
            // Loads quotes as soon as the view exists, so each new fragment fetches fresh data.
            refresh();
            return rootView;
        }


        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            try {
                // Holding the activity lets setResult drive the toolbar's key quote cycle.
                mActivity = (MainActivity) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement onViewSelected");
            }
        }

        @Override
        public void onRefresh() {
            refresh();
        }

        /**
         * Starts both loads in parallel: the market status request updates the status text, and
         * RefreshQuotes fetches the quotes for MyApplication.watchlistID and answers through
         * setResult.
         */
        public void refresh() {
            mSwipeLayout.setRefreshing(true);
            updateMarketStatus();
            RefreshQuotes task = new RefreshQuotes(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"1",MyApplication.watchlistID);
        }

        /**
         * Called with the loaded portfolio. When it has quotes, the key index quotes are moved out
         * of it into keydata and the toolbar cycle restarts at the first one; otherwise the status
         * bar shows the not-available message in red.
         */
        @Override
        public void setResult(Portfolio data) {
            mPortfolio = data;
            stockQuotes=mPortfolio.quotes;
            if(mPortfolio.quotes.size()>0) {
                statusText.setText(mesgMarketStatus);
                statusText.setBackgroundColor(Color.parseColor("#2196F3"));
                // extracKeyData removes the key quotes from mPortfolio.quotes, so the list given
                // to the adapter below holds only the remaining quotes.
                keydata = extracKeyData(mPortfolio.quotes);
                mActivity.currentIndex = 0;
                mActivity.updateIndexValue(null);
                stockQuotes=mPortfolio.quotes;
            } else {
                statusText.setText(mesgDataNotAvailable);
                statusText.setBackgroundColor(Color.parseColor("#F44336"));
            }
            // The portfolio is also stored in MyApplication, after the key quotes were taken out.
            MyApplication.setPortfolio(data);
            mAdapter.setData(stockQuotes);
            mSwipeLayout.setRefreshing(false);
            // Clears the adapter's row highlighting 1.5 s after the new data is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.resetBackground();
                }
            }, 1500);

        }

        /**
         * Moves matching quotes out of listQuotes through the iterator, mutating the caller's
         * list, and returns them in display order with the NZX 50 entry first.
         */
        private List<StockQuote> extracKeyData(List<StockQuote> listQuotes) {
            List<StockQuote> keyquotes = new ArrayList<>();
            Iterator<StockQuote> iterator = listQuotes.iterator();
            while (iterator.hasNext()) {
                StockQuote stockQuote=iterator.next();
                String name = Util.getStockNumberWithoutKL(stockQuote.stockCode);
                // Matching is a substring test against the two joined code lists, so any code that
                // appears inside either string is taken; for example "^GSPC" is found in the first
                // string.
                if ("^NZ50+^GSPC+^IXIC+BZ=F+GC=F".contains(name)||
                        "NZE:NZ50G,INDEXDJX:.DJI,INDEXSP:.INX,INDEXNASDAQ:.IXIC,INDEXNIKKEI:NI225".contains(name)){
                    // "^NZ50" and "NZ50G.NZ" go to the front so the toolbar cycle starts with the
                    // NZX 50; the rest keep their listing order.
                    if(!"^NZ50".equals(stockQuote.stockCode)&&!"NZ50G.NZ".equals(stockQuote.stockCode)) {
                        keyquotes.add(beautifyName(stockQuote));
                    } else {
                        keyquotes.add(0,beautifyName(stockQuote));
                    }
                    iterator.remove();
                }
            }
            return keyquotes;
        }

        /**
         * Replaces companyName in place with a display name chosen by the code
         * Util.getStockNumberWithoutKL returns; codes with no branch keep their existing name.
         */
        private StockQuote beautifyName(StockQuote quote) {
            String key = Util.getStockNumberWithoutKL(quote.stockCode);
            if ("^NZ50".equals(key)) {
                quote.companyName = "NZX 50";
            } else if ("GC=F".equals(key)){
                quote.companyName = "Gold Future";
            } else if ("NZ50G".equals(key)) {
                quote.companyName = "NZX 50";
            } else if ("GCQ15".equals(key)){
                quote.companyName = "Gold";
            } else if ("BZ=F".equals(key)) {
                quote.companyName = "Brent Crude Oil";
            } else if ("CLK15".equals(key)){
                quote.companyName = "Oil";
            } else if ("^GSPC".equals(key)) {
                quote.companyName = "S&P 500";
            } else if ("^IXIC".equals(key)) {
                quote.companyName = "NASDAQ";
            } else if (".DJI".equals(key)){
                quote.companyName = "Dow Jones";
            } else if ("FTSEMIB".equals(key)){
                quote.companyName = "FTSE MIB";
            } else if ("TAIEX".equals(key)){
                quote.companyName = "TAIEX";
            } else if (".INX".equals(key)){
                quote.companyName = "S&P 500";
            } else if (".IXIC".equals(key)){
                quote.companyName = "NASDAQ";
            } else if ("NI225".equals(key)){
                quote.companyName = "NIKKEI 225";
            } else if ("UKX".equals(key)){
                quote.companyName = "FTSE";
            } else if ("^GSPC".equals(key)){
                quote.companyName = "S&P 500";
            } else if ("^IXIC".equals(key)){
                quote.companyName = "NASDAQ";
            }
            return quote;
        }

        /**
         * Fire-and-forget request through the shared Volley queue; parse and network errors are
         * ignored, leaving the last market status message in place.
         */
        private void updateMarketStatus() {
            MyVolleyRequester.getInstance(getActivity().getApplicationContext())
                    .addToRequestQueue(new JsonObjectRequest(Request.Method.GET,
                            MARKET_STAT_URL,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        String status = jsonObject.getJSONObject("data").getString("status");
                                        // For this status the delayed-quote message is shown; any
                                        // other status shows the server's own message text.
                                        if("YFT_MARKET_WILL_CLOSE".equals(status)) {
                                            mesgMarketStatus = mesgDataDelayed;
                                        } else {
                                            mesgMarketStatus = jsonObject.getJSONObject("data").getString("message");
                                        }
                                        // Writes straight to the status bar as well, since this
                                        // response may arrive after setResult has already set the
                                        // text.
                                        statusText.setText(mesgMarketStatus);
                                    } catch (Throwable e) {
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }));
        }

        /**
         * Undo action from the delete snackbar: reinserts the row in the database and puts the
         * quote back in the adapter at its old position.
         */
        @Override
        public void onClick(View view) {
            addToPortfolio(undoRecord.stockNumber,undoRecord.stockCode);
            mAdapter.add(undoRecord,undoPosition);
        }

        /**
         * Opens a new PortfolioDB for each call and removes the entry by stock number, the same
         * key addToPortfolio uses with the stock code.
         */
        private void deleteFromPortfolio(String stockNumber) {
            PortfolioDB db = new PortfolioDB(MyApplication.getContext());
            db.removePortfolio(stockNumber);
        }
        private void addToPortfolio(String stockNumber,String stockCode) {
            PortfolioDB db = new PortfolioDB(MyApplication.getContext());
            db.insertPortfolio(stockNumber,stockCode);
        }

        @Override
        public void setChart(Bitmap fitBitmap) {

    }

    }
}
