package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's RouteSearch (not served by any registry).
 * Only the members the app calls. There are no roads here: a drive route search finds one path,
 * the straight line between its two points, and delivers it (code 0) through the listener on the
 * main thread, as the SDK delivers its answers.
 */
public class RouteSearch {

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
                    List<DrivePath> paths = new ArrayList<DrivePath>();
                    paths.add(new DrivePath((float) StandInPlaces.metres(from.getLatitude(), from.getLongitude(),
                            to.getLatitude(), to.getLongitude())));
                    listener.onDriveRouteSearched(new DriveRouteResult(paths, from, to), 0);
                }
            }
        });
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        /**
         * Only the start and end points count here: the mode is stored unread, and the passing
         * points, avoid areas and avoid road are dropped, while the SDK plans its route by them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
