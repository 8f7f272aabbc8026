/*
 * Developer screen that lists seat map resource URIs and opens a map on tap. onCreate builds the
 * layout in code, wires a SeatMapListPresenter to a LoadSeatMapListInteraction using the
 * application's API provider, and calls onUiReady; the presenter then drives the screen through
 * the UserInterface callbacks to show or hide the spinner, report a load error, fill the list and
 * open a chosen map.
 */
package com.galvaria.ui.dev_options;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.domain.dev_options.LoadSeatMapListInteraction;
import com.galvaria.presentation.dev_options.SeatMapListPresenter;
import com.galvaria.ui.dev_options.model.SeatMapsReferenceConverter;
import com.galvaria.ui.dev_options.model.UiSeatMapReference;

import java.util.List;
import java.util.TreeMap;

/**
 * Developer list of the events' seat maps (resource URI per row); a tap opens the SVG file.
 */
public class SeatMapListActivity extends AppCompatActivity implements SeatMapListPresenter.UserInterface {
    private SeatMapListPresenter presenter;
    private ListView listView;
    private ProgressBar progressBar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SeatMapListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and views are
        // created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        listView = new ListView(this);
        progressBar = new ProgressBar(this);
        root.addView(listView);
        // The spinner is added after the list so it draws on top; WRAP_CONTENT with Gravity.CENTER
        // keeps it at its natural size in the middle.
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        presenter = new SeatMapListPresenter(this,
                new LoadSeatMapListInteraction(YPlanApplication.getInstance().getApiProvider()));
        // Called last, once the views exist, so any callback the presenter makes right away finds
        // them ready.
        presenter.onUiReady();
    }

    @Override
    public void showLoadingSeatMaps() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingSeatMaps() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSeatMapsLoadError() {
        Toast.makeText(this, R.string.error_loading_map, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSeatMaps(@NonNull TreeMap<String, String> seatMapUrlByResourceId) {
        // The converter's list order becomes the row order, so a row's position is also its index
        // in references.
        final List<UiSeatMapReference> references = new SeatMapsReferenceConverter().domainToUiSeatMapReferences(seatMapUrlByResourceId);
        // A new adapter on each call replaces whatever list was shown before.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (UiSeatMapReference reference : references) {
            adapter.add(reference.getResourceUri());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on rows and references sharing positions; the final list is captured by
                // this listener.
                presenter.onSeatMapReferenceClicked(references.get(position));
            }
        });
    }

    @Override
    public void openSeatMap(@NonNull UiSeatMapReference seatMapReference) {
        // ACTION_VIEW on the map's URL lets the system pick the app that opens it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(seatMapReference.getUrl())));
    }
}
