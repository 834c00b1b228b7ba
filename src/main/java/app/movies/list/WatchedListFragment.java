/*
 * Builds its RecyclerView in code. The grid's columns come from the screen width and its spacing
 * from R.dimen.offsets. The list is a MovieAdapter over the watched rows, read once from
 * WatchDbHelper when the view is created.
 */
package app.movies.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.MovieAdapter;
import app.database.TabDbHelper;
import app.database.WatchDbHelper;

import com.melvario.utils.GridSpacingDecoration;
import com.melvario.utils.NetworkClient;
import com.symeza.squidcinemasmovies.R;

/** The "Recent Watched" tab: the watched movies in the grid of the other tabs. */
public class WatchedListFragment extends Fragment {

    public static WatchedListFragment newInstance(int sectionNumber) {
        WatchedListFragment fragment = new WatchedListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireActivity());
        // Columns are about 120 dp wide, so a screen 411 dp wide gets 3.
        list.setLayoutManager(new GridLayoutManager(requireActivity(), NetworkClient.calculateNoOfColumns(requireActivity(), 120.0F)));
        list.addItemDecoration(new GridSpacingDecoration(requireActivity(), R.dimen.offsets));
        // A missing setting gives "", and Boolean.valueOf("") is false, so the gate stays off
        // until KONTENTHOME is stored as "true".
        Boolean showAds = Boolean.valueOf(new TabDbHelper(requireActivity()).findIdByType("KONTENTHOME"));
        // The list is a snapshot: movies watched later appear only when the view is created again.
        list.setAdapter(new MovieAdapter(requireActivity(), new WatchDbHelper(requireActivity()).getWatchedItems(), "watched", showAds));
        return list;
    }
}
