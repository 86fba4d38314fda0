/*
 * Shows a company's financial statistics on three tabbed pages, and loads them in the background
 * only if none are already held. onCreate sets up the pager and tabs, then reads the statistics
 * map kept on the application's portfolio quote. If that map is empty, it starts RefreshQuotes
 * with REFRESH_FIN_STAT; setResult later stores the returned map and fills the visible page. Each
 * PlaceholderFragment reads its list from the static finStatData map, using the code of its
 * section as the key. Pages created before the data arrives are filled later through refreshData.
 */
package com.Cyritix.Area.nzx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.FinStatAdapter;
import com.Cyritix.Area.nzx.domain.FinancialData;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FinStatisticActivity
  extends AppCompatActivity
  implements AsyncActivity
{
  public static final String COMPANY_NAME = "name";
  public static final String STOCK_NUMBER = "stock";
  private static final String TAG = "com.Cyritix.Area.nzx.FinStatisticActivity";
  /**
   * Shared with PlaceholderFragment, which reads it in onCreateView and refreshData; the keys are
   * the section codes "V", "F" and "T" from SectionsPagerAdapter.
   */
  static Map<String, List<FinancialData>> finStatData = new HashMap();
  ViewPager mViewPager;
  private MenuItem refreshItem;
  /**
   * The menu may be created before or after the data arrives, so onCreateOptionsMenu reads this
   * flag to choose between the progress view and hiding the refresh item.
   */
  private boolean refreshCompleted = false;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fin_statistic);

    Bundle extras = getIntent().getExtras();
    // The stock number is only needed when statistics must be requested below.
    String stockNumber = extras.getString(STOCK_NUMBER);

    Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
    toolbar.setTitle(extras.getString(COMPANY_NAME));
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    this.mViewPager = ((ViewPager)findViewById(R.id.fin_stat_viewpager));
    this.mViewPager.setAdapter(mSectionsPagerAdapter);
    TabLayout tabLayout = (TabLayout)findViewById(R.id.fin_stat_sliding_tabs);
    // The tabs share the full width.
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    // Unselected and selected tab text colors.
    tabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
    tabLayout.setupWithViewPager(this.mViewPager);
    tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor_500));
    // Moving the pager here and then refreshing the page that is now current lets a page created
    // while the load was running show the data once the user reaches it.
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
    {
      public void onTabSelected(TabLayout.Tab tab) {
        FinStatisticActivity.this.mViewPager.setCurrentItem(tab.getPosition());
        FinStatisticActivity.this.refreshFragmentData();
      }

      public void onTabUnselected(TabLayout.Tab tab) {
      }

      public void onTabReselected(TabLayout.Tab tab)
      {
      }
    });
    // A non-empty map on the portfolio means statistics are already held, so no request is made.
    finStatData = MyApplication.getPortfolio().quote.financialStatistic;

    if (finStatData.size() == 0) {
      this.refreshCompleted = false;
      // The request arguments are the refresh type followed by the stock number; setResult
      // receives the outcome.
      new RefreshQuotes(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { RefreshQuotes.REFRESH_FIN_STAT, stockNumber });
    }
    else {
      this.refreshCompleted = true;
      refreshFragmentData();
    }
  }

  public void setChart(Bitmap chartImage)
  {
  }
  /**
   * Marks loading as done before anything else, so a menu created after this point hides the
   * refresh item instead of showing the progress view.
   */
  public void setResult(Portfolio portfolio) {
    this.refreshCompleted = true;
    finStatData = portfolio.quote.financialStatistic;
    if (finStatData != null) {
      refreshFragmentData();
    }
    // refreshItem is still null if the menu has not been created yet; onCreateOptionsMenu then
    // hides the item itself because refreshCompleted is true.
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
      this.refreshItem.setVisible(false);
    }
  }

  /**
   * Only the current page is refreshed; other pages fill themselves when they are created or when
   * their tab is selected.
   */
  private void refreshFragmentData()
  {
    // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>"
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fin_stat_viewpager + ":" + this.mViewPager.getCurrentItem());
    // The fragment is null when the pager has not created that page yet.
    if (fragment != null)
      ((PlaceholderFragment)fragment).refreshData();
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.fin_statistic, menu);
    this.refreshItem = menu.findItem(R.id.action_refresh);
    // While the load runs, the refresh item shows an indeterminate progress view in place of its
    // icon.
    if (!this.refreshCompleted)
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    else if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
      this.refreshItem.setVisible(false);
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

  public class SectionsPagerAdapter extends FragmentPagerAdapter
  {
    /**
     * Position i maps to finDataType[i], so the order here must match the page titles in
     * getPageTitle.
     */
    private String[] finDataType = { "V", "F", "T" };

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm); }

    public Fragment getItem(int position) {
      return FinStatisticActivity.PlaceholderFragment.newInstance(this.finDataType[position]);
    }

    public int getCount()
    {
      // The count must not exceed the length of finDataType, or getItem would index past the end
      // of it.
      return 3;
    }

    public CharSequence getPageTitle(int position)
    {
      // Titles are upper-cased with the default locale; any other position gets a null title.
      Locale l = Locale.getDefault();
      switch (position) {
      case 0:
        return FinStatisticActivity.this.getString(R.string.title_fin_section1).toUpperCase(l);
      case 1:
        return FinStatisticActivity.this.getString(R.string.title_fin_section2).toUpperCase(l);
      case 2:
        return FinStatisticActivity.this.getString(R.string.title_fin_section3).toUpperCase(l);
      }
      return null;
    }
  }

  public static class PlaceholderFragment extends Fragment
  {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "com.Cyritix.Area.nzx.FinStatisticActivity$PlaceholderFragment";
    private FinStatAdapter adapter;
    private String finType;
    private TextView emptyView;

    /**
     * The section code goes into the fragment arguments, which the framework keeps when it
     * recreates the fragment, so onCreateView can read it again.
     */
    public static PlaceholderFragment newInstance(String sectionType)
    {
      PlaceholderFragment fragment = new PlaceholderFragment();
      Bundle args = new Bundle();
      args.putString(ARG_SECTION_NUMBER, sectionType);
      fragment.setArguments(args);
      return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View rootView = inflater.inflate(R.layout.fragment_fin_statistic, container, false);

      this.finType = getArguments().getString(ARG_SECTION_NUMBER);
      List data = FinStatisticActivity.finStatData.get(this.finType);
      // With no list for this code yet, an empty list is used so the ListView shows its empty view
      // instead of failing.
      if (data == null) {
        data = new ArrayList();
      }

      this.adapter = new FinStatAdapter(getActivity(), data);

      this.emptyView = ((TextView)rootView.findViewById(R.id.fin_stat_text_empty));
      ListView statList = (ListView)rootView.findViewById(R.id.fin_stat_list_view);
      statList.setAdapter(this.adapter);
      statList.setEmptyView(this.emptyView);

      return rootView;
    }

    /**
     * Sets the "not available" text and loads the list only while the adapter is empty. A page
     * that already has rows keeps them, so the data is filled in at most once per view.
     */
    public void refreshData()
    {
      // A page restored before its view exists fills itself in onCreateView.
      if (this.emptyView == null) return;
      this.emptyView.setText("Information not available.");
      if ((this.adapter != null) && (this.adapter.getCount() == 0)) {
        this.adapter.setData(FinStatisticActivity.finStatData.get(this.finType));
      }
    }
  }
}
