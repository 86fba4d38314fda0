/*
 * Shows a list of news headlines that RefreshQuotes loads in the background and passes to
 * setResult. When no news type is given, the type defaults to REFRESH_HEADLINES and the stock from
 * the intent loads once, with the spinner hidden. For any other type, the spinner lists news
 * codes, and each selection stores its code as stockNumber and loads again. Tapping a row opens
 * the headline's URL with ACTION_VIEW. The refresh menu item shows progress between loadNews and
 * setResult; its state is applied again when the menu is created later.
 */
package com.Cyritix.Area.nzx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.HeadlineAdapter;
import com.Cyritix.Area.nzx.domain.News;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.ArrayList;
import java.util.List;

public class HeadlineActivity extends AppCompatActivity
  implements AsyncActivity {
  /**
   * Among these source names, only YAHOO is checked in this activity, to change the adapter's
   * behaviour.
   */
  public static final String I3INVEST = "i3invest";
  public static final String GOOGLE = "google";
  public static final String YAHOO = "yahoo";
  public static final String YAHOO_COMMODITY = "yahoo_commodity";
  public static final String YAHOO_CURRENCY_NEWS = "yahoo_currency";
  public static final String REUTERS = "reuters";
  public static final String STOCK_NUMBER = "stock";
  public static final String COMPANY_NAME = "name";
  public static final String NEWS_TYPE = "type";
  public static final String NEWS_SOURCE = "source";
  private static final String PREF_USER_LEARNED_HEADLINE = "headline_dropdown_learned";
  private static final String TAG = "com.Cyritix.Area.nzx.HeadlineActivity";
  private HeadlineAdapter adapter;
  private Menu mMenu;
  private String stockNumber;
  private String companyName;
  private StockQuote quote;
  private String newsType;
  private String newsSource;
  private String[] newsCodes;
  private Spinner mSpinner;
  private TextView emptyView;
  private boolean loadCompleted = false;
  private MenuItem refreshItem;
  private RefreshQuotes newsLoader; // the latest load

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_headline);
    Bundle extras = getIntent().getExtras();

    this.stockNumber = extras.getString(STOCK_NUMBER);
    this.companyName = extras.getString(COMPANY_NAME);
    // A missing type means plain company headlines.
    this.newsType = (extras.getString(NEWS_TYPE) == null ? RefreshQuotes.REFRESH_HEADLINES : extras.getString(NEWS_TYPE));

    this.newsSource = extras.getString(NEWS_SOURCE);

    Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
    toolbar.setTitle(this.companyName);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    this.newsCodes = getResources().getStringArray(R.array.news_dropdown_code);
    this.mSpinner = ((Spinner)findViewById(R.id.toolbar_spinner));
    // Other types load only when the spinner reports a selection.
    if (RefreshQuotes.REFRESH_HEADLINES.equals(this.newsType)) {
      this.mSpinner.setVisibility(View.GONE);
      loadNews();
    }
    else {
      ArrayAdapter adapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.news_dropdown_options, android.R.layout.simple_spinner_dropdown_item);

      adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
      this.mSpinner.setAdapter(adapter);
      // The spinner starts on the second option; the listener is attached afterwards and fires for
      // that selection once the spinner is laid out, which starts the first load.
      this.mSpinner.setSelection(1);
      this.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
          // The chosen code replaces the stock number, so each load after this one requests that
          // code.
          stockNumber = HeadlineActivity.this.newsCodes[position];
          loadNews();
        }

        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
      });
    }
    // Passing true makes the fade and the slide share one interpolator.
    AnimationSet set = new AnimationSet(true);
    Animation animation = new AlphaAnimation(0.0F, 1.0F);
    animation.setDuration(500L);
    set.addAnimation(animation);

    // Each row slides down from one row height above into place over 100 ms while fading in over
    // 500 ms.
    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);

    animation.setDuration(100L);
    set.addAnimation(animation);

    // The 0.5 delay is a fraction of the set's 500 ms duration, the longest of its two animations,
    // so each row starts 250 ms after the one before it.
    LayoutAnimationController controller = new LayoutAnimationController(set, 0.5F);

    this.emptyView = ((TextView)findViewById(R.id.headline_empty));
    ListView headlineList = (ListView)findViewById(R.id.headline_list_view);

    headlineList.setEmptyView(this.emptyView);
    headlineList.setLayoutAnimation(controller);

    // The adapter and the quote's headlines share this list, which starts empty.
    ArrayList data = new ArrayList();
    this.quote = new StockQuote();
    this.quote.headlines = data;

    this.adapter = new HeadlineAdapter(this, data);
    // The source name is compared without regard to case; only the Yahoo source turns this adapter
    // flag off.
    if (YAHOO.equalsIgnoreCase(this.newsSource)) {
      this.adapter.setGotNewsURL(false);
    }
    headlineList.setAdapter(this.adapter);

    headlineList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row position picks the News item whose url the viewer opens.
        News news = HeadlineActivity.this.adapter.getData(position);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(news.url));
        HeadlineActivity.this.startActivity(intent);
      }
    });
    // The list stays incomplete until setResult runs; onCreateOptionsMenu reads this flag to show
    // progress if the menu appears before the result.
    this.loadCompleted = false;
  }

  private void loadNews()
  {
    // If the menu does not exist yet, this call does nothing; onCreateOptionsMenu shows progress
    // instead, because loadCompleted is still false.
    setRefreshActionButtonState(true);
    if (newsLoader != null) newsLoader.cancel(false); // a newer load replaces one still running
    (newsLoader = new RefreshQuotes(this))
      .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
      this.newsType, 
      this.stockNumber, 
      this.newsSource });
  }

  public void setChart(Bitmap chartImage)
  {
  }

  /**
   * RefreshQuotes result callback. The dropdown is opened automatically only when the spinner is
   * visible.
   */
  public void setResult(Portfolio portfolio) {
    this.loadCompleted = true;
    List data = portfolio.quote.headlines;
    // The "No headlines found." text is set only after a result arrives, so it does not show while
    // the load runs.
    this.emptyView.setText("No headlines found.");
    this.adapter.setData(data);
    setRefreshActionButtonState(false);
    if (this.mSpinner.getVisibility() == View.VISIBLE) {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      boolean firstTime = pref.getBoolean(PREF_USER_LEARNED_HEADLINE, true);
      // Logs the stored flag on every result while the spinner is visible.
      Log.d(TAG, "check first time:" + firstTime + " but click anyway :-)");
      if (firstTime) {
        this.mSpinner.performClick();
        pref.edit().putBoolean(PREF_USER_LEARNED_HEADLINE, false).apply();
      }
    }
  }

  /**
   * The menu is kept so that setRefreshActionButtonState can find the refresh item later.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    this.mMenu = menu;
    getMenuInflater().inflate(R.menu.company_info, menu);
    this.refreshItem = menu.findItem(R.id.action_refresh);
    if (!this.loadCompleted) {
      setRefreshActionButtonState(true);
    }
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Shows the refresh item with a progress view while refreshing and hides it otherwise. It
   * returns early until the menu has been created, or when the menu has no refresh item.
   */
  public void setRefreshActionButtonState(boolean refreshing)
  {
    if (this.mMenu == null) {
      return;
    }

    MenuItem refreshItem = this.mMenu.findItem(R.id.action_refresh);
    if (refreshItem == null) {
      return;
    }

    if (refreshing) {
      refreshItem.setVisible(true);
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    } else {
      refreshItem.setActionView(null);
      refreshItem.setVisible(false);
    }
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onStop()
  {
    super.onStop();
  }
}
