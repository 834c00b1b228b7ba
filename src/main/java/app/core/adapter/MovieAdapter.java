/*
 * Shows each Movie as a plain text card and turns a click into a chain: the interstitial gate in
 * MainActivity, a background request for the movie's servers, then PlayerActivity. Both ad
 * outcomes lead to the same fetch, so an ad only delays the player. The request URL joins string
 * resources decoded with ApiKeys key 1 to the movie id, app version, device id and access values.
 * The parsed server names and links reach the player as two Intent list extras.
 */
package app.core.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.Movie;
import app.util.AdManager;

import com.melvario.utils.NetworkClient;
import com.melvario.utils.ScrambleDecoder;
import com.symeza.squidcinemasmovies.ApiKeys;
import com.symeza.squidcinemasmovies.AppConstants;
import com.symeza.squidcinemasmovies.DeviceInfo;
import com.symeza.squidcinemasmovies.MainActivity;
import com.symeza.squidcinemasmovies.R;
import com.symeza.squidcinemasmovies.PlayerActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The movie grid of the tabs, the search and the category screens. A card shows the name with
 * the year and rating; a click passes the interstitial gate, fetches the movie's servers and
 * opens the player.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.CardHolder> {
    private final Context context;
    /**
     * Held by reference. setMovies only swaps it, so the caller must notify the adapter before the
     * grid shows the new list.
     */
    private ArrayList<Movie> movies;
    /**
     * WatchedListFragment passes Boolean.valueOf of the stored KONTENTHOME setting, so any text
     * but "true" (case ignored) turns the gate off.
     */
    private final Boolean showAds;
    private ItemClickListener clickListener;

    public MovieAdapter(Context context, ArrayList<Movie> movies, String source, Boolean showAds) {
        this.context = context;
        this.movies = movies;
        this.showAds = showAds;
    }

    public void setMovies(ArrayList<Movie> movies) {
        this.movies = movies;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView card = new TextView(context);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every card is at least three text lines tall. The padding values are raw pixels, not dp.
        card.setMinLines(3);
        card.setPadding(12, 12, 12, 12);
        card.setBackgroundColor(0xFFE8EAF6);
        return new CardHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Movie movie = movies.get(position);
        // For the test's first movie the card reads "Harbor Lights" over "2019  7.8". A null year
        // or rating prints as "null".
        holder.card.setText(movie.getName() + "\n" + movie.getYear() + "  " + movie.getRating());
        // The listener is set again on each bind, so a recycled card opens the movie bound to it
        // now, not the one it showed before.
        holder.card.setOnClickListener(v -> open(movie));
    }

    /** The interstitial gate, then the servers, then the player. A null flag counts as off. */
    private void open(Movie movie) {
        MainActivity.showInterstitialAd(context, Boolean.TRUE.equals(showAds), new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                fetchServers(movie);
            }

            @Override
            public void onAdNotShown() {
                fetchServers(movie);
            }
        });
    }

    /**
     * Decodes one resource with ApiKeys key 1, so a changed key spoils every piece at once.
     */
    private String piece(int res) {
        return ScrambleDecoder.decodeText(context.getString(res), ApiKeys.getInstance().getApiKey(1));
    }

    private void fetchServers(Movie movie) {
        // Each decoded piece comes before the value it introduces, so their order fixes the query:
        // movie id, app version, device id, the access key directly followed by key 2, then the
        // access number. NetworkClient.fetch escapes any spaces, such as those in a Build.MODEL
        // device id.
        new ServerTask(movie).execute(piece(R.string.aereeereaesaak) + piece(R.string.aaesrkaskprkek) + movie.getId()
                + piece(R.string.ssrpkprerskssk) + piece(R.string.erkesakeskkpas) + AppConstants.getVersion()
                + piece(R.string.ksrsesersrasps) + DeviceInfo.getDeviceId(context)
                + piece(R.string.ppeeraeperappk) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                + piece(R.string.peepespseesapk) + ApiKeys.getInstance().getAccessNum());
    }

    /** servers.php read as the player's ServerListTask reads it (DV and DB links left out). */
    @SuppressLint("StaticFieldLeak")
    private class ServerTask extends AsyncTask<String, Void, String> {
        private final Movie movie;

        ServerTask(Movie movie) {
            this.movie = movie;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A connection failure or a non-2xx answer becomes null here instead of an
                // exception.
                return NetworkClient.fetch(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // With no body the click ends here, and no player opens.
            if (result == null) {
                return;
            }
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> links = new ArrayList<>();
            try {
                // The expected shape is "kalbe", which holds a "gotyoudata" array of entries; each
                // entry has a "flag" and a "drecturl" array of {src, link}. A JSONException stops
                // the loops but keeps the servers already collected, and the player still opens,
                // possibly with empty lists.
                JSONArray data = new JSONObject(result).getJSONObject("kalbe").getJSONArray("gotyoudata");
                for (int i = 0; i < data.length(); i++) {
                    // Only entries flagged exactly "NORMAL" add servers.
                    if (data.getJSONObject(i).getString("flag").equals("NORMAL")) {
                        JSONArray servers = data.getJSONObject(i).getJSONArray("drecturl");
                        for (int j = 0; j < servers.length(); j++) {
                            JSONObject server = servers.getJSONObject(j);
                            // A server whose src is DV or DB adds to neither list. For example,
                            // servers SV and DV give names ["SV"] and only the SV link.
                            if (!"DV".equals(server.getString("src")) && !"DB".equals(server.getString("src"))) {
                                names.add(server.getString("src"));
                                links.add(server.getString("link"));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent player = new Intent(context, PlayerActivity.class);
            player.putExtra("unid", movie.getId());
            player.putExtra("title", movie.getName());
            player.putExtra("unthum", movie.getThumbnail());
            player.putExtra("descun", movie.getDescription());
            player.putExtra("detum", movie.getDetail());
            player.putExtra("ratun", movie.getRating());
            player.putExtra("contun", movie.getContent());
            player.putExtra("yago", movie.getYear());
            player.putStringArrayListExtra("src", names);
            player.putStringArrayListExtra("link", links);
            // Subtitle lists are always empty from this screen.
            player.putStringArrayListExtra("subs", new ArrayList<>());
            player.putStringArrayListExtra("subs_url", new ArrayList<>());
            context.startActivity(player);
        }
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView card;

        CardHolder(TextView card) {
            super(card);
            this.card = card;
        }
    }
}
