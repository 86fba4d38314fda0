/*
 * Caches the watchlists from PortfolioDB as "id|name" strings in a static list and maps between
 * list positions, names and ids. Each read method reloads the cache from the database first, and
 * each write method re-reads it after changing a row, so the cache matches the table once a call
 * returns. initDefaultWatchlist copies the first watchlist into MyApplication's shared ids, which
 * PortfolioDB's portfolio methods then filter on.
 */
package com.Cyritix.Area.nzx.domain;

import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.db.PortfolioDB;

import java.util.ArrayList;
import java.util.List;

public class Favourite {
    private static final String TAG = "com.Cyritix.Area.nzx.domain.Favourite";
    private static List<String> favourites;
    private static void reloadData()
    {
        PortfolioDB pdb=new PortfolioDB(MyApplication.getContext());
        // getWatchlist uses the inherited handle without opening it, so this open/close pair is
        // required.
        pdb.open();
        favourites=pdb.getWatchlist();

        pdb.close();
    }
    public static void initDefaultWatchlist()
    {
        reloadData();
        // The -1 limit keeps an empty name as a second element. With no watchlists, get(0) throws.
        String[] t = favourites.get(0).split("\\|",-1);
        MyApplication.watchlistID=t[0];
        MyApplication.watchlistName=t[1];
        MyApplication.portfolioID=t[0];
        MyApplication.portfolioName=t[1];
    }
    public static List<String> getRecords()
    {
        reloadData();

        List<String> result=new ArrayList<String>();
        for(String r:favourites)
        {
            result.add(r.split("\\|")[1]);
        }
        return result;
    }
    public static List<String> getAll()
    {
        reloadData();
        return favourites;
    }
    /**
     * Returns 0 when pos is out of range or the entry cannot be parsed, e.g. pos 5 when there are
     * three watchlists.
     */
    public static int getKey(int pos)
    {
        reloadData();
        try
        {
            String f=favourites.get(pos);
            if (f!=null) return Integer.valueOf(f.split("\\|")[0]);
        }catch(Throwable te)
        {
            Log.e(TAG, "err getting key:"+te.getMessage() );
        }
        return 0;
    }
    /**
     * The name match ignores case, the first match wins, and 0 means no watchlist has that name.
     */
    public static int getKey(String name)
    {
        reloadData();
        try
        {
            for(String f:favourites)
            {
                if (name.equalsIgnoreCase(f.split("\\|")[1]))
                    return Integer.valueOf(f.split("\\|")[0]);
            }
        }catch(Throwable te)
        {
            Log.e(TAG, "err getting key:"+te.getMessage() );
        }
        return 0;
    }
    public static int create(String name)
    {
        Long id=0L;
        PortfolioDB pdb=new PortfolioDB(MyApplication.getContext());
        pdb.open();
        id=pdb.insertWatchlist(name);
        favourites=pdb.getWatchlist();
        pdb.close();
        // Returns the new row id, or -1 when the insert failed.
        return id.intValue();
    }
    public static int update(String key, String name)
    {
        PortfolioDB pdb=new PortfolioDB(MyApplication.getContext());
        pdb.open();
        pdb.updateWatchlist(Integer.valueOf(key),name);
        favourites=pdb.getWatchlist();
        pdb.close();
        return 0;
    }
    public static void remove(int key)
    {
        PortfolioDB pdb=new PortfolioDB(MyApplication.getContext());
        pdb.open();
        pdb.removeWatchlist(key);
        favourites=pdb.getWatchlist();
        pdb.close();
    }

}
