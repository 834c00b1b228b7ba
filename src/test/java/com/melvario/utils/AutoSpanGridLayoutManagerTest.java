/*
 * Constructs an AutoSpanGridLayoutManager with 100, attaches it to a RecyclerView 450 pixels wide
 * and checks that measure and layout settle the grid on 4 spans, the number of whole 100-pixel
 * columns that fit in 450.
 */
package com.melvario.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.MovieAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoSpanGridLayoutManagerTest {
    @Test
    public void theGridHasAsManySpansAsColumnsFitItsWidth() {
        AutoSpanGridLayoutManager grid = new AutoSpanGridLayoutManager(100) { };
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(grid);
        // The adapter is empty, so the span count is shown to follow from the width alone, with no
        // items laid out.
        list.setAdapter(new MovieAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), "home", false));
        list.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 450, 300);
        assertEquals(4, grid.getSpanCount());
    }
}
