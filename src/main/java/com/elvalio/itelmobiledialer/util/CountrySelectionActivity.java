/*
 * Shows the country names as a one-line list and finishes as soon as one is tapped.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the countries and returns the chosen one as extra "CountryName" with RESULT_OK.
 */
public class CountrySelectionActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                CountryList.countryNames));
    }

    /**
     * A back press never reaches here and leaves the result as RESULT_CANCELED.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes countryNames directly, because the adapter shows that same array in the
        // same order.
        setResult(RESULT_OK, new Intent().putExtra("CountryName", CountryList.countryNames[position]));
        finish();
    }
}
