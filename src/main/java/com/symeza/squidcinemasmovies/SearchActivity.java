/*
 * Searches movies for the query passed in the "ibalpunsamo" extra and shows the results in a grid.
 * onCreate encodes the query, sets up the toolbar and grid, and starts one SearchLoadTask when a
 * network is available. Without a network it shows a dialog that restarts the screen. The task
 * downloads the response in the background. On the main thread it reads an ads flag and then the
 * movie list from the response, and showResults builds a new adapter over them. Submitting another
 * query from the menu opens a new SearchActivity on top of this one.
 */
package com.symeza.squidcinemasmovies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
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

import com.melvario.utils.ConfirmTokenClient;
import com.melvario.utils.GridSpacingDecoration;
import com.melvario.utils.NetworkClient;
import com.melvario.utils.ScrambleDecoder;
import com.github.ybq.android.spinkit.SpinKitView;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    public RecyclerView recyclerView;

    ArrayList<Movie> items;
    String searchQuery;
    ProgressDialog progressDialog;

    MovieAdapter adapter;
    LinearLayoutManager layoutManager;
    private LinearLayout fab, bannerLayout, notFoundLayout, banner2Layout;
    private SpinKitView loadingView;
    /**
     * Boxed and false by default. It is set from the response before showResults builds the
     * adapter, so the adapter gets the value from the last array element read.
     */
    private Boolean adsEnabled = false;
    private RelativeLayout mainLayout;


    /**
     * Builds a new adapter on each call, not a growing list. The task calls it once per load,
     * after both parsing passes have filled items and adsEnabled.
     */
    private void showResults() {
        adapter = new MovieAdapter(SearchActivity.this, items, "search", adsEnabled);
        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
        }
        adapter.setOnItemClickListener(new ItemClickListener() {


        });

    }

    /**
     * Dismisses only while the dialog is showing, so it does no harm after onDestroy has set the
     * dialog to null.
     */
    private void hideLoading() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does nothing while finishing or already showing. The dialog cannot be cancelled, so it stays
     * up until the task's onPostExecute.
     */
    private void showLoading() {
        if(!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Close the app when the hash of the package name is not the expected one
        String sourcePackage = Objects.requireNonNull(ConfirmTokenClient.hashDigest(getApplicationContext().getPackageName(), "MD5")).substring(4, 5);
        // requireNonNull throws NullPointerException if hashDigest returns null, and substring(4,
        // 5) takes the fifth character of the digest. finishAffinity does not stop onCreate, so
        // the setup below still runs.
        if ((sourcePackage.compareTo("7")) != 0) {
          this.finishAffinity();
        }
        setContentView(R.layout.ksasesrsrkekep);

        progressDialog = new ProgressDialog(this, R.style.Dialog_Theme);

        // An interstitial is requested each time a search screen opens, before the query is read.
        MainActivity.loadInterstitialAd(this);

        Intent intent = getIntent();
        // The extra must be present, or requireNonNull throws and the screen fails to open. Spaces
        // become '*', so "the big" is sent as "the*big", and the rest is escaped for the URL.
        searchQuery = Uri.encode(Objects.requireNonNull(intent.getStringExtra("ibalpunsamo")).replace(" ", "*"));

        items = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.putiah));
        toolbar.setTitle(getString(R.string.sikunyua));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.pskpappeepkrpk);
        }

        // The string returned here is not kept.
        getString(R.string.getPackageName);
        fab = findViewById(R.id.fab);
        bannerLayout = findViewById(R.id.bannerss);
        banner2Layout = findViewById(R.id.bannerss2);

        mainLayout = findViewById(R.id.mainLayout);
        notFoundLayout = findViewById(R.id.lyt_not_found);
        loadingView = findViewById(R.id.spin_kit);

        recyclerView = findViewById(R.id.vertical_courses_list);
        // The layout is shared with the category screen, and its floating button is hidden here.
        fab.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        float columnWidth = 120.0F;
        int columnCount = NetworkClient.calculateNoOfColumns(getApplicationContext(), columnWidth);

        layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);

        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(this, R.dimen.offsets);
        recyclerView.addItemDecoration(itemDecoration);

        // This check chooses between a single fetch now and the retry dialog. This screen has no
        // paging and no later fetch.
        if (NetworkClient.isNetworkAvailable(this)) {
            // Built like the category URL, but with a different path piece followed by the encoded
            // query in place of the category id.
            new SearchLoadTask().execute(ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1)) + ScrambleDecoder.decodeText(getString(R.string.srekeaeprrkper), ApiKeys.getInstance().getApiKey(1)) + searchQuery + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion() + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(SearchActivity.this) + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2) + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.nioikoperob));
            builder.setMessage(getString(R.string.cingakdet));
            // The dialog cannot be cancelled, so pressing OK is the only way to close it.
            builder.setCancelable(false);

            builder.setPositiveButton("OK", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                // OK starts this same screen again with the original intent, so the query is
                // retried, in place of this one.
                startActivitySafely(this, getIntent());
                finish();
            });
            builder.create().show();
        }
    }

    /**
     * Submitting a query starts a new SearchActivity stacked on top of this one instead of
     * reloading this one, so Back returns to the earlier results.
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
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Intent in = new Intent(SearchActivity.this, SearchActivity.class);
                in.putExtra("ibalpunsamo", s);
                startActivitySafely(SearchActivity.this, in);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Logs the call and starts the activity only for a non-null intent
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Dismisses the dialog and sets it to null, then destroys the banner held in MainActivity's
     * static field, which is shared and not owned by this screen.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (MainActivity.applovinBannerView != null) {
            MainActivity.applovinBannerView.destroy();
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
     * Runs the single search request. Its onPostExecute also loads the banner, so the banner
     * appears only after a response arrives, whether or not the request succeeded.
     */
    @SuppressLint("StaticFieldLeak")
    private class SearchLoadTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                // An IOException is logged and turned into null, which onPostExecute handles as a
                // failed search.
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


            MainActivity.loadBannerAd(SearchActivity.this, bannerLayout, mainLayout);



            if (result != null && result.length() != 0) {
                // The first pass sets adsEnabled from the SEARCHIKLAN string of each element of
                // kalbe.yhemi, and the last element wins. parseBoolean gives true only for "true",
                // in any case. Example: values "true" then "no" leave it false.
                try {
                    JSONObject jsonObj = new JSONObject(result);


                    JSONObject kalbeObject = jsonObj.getJSONObject("kalbe");
                    JSONArray jsonArray = kalbeObject.getJSONArray("yhemi");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                        adsEnabled = Boolean.parseBoolean(jsonObjectDetail.getString("SEARCHIKLAN"));
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                // The second pass parses the same body again, so a missing yhemi array or
                // SEARCHIKLAN key does not stop the movies under kalbe.finesdata from being read.
                try {
                    JSONObject jsonObj = new JSONObject(result);


                    JSONObject kalbeObject = jsonObj.getJSONObject("kalbe");
                    JSONArray jsonArray = kalbeObject.getJSONArray("finesdata");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each field is read with getString, so a missing key ends the loop.
                        // Movies added before it are kept.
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
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                // Runs even if both passes failed. With no movies the adapter is empty and the
                // not-found view is shown.
                showResults();

            } else {
                // A null or empty body shows the not-found view without building an adapter, and
                // the grid stays empty.
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }
}
