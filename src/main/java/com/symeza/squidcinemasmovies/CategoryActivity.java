/*
 * Shows a grid of movies for one category, fetched from a server page by page and appended to one
 * shared list. onCreate reads the category from the "Id" and "name" extras, sets up the toolbar,
 * grid and banner, and starts a CategoryLoadTask for the first page. A scroll listener starts the
 * next page's task when the end of the grid comes into view, using isLoading and pageIndex as
 * shared state. Each task shows the progress dialog, downloads in the background, parses the JSON
 * into Movie objects on the main thread, adds them to items and calls showList. The search box in
 * the menu hands its query to SearchActivity.
 */
package com.symeza.squidcinemasmovies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.ItemClickListener;
import app.core.adapter.MovieAdapter;
import app.core.model.Movie;

import com.melvario.utils.GridSpacingDecoration;
import com.melvario.utils.NetworkClient;
import com.melvario.utils.ScrambleDecoder;
import com.facebook.ads.AdView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {

    private RelativeLayout mainLayout;
    private LinearLayout bannerLayout, notFoundLayout, banner2Layout;
    /**
     * Page number of the latest request, starting at 0. It goes up before each scroll-started
     * fetch and goes back down when that fetch returns a null or empty body.
     */
    int pageIndex = 0;
    String categoryId, title;
    /**
     * The scroll listener sets this to true before it starts a page fetch, and no further fetch
     * starts while it is true. It goes back to false when a response with at least one movie or a
     * null or empty body arrives. A body with no movies, or one that fails to parse before the
     * first movie, leaves it true.
     */
    boolean isLoading = false;
    public RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MovieAdapter adapter;
    /**
     * Holds every page's movies. The adapter is built over this same list, so new pages appear by
     * adding them here and calling showList.
     */
    ArrayList<Movie> items;
    /**
     * Created in onCreate before the first task starts, because showLoading uses it without a null
     * check. hideLoading and onDestroy do accept null, which is the state after onDestroy clears
     * it.
     */
    ProgressDialog progressDialog;

    private AdView fbAdView;
    private SpinKitView loadingView;

    /**
     * Builds the adapter over the whole accumulated items list once; later pages refresh it, so
     * earlier pages stay and the grid keeps its place. The not-found view follows the adapter's
     * item count, not the size of the last response.
     */
    private void showList() {
        if (adapter == null) adapter = new MovieAdapter(CategoryActivity.this, items, "home", AdLoaderActivity.readyFlag);
        if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter); else adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }
        adapter.setOnItemClickListener(new ItemClickListener() {


        });
    }

    /**
     * Dismisses only while the dialog is showing, so it does no harm after a failed load, a
     * repeated call, or onDestroy.
     */
    private void hideLoading() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Skips while the activity is finishing or the dialog is already up, so overlapping page loads
     * share one dialog. The user cannot cancel it, so it stays until hideLoading runs in
     * onPostExecute.
     */
    private void showLoading() {
        if(!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }
    
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the screen and starts loading the first page. The toolbar, dialog, views and grid
     * must exist before the task is started, because the task's callbacks use them.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Close the app when the package name is not the expected one
        String sourcePackage = (getApplicationContext().getPackageName().substring(9,10));
        // substring(9, 10) takes the tenth character and throws StringIndexOutOfBoundsException
        // for a package name shorter than ten characters. finishAffinity only asks the activity to
        // finish, so the rest of onCreate still runs.
        if ((sourcePackage.compareTo("v")) != 0) {
            this.finishAffinity();
        }
        setContentView(R.layout.ksasesrsrkekep);

        // If an extra is missing, categoryId is joined into the URL as the text "null", and the
        // title is set to null.
        Intent in = getIntent();
        categoryId = in.getStringExtra("Id");
        title = in.getStringExtra("name");

        // The string returned here is not kept.
        getString(R.string.getPackageName);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.putiah));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.pskpappeepkrpk);
            setTitle(title);
        }


        items = new ArrayList<>();

        progressDialog = new ProgressDialog(this, R.style.Dialog_Theme);

        notFoundLayout = findViewById(R.id.lyt_not_found);
        loadingView = findViewById(R.id.spin_kit);

        recyclerView = findViewById(R.id.vertical_courses_list);

        bannerLayout = findViewById(R.id.bannerss);
        banner2Layout = findViewById(R.id.bannerss2);
        mainLayout = findViewById(R.id.mainLayout);

        recyclerView.setHasFixedSize(true);

        // 120 is passed as the wanted column width, and the helper returns the number of columns
        // for the grid.
        float columnWidth = 120.0F;
        int columnCount = NetworkClient.calculateNoOfColumns(getApplicationContext(), columnWidth);

        // The field is typed as LinearLayoutManager. GridLayoutManager extends that class, so the
        // scroll listener's findFirstVisibleItemPosition still works on the grid.
        layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);

        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(this, R.dimen.offsets);
        recyclerView.addItemDecoration(itemDecoration);


        // Loads the banner into bannerLayout inside mainLayout as soon as the screen is built,
        // before any data arrives.
        MainActivity.loadBannerAd(this, bannerLayout, mainLayout);

        // Fetches the first page as soon as the views exist. The URL is built from decoded
        // resource pieces, the category id, the ad key, the device id and the stored keys. The
        // scroll listener below repeats them with the page after the category id.
        new CategoryLoadTask().execute(ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1)) + ScrambleDecoder.decodeText(getString(R.string.prrararrkkares), ApiKeys.getInstance().getApiKey(1)) + categoryId + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion() + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(CategoryActivity.this) + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2) + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 9 children visible, first visible at position 21, 30 items in total. 9
                // + 21 >= 30, so the next page is requested. findFirstVisibleItemPosition returns
                // -1 when nothing is laid out, and the second test rejects that case.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItemCount = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading) {
                    if ((visibleItemCount + pastVisibleItemCount) >= totalItemCount && pastVisibleItemCount >= 0) {
                        // isLoading is set first so later scroll events in the same gesture don't
                        // request the same page twice.
                        isLoading = true;
                        // pageIndex is increased before the URL is built, so the request carries
                        // the new page number.
                        pageIndex++;

                        new CategoryLoadTask().execute(ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1)) + ScrambleDecoder.decodeText(getString(R.string.prrararrkkares), ApiKeys.getInstance().getApiKey(1)) + categoryId + ScrambleDecoder.decodeText(getString(R.string.category_page_param), ApiKeys.getInstance().getApiKey(1)) + pageIndex + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion() + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(CategoryActivity.this) + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2) + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
                    }
                }
            }
        });
    }

    /**
     * Wires the search action view. When it loses focus, it collapses and its text is cleared.
     * Submitting a query opens SearchActivity with the text in the "ibalpunsamo" extra, which
     * SearchActivity requires.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manuutamo, menu);
        final MenuItem menuItem = menu.findItem(R.id.ibalpunsamo);


        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(menuItem);
                    // The second argument is false, so clearing the text does not trigger a
                    // submit.
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Intent in = new Intent(CategoryActivity.this, SearchActivity.class);
                in.putExtra("ibalpunsamo", s);
                startActivitySafely(CategoryActivity.this, in);
                searchView.clearFocus();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    // Logs the call and starts the activity only for a non-null intent
    private static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Releases the views this screen used before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        // The banner is reached through MainActivity's static field, so this destroys that shared
        // instance, not a copy owned by this screen.
        if (MainActivity.applovinBannerView != null) {
            MainActivity.applovinBannerView.destroy();
        }

        // The dialog is set to null here, so a task that finishes later finds null in hideLoading
        // and skips it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts the same as the Back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one page request. onPreExecute shows the dialog, doInBackground fetches the URL away
     * from the main thread, and onPostExecute parses the result and updates the list on the main
     * thread. It is an inner class, so each task keeps a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // An IOException is logged and turned into null, and onPostExecute treats null the
                // same as an empty body.
                return NetworkClient.fetch(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoading();

            // A null or empty body shows the not-found view only over an empty list; the list and
            // adapter are left as they are, and a failed later page is asked for again at the
            // next end of the list.
            if (result != null && result.length() != 0) {
                try {
                    // Every field is read with getString, so a missing key throws JSONException
                    // and ends the loop. Movies parsed before that point stay in items and are
                    // still shown.
                    JSONObject jsonObj = new JSONObject(result);


                    // The movies are expected in an array under "kalbe" at the top level of the
                    // response.
                    JSONArray jsonArray = jsonObj.getJSONArray("kalbe");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                        Movie movie = new Movie();
                        movie.setId(jsonObjectDetail.getString("unid"));
                        movie.setName(jsonObjectDetail.getString("unmee"));
                        movie.setRating(jsonObjectDetail.getString("ratun"));
                        movie.setContent(jsonObjectDetail.getString("contun"));
                        movie.setThumbnail(jsonObjectDetail.getString("unthum"));
                        movie.setDescription(jsonObjectDetail.getString("descun"));
                        movie.setDetail(jsonObjectDetail.getString("detum"));
                        movie.setYear(jsonObjectDetail.getString("yago"));
                        items.add(movie);
                        isLoading = false; // a page with movies lets the next end of the list ask for more; an empty one ends it
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                showList();

            } else {
                if (items.isEmpty()) notFoundLayout.setVisibility(View.VISIBLE);
                isLoading = false;
                // Steps pageIndex back so the next attempt asks for the same page again. Page 0 is
                // never decremented.
                if (pageIndex > 0) pageIndex--;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }



    }
}
