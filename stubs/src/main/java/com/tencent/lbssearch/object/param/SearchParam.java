// Stand-in for the Tencent LBS search SDK: a place search request, a keyword within a boundary (a circle round a
// point, or a city), a page of the hits.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchParam {

    public interface Boundary {
        String toQuery();
    }

    public static class Nearby implements Boundary {
        private Location point;
        private int radius;

        public Nearby point(Location point) {
            this.point = point;
            return this;
        }

        public Nearby r(int radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public String toQuery() {
            return "nearby(" + point.lat + "," + point.lng + "," + radius + ")";
        }
    }

    public static class Region implements Boundary {
        private String city = "";
        private boolean autoExtend;

        public Region poi(String city) {
            this.city = city == null ? "" : city;
            return this;
        }

        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }

        @Override
        public String toQuery() {
            return "region(" + city + "," + (autoExtend ? 1 : 0) + ")";
        }
    }

    private String keyword = "";
    private Boundary boundary;
    private int pageIndex = 1;
    private int pageSize = 10;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam boundary(Boundary boundary) {
        this.boundary = boundary;
        return this;
    }

    public SearchParam page_index(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /** The web service's query: keyword, boundary, page_size, page_index. */
    public String toQuery() {
        try {
            return "keyword=" + URLEncoder.encode(keyword, "UTF-8")
                    + (boundary == null ? "" : "&boundary=" + URLEncoder.encode(boundary.toQuery(), "UTF-8"))
                    + "&page_size=" + pageSize + "&page_index=" + pageIndex;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
