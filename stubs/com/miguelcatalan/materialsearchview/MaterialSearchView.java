package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.SearchView;

/**
 * Stand-in for the search box library (not served here): a search field over the toolbar, opened
 * from a menu item, that reports each change of its text to its OnQueryTextListener.
 */
public class MaterialSearchView extends SearchView {
    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconifiedByDefault(false);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                setVisibility(VISIBLE);
                requestFocus();
                return true;
            }
        });
    }

    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Hides the field and empties it, so the lists show all their rows again.
     */
    public void closeSearch() {
        setQuery("", false);
        setVisibility(GONE);
    }
}
