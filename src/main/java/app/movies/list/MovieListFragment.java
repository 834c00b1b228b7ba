/*
 * Shows one section's movies in a grid, loading JSON pages over the network and adding each new
 * page to the list as the user scrolls. onCreateView builds the request address from the section
 * number, wires the sort buttons and starts the first FetchMoviesTask. Each task downloads on a
 * background thread, parses the "kalbe" array into the shared movies list, then calls
 * displayMovies on the main thread. The scroll listener, the sort handlers and the task all share
 * movies, page, sortOrder, isLoadingMore and adapter, so a sort change goes through resetList
 * before its fetch to start again at page 0. Only the newest task is kept in fetchTask, and
 * starting another cancels it.
 */
package app.movies.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.MovieAdapter;
import app.database.TabDbHelper;
import app.core.model.Movie;
import app.movies.common.ViewAnimations;

import com.melvario.utils.GridSpacingDecoration;
import com.melvario.utils.NetworkClient;
import com.melvario.utils.ScrambleDecoder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.symeza.squidcinemasmovies.R;
import com.symeza.squidcinemasmovies.ApiKeys;
import com.symeza.squidcinemasmovies.AppConstants;
import com.symeza.squidcinemasmovies.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListFragment extends Fragment {

    private static final String TAG = "ContentValues";

    TabDbHelper dbHelper;
    LinearLayoutManager layoutManager;
    ProgressDialog progressDialog;
    /**
     * Lives on the fragment rather than the view, so when onCreateView runs again with items
     * already here it shows them without fetching; resetList replaces it with a new list rather
     * than clearing it.
     */
    ArrayList<Movie> movies;
    GridSpacingDecoration spacingDecoration;
    Activity activity;
    /**
     * sortOrder holds the rating, viewed or years resource string, or "default" until a sort is
     * picked; the scroll listener compares it to choose the next page's request. baseUrl is the
     * first-page address with no page number and no sort suffix.
     */
    String sortOrder,baseUrl;
    int sectionNumber;
    boolean isLoadingMore = false ;
    LinearLayout loadingLayout,notFoundLayout,pagingLayout ;
    MovieAdapter adapter;
    FloatingActionButton fabRate,fabView,fabYear,fabAdd;
    public RecyclerView moviesList;
    /**
     * Last page requested: 0 is the load from baseUrl, each end-of-list fetch adds one, and a
     * fetch that returns nothing steps it back.
     */
    int page = 0;

    private DialogInterface dialog;
    /**
     * The task most recently started, set in onPreExecute so the next task or onDestroy can cancel
     * it.
     */
    private FetchMoviesTask fetchTask;
    private boolean optionsExpanded = false;
    /**
     * Passed to every MovieAdapter built in displayMovies.
     */
    private Boolean showAds = Boolean.FALSE;
    private boolean wasVisible = false;
    private View rateOptions, viewOptions, yearOptions,backdrop;
    CardView rateCard,viewCard,yearCard;


    /**
     * The section number goes into the arguments so onCreateView can read it back, including when
     * the system recreates the fragment; getArguments there expects this factory to have been
     * used.
     */
    public static MovieListFragment newInstance(int sectionNumber) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Kept for GridSpacingDecoration and DeviceInfo.getDeviceId, which take the activity
        // directly.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.espearekrakrps, container, false);
        showAds = false;
        dbHelper = new TabDbHelper(getActivity());
        // Boolean.valueOf turns the value stored under type KONTENTHOME into the flag; the false
        // set just above is overwritten here.
        showAds = Boolean.valueOf(dbHelper.findIdByType("KONTENTHOME"));
        Log.w(TAG, "adsforload onCreateView: statusiklan "+showAds);
        progressDialog = new ProgressDialog(getActivity(), R.style.Dialog_Theme);
        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);
        backdrop = rootView.findViewById(R.id.back_drop);
        moviesList = rootView.findViewById(R.id.vertical_courses_list);
        loadingLayout = rootView.findViewById(R.id.progrez);
        pagingLayout = rootView.findViewById(R.id.progrezz);
        fabRate = rootView.findViewById(R.id.fab_rate);
        fabView = rootView.findViewById(R.id.fab_view);
        fabYear = rootView.findViewById(R.id.fab_year);
        fabAdd = rootView.findViewById(R.id.fab_add);
        rateOptions = rootView.findViewById(R.id.lyt_rate);
        viewOptions = rootView.findViewById(R.id.lyt_view);
        yearOptions = rootView.findViewById(R.id.lyt_year);
        rateCard = rootView.findViewById(R.id.cr_rate);
        viewCard = rootView.findViewById(R.id.cr_view);
        yearCard = rootView.findViewById(R.id.cr_year);
        sortOrder = "default";
        // Only the first view creation makes the list, so a recreated view keeps the movies
        // already loaded.
        if(movies==null)
            movies = new ArrayList<>();

        if (isAdded() && getActivity()!=null) {
            getString(R.string.getPackageName);
            // The decoration is built here and added to the grid further down once the layout
            // manager is set.
            spacingDecoration = new GridSpacingDecoration(activity, R.dimen.offsets);
        }

        sectionNumber = getArguments().getInt("section_number");
        // Each fixed piece passes through ScrambleDecoder.decodeText with API key 1, and the app
        // version, device id, access key, API key 2 and access number sit between them; the
        // section number ends the address, so every section gets its own list.
        baseUrl  = ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1))+ ScrambleDecoder.decodeText(getString(R.string.kskreprkaprpka), ApiKeys.getInstance().getApiKey(1))+ ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1))+ AppConstants.getVersion()+ ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1))+ DeviceInfo.getDeviceId(activity)+ ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1))+ ApiKeys.getInstance().getAccessKey()+ApiKeys.getInstance().getApiKey(2)+ ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.rressrrakasrra), ApiKeys.getInstance().getApiKey(1))+sectionNumber;
        // All three option views are prepared before any showIn or showOut call in toggleOptions
        // touches them.
        ViewAnimations.init(viewOptions);
        ViewAnimations.init(yearOptions);
        ViewAnimations.init(rateOptions);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOptions(v);
            }
        });

        // Tapping the backdrop, which is only visible while the options are open, closes them
        // through the same toggle as the main button.
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOptions(fabAdd);
            }
        });

        fabRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // sortOrder is set first so that later pages requested by the scroll listener use
                // the same sort; resetList then empties the list and sets page to 0 before the
                // fetch, so the result builds a new adapter.
                sortOrder = getString(R.string.rating);
                resetList();
                fetchByRating();
            }
        });

        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortOrder = getString(R.string.viewed);
                resetList();
                fetchByViewed();
            }
        });

        fabYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortOrder = getString(R.string.years);
                resetList();
                fetchByYear();
            }
        });

        // The three cards repeat the actions of the matching floating buttons.
        yearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortOrder = getString(R.string.years);
                resetList();
                fetchByYear();
            }
        });

        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortOrder = getString(R.string.viewed);
                resetList();
                fetchByViewed();
            }
        });

        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortOrder = getString(R.string.rating);
                resetList();
                fetchByRating();
            }
        });


        moviesList.setNestedScrollingEnabled(true);
        moviesList.setHasFixedSize(true);

        // The column count comes from NetworkClient.calculateNoOfColumns for this activity, so
        // wider screens get more columns.
        int dpWidth = NetworkClient.calculateNoOfColumns(Objects.requireNonNull(getActivity()), 120.0F);
        layoutManager = new GridLayoutManager(Objects.requireNonNull(getActivity()), dpWidth);

        moviesList.setLayoutManager(layoutManager);
        moviesList.addItemDecoration(spacingDecoration);

        // An empty list means nothing has been fetched yet, so the blocking dialog and the first
        // fetch start; otherwise the kept list is attached to the new view.
        if (movies.isEmpty()) {
            showLoading();
            new FetchMoviesTask().execute(baseUrl);
            Log.w(TAG, "setUserVisibleHint: empty ");
        }else{
            Log.w(TAG, "setUserVisibleHint: not empty ");
            displayMovies();
        }

        moviesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // isLoadingMore blocks further page requests while one is in flight. It is set
                // here and cleared in displayMovies on a non-zero page (after a failed page too)
                // and by resetList, so repeated scroll events do not queue duplicate fetches.
                if (!isLoadingMore) {
                    // Fires once the last item is on screen: with 6 children visible from position
                    // 14 and 20 items, 6 + 14 >= 20 requests the next page.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        isLoadingMore = true;
                        // The page is raised before the address is built, so the first scroll
                        // fetch asks for page 1, since page 0 came from baseUrl.
                        page++;
                        // The paging addresses put the page number after the second decoded piece
                        // and append srt plus the sort string, matching the suffix fetchByViewed,
                        // fetchByRating and fetchByYear add to baseUrl.
                        if(sortOrder.equals(getString(R.string.viewed))){
                            new FetchMoviesTask().execute( ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1))+ ScrambleDecoder.decodeText(getString(R.string.kskreprkaprpka), ApiKeys.getInstance().getApiKey(1))+page+ ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1))+ AppConstants.getVersion()+ ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1))+ DeviceInfo.getDeviceId(activity)+ ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1))+ ApiKeys.getInstance().getAccessKey()+ApiKeys.getInstance().getApiKey(2)+ ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.rressrrakasrra), ApiKeys.getInstance().getApiKey(1))+sectionNumber+getString(R.string.srt)+getString(R.string.viewed));
                        }else if(sortOrder.equals(getString(R.string.rating))){
                            new FetchMoviesTask().execute( ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1))+ ScrambleDecoder.decodeText(getString(R.string.kskreprkaprpka), ApiKeys.getInstance().getApiKey(1))+page+ ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1))+ AppConstants.getVersion()+ ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1))+ DeviceInfo.getDeviceId(activity)+ ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1))+ ApiKeys.getInstance().getAccessKey()+ApiKeys.getInstance().getApiKey(2)+ ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.rressrrakasrra), ApiKeys.getInstance().getApiKey(1))+sectionNumber+getString(R.string.srt)+getString(R.string.rating));
                        }else if(sortOrder.equals(getString(R.string.years))){
                            new FetchMoviesTask().execute( ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1))+ ScrambleDecoder.decodeText(getString(R.string.kskreprkaprpka), ApiKeys.getInstance().getApiKey(1))+page+ ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1))+ AppConstants.getVersion()+ ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1))+ DeviceInfo.getDeviceId(activity)+ ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1))+ ApiKeys.getInstance().getAccessKey()+ApiKeys.getInstance().getApiKey(2)+ ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.rressrrakasrra), ApiKeys.getInstance().getApiKey(1))+sectionNumber+getString(R.string.srt)+getString(R.string.years));
                        }else{
                            // Any other sortOrder, including the starting "default" unless a
                            // resource holds that same text, asks for the next page with no sort
                            // suffix.
                            new FetchMoviesTask().execute( ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1))+ ScrambleDecoder.decodeText(getString(R.string.kskreprkaprpka), ApiKeys.getInstance().getApiKey(1))+page+ ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1))+ AppConstants.getVersion()+ ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1))+ DeviceInfo.getDeviceId(activity)+ ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1))+ ApiKeys.getInstance().getAccessKey()+ApiKeys.getInstance().getApiKey(2)+ ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1))+ApiKeys.getInstance().getAccessNum()+ScrambleDecoder.decodeText(getString(R.string.rressrrakasrra), ApiKeys.getInstance().getApiKey(1))+sectionNumber);
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {

        // The held dialog, if any, is dismissed and dropped so it does not stay on screen while
        // the fragment is paused.
        if (dialog!=null) {
            dialog.dismiss();
            dialog = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }
    /**
     * optionsExpanded flips on each call, so every caller toggles; resetList calls it too, which
     * closes the menu that was open when a sort was picked. The button rotation and the backdrop
     * follow the new state.
     */
    private void toggleOptions(View view) {
        optionsExpanded = !optionsExpanded;
        ViewAnimations.rotateFab(view, optionsExpanded);
        // toggle visibility
        if (optionsExpanded) {
            ViewAnimations.showIn(rateOptions);
            ViewAnimations.showIn(viewOptions);
            ViewAnimations.showIn(yearOptions);
            backdrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.showOut(rateOptions);
            ViewAnimations.showOut(viewOptions);
            ViewAnimations.showOut(yearOptions);
            backdrop.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress dialog belongs to the activity window, so it is dismissed here so it does
        // not outlive this fragment's view.
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interrupt means AsyncTask skips onPostExecute for that task, so a late
        // answer cannot touch views of a destroyed fragment.
        if (fetchTask != null) fetchTask.cancel(true);
    }

    /**
     * The paging indicator shown here is hidden again by displayMovies when the new page 0 adapter
     * is attached; isLoadingMore is cleared so scrolling can fetch again at once.
     */
    private void resetList(){
        movies = new ArrayList<>();
        toggleOptions(fabAdd);
        page = 0;
        isLoadingMore = false;
        pagingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests start from baseUrl with no page number, matching page 0 set by resetList.
     */
    private void fetchByYear(){

        new FetchMoviesTask().execute(baseUrl+getString(R.string.srt)+getString(R.string.years));
    }

    private void fetchByViewed(){

        new FetchMoviesTask().execute(baseUrl+getString(R.string.srt)+getString(R.string.viewed));
    }

    private void fetchByRating(){

        new FetchMoviesTask().execute(baseUrl+getString(R.string.srt)+getString(R.string.rating));
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchMoviesTask extends AsyncTask<String, Void, String> {

        /**
         * Runs off the main thread; an IOException leaves jsonStr null, which onPostExecute treats
         * as a failed fetch.
         */
        @Override
        protected String doInBackground(String... params) {
            String jsonStr = null;
            try {
                jsonStr = NetworkClient.fetch(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // Closes the first-load dialog whether or not the fetch worked.
            hideLoading();

            // A null response means doInBackground hit an IOException, and an empty one carries
            // nothing to parse. In both cases the list is shown as it stands, and a failed later
            // page is asked for again at the next end of the list.
            if (jsonStr != null && jsonStr.length()!=0) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A reply without the "kalbe" array throws here, so nothing is added, but
                    // displayMovies still runs below.
                    JSONArray jsonArray = jsonObj.getJSONArray("kalbe");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                        Movie movie = new Movie();

                        // Every key is read with getString, which throws when one is missing;
                        // items parsed before that entry stay in the list and the rest of the
                        // array is skipped.
                        movie.setId(jsonObjectDetail.getString("unid"));
                        movie.setName(jsonObjectDetail.getString("unmee"));
                        movie.setRating(jsonObjectDetail.getString("ratun"));
                        movie.setContent(jsonObjectDetail.getString("contun"));
                        movie.setThumbnail(jsonObjectDetail.getString("unthum"));
                        movie.setDescription(jsonObjectDetail.getString("descun"));
                        movie.setDetail(jsonObjectDetail.getString("detum"));
                        movie.setYear(jsonObjectDetail.getString("yago"));

                        movies.add(movie);

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "onPostExecute: "+sectionNumber+" "+movies);
                displayMovies();
            } else {
                Log.w(TAG, "onPostExecute: gagal" );
                displayMovies();
                // The page is stepped back after displayMovies, so a failed page 3 becomes 2 and
                // the next end-of-list scroll raises it to 3 again.
                if (page > 0) page--;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w(TAG, "onPreExecute: " );
            // A newer request replaces one still in flight, so a late answer can't join its list.
            if (fetchTask != null) fetchTask.cancel(true);
            fetchTask = this;

            // The inline loading view marks every fetch, page 0 and later pages alike, and
            // displayMovies hides it.
            setLoadingVisible(true);
        }
    }

    /**
     * Does nothing when a later page leaves the list empty. An empty page 0 shows the not-found
     * view in place of the old items.
     */
    private void displayMovies() {

        // Page 0 always goes through, so a sort that returns no items still replaces the grid;
        // with page 2 and an empty list nothing changes.
        if (!movies.isEmpty() || page == 0) {

            // A new adapter is built over the list for page 0 only. On later pages the attached
            // adapter gets the list through setMovies instead.
            if (page == 0) adapter = new MovieAdapter(getActivity(), movies, "home", showAds);

            // A new adapter (a fresh or re-sorted list) or a new view gets it attached and the
            // fall-down animation replays, while later pages only refresh the existing adapter, so
            // the scroll position is kept.
            if (moviesList.getAdapter() != adapter) {
                moviesList.setAdapter(adapter);

                // The not-found view shows only when a newly attached adapter has no items.
                if (adapter.getItemCount() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    notFoundLayout.setVisibility(View.GONE);
                }
                pagingLayout.setVisibility(View.GONE);
                setLoadingVisible(false);

                LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                moviesList.setLayoutAnimation(animationController);
                moviesList.scheduleLayoutAnimation();

            } else {
                // Clearing the flag here lets the scroll listener ask for the next page once this
                // one is in the adapter.
                isLoadingMore = false;
                Log.w(TAG, "displayData: " + movies.size());
                adapter.setMovies(movies);
                adapter.notifyDataSetChanged();
                setLoadingVisible(false);
            }


        }
    }

    /**
     * Toggles only the inline loading layout; the progress dialog is handled by showLoading and
     * hideLoading.
     */
    private void setLoadingVisible(boolean visible) {
        if(visible){
            loadingLayout.setVisibility(View.VISIBLE);
        }else{
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used only for the first load in onCreateView; the dialog can be dismissed by the user while
     * the fetch goes on, and the isShowing check stops a second show.
     */
    private void showLoading() {
        if(!progressDialog.isShowing()){
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void hideLoading() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * wasVisible becomes true the first time the fragment is both shown and reported visible, and
     * nothing in this class sets it back to false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);
        if (isVisible() && isVisibleToUser && !wasVisible) {
            wasVisible = true;
        }
    }
}
