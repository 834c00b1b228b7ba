/*
 * Lists the category names stored by TabDbHelper in a plain ListView. A tap starts
 * CategoryActivity with that tab's id and name.
 */
package com.symeza.squidcinemasmovies;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.model.Movie;
import app.database.TabDbHelper;

import java.util.ArrayList;

/** The category index (drawer item): the stored categories; a pick opens CategoryActivity. */
public class CategoryIndexActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the click handler; names is built in the same order, so one list position
        // indexes both.
        ArrayList<Movie> tabs = new TabDbHelper(this).getTabs();
        ArrayList<String> names = new ArrayList<>();
        for (Movie tab : tabs) {
            names.add(tab.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent category = new Intent(this, CategoryActivity.class);
            // The id travels as a string, so tab 7 is sent as "7".
            category.putExtra("Id", String.valueOf(tabs.get(position).getTabId()));
            category.putExtra("name", tabs.get(position).getName());
            startActivity(category);
        });
        setContentView(list);
    }
}
