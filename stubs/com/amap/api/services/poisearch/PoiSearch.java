package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's PoiSearch (not served by any registry).
 * Only the members the app calls. It searches the stand-in's places (StandInPlaces: the bank
 * branches and ATMs of the server stand-in's data file) for the query's keyword in their bank or
 * name, within the bound's radius of its centre (nearest first when the bound asks for it), and
 * delivers the query's page (code 0) through the listener on the main thread, as the SDK does.
 */
public class PoiSearch {

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, search()), 0);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        final List<double[]> found = new ArrayList<double[]>(); // {index, metres}
        List<JSONObject> places = StandInPlaces.all();
        for (int i = 0; i < places.size(); i++) {
            JSONObject p = places.get(i);
            double m = bound == null ? 0 : StandInPlaces.metres(bound.center.getLatitude(), bound.center.getLongitude(),
                    p.optDouble("lat"), p.optDouble("lng"));
            if ((p.optString("bank_name") + " " + p.optString("name")).contains(query.query)
                    && (bound == null || m <= bound.radius)) {
                found.add(new double[] {i, m});
            }
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<double[]>() {
                @Override
                public int compare(double[] a, double[] b) {
                    return Double.compare(a[1], b[1]);
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            JSONObject p = places.get((int) found.get(i)[0]);
            page.add(new PoiItem(new LatLonPoint(p.optDouble("lat"), p.optDouble("lng")), p.optString("name"),
                    p.optString("address")));
        }
        return page;
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * The category and city are kept but search() never reads them, so results come from every
         * city in the data file; the SDK narrows its search by them.
         */
        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
