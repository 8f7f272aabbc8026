/*
 * Loads an SVG seat map from a URL and converts it on a background thread, then reports success or
 * failure back on the UI thread through the callback. Both the fetch and the conversion happen off
 * the UI thread. Only the runnables posted to the UI thread touch the callback, which matches its
 * @UiThread annotations.
 */
package com.galvaria.domain.seat_map;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.galvaria.data.svg.SvgToSeatMapConverter;
import com.galvaria.data.svg.exception.CantReadSvgException;
import com.galvaria.domain.ThreadHandler;
import com.galvaria.ui.model.SeatMap;

import java.io.IOException;
import java.net.URL;

public class LoadSeatMapInteraction {
    @NonNull
    private final ThreadHandler threadHandler;

    @NonNull
    private final SvgToSeatMapConverter svgSeatMapConverter;

    public LoadSeatMapInteraction(@NonNull ThreadHandler threadHandler,
                                  @NonNull SvgToSeatMapConverter svgSeatMapConverter) {
        this.threadHandler = threadHandler;
        this.svgSeatMapConverter = svgSeatMapConverter;
    }

    public void execute(@NonNull final String seatMapUrl, @NonNull final Callback callback) {
        threadHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed URL raises MalformedURLException, which is an IOException, so it
                    // lands in the same error path.
                    final SeatMap seatMap = svgSeatMapConverter.svgSeatMapToSeatMap(new URL(seatMapUrl).openStream());
                    threadHandler.runInUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSeatMapLoaded(seatMap);
                        }
                    });
                } catch (final CantReadSvgException | IOException exception) {
                    threadHandler.runInUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSeatMapLoadError(seatMapUrl, exception);
                        }
                    });
                }
            }
        });
    }

    public interface Callback {
        @UiThread void onSeatMapLoaded(@NonNull SeatMap seatMap);

        @UiThread void onSeatMapLoadError(@NonNull String seatMapUrl, @NonNull Exception exception);
    }
}
