/*
 * Answers two map web service requests from a fixed table of nine places: handle picks the request
 * by path, sends an empty 404 for any other path, and turns any RuntimeException from parsing or
 * checking the parameters into a status 310 reply. geocode takes the nearest table entry by
 * great-circle distance. search keeps the entries whose title or category holds the keyword inside
 * a circle or a city, sorts circle hits nearest first and returns one page of them with the total
 * count.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Tencent's map web service (the LBS search SDK's server, apis.map.qq.com): reverse geocoding
 * (GET /ws/geocoder/v1/?location=lat,lng: the address and city of the nearest known place) and place search
 * (GET /ws/place/v1/search?keyword=&boundary=nearby(lat,lng,r)|region(city,auto_extend)&page_size=&page_index=:
 * the places whose name or category holds the keyword, nearest first for a circle), from a small fixed table of
 * places. Answers in the service's JSON (status 0, or status 310 for a bad request).
 */
final class MapService {

    private static final class Place {
        final String id;
        final String title;
        final String category;
        final String address;
        final String city;
        final double lat;
        final double lng;

        Place(String id, String title, String category, String address, String city, double lat, double lng) {
            this.id = id;
            this.title = title;
            this.category = category;
            this.address = address;
            this.city = city;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        PLACES.add(new Place("p1", "国贸大厦", "写字楼", "北京市朝阳区建国门外大街1号", "北京市", 39.9087, 116.4588));
        PLACES.add(new Place("p2", "中国国际贸易中心酒店", "酒店", "北京市朝阳区建国门外大街1号", "北京市", 39.9093, 116.4601));
        PLACES.add(new Place("p3", "建外小学", "学校", "北京市朝阳区建国门外大街甲6号", "北京市", 39.9071, 116.4534));
        PLACES.add(new Place("p4", "建外SOHO", "小区", "北京市朝阳区东三环中路39号", "北京市", 39.9044, 116.4597));
        PLACES.add(new Place("p5", "国贸商城", "商店", "北京市朝阳区建国门外大街1号", "北京市", 39.9090, 116.4578));
        PLACES.add(new Place("p6", "中国银行国贸支行", "银行", "北京市朝阳区建国门外大街1号", "北京市", 39.9082, 116.4592));
        PLACES.add(new Place("p7", "天安门", "景点", "北京市东城区东长安街", "北京市", 39.9087, 116.3975));
        PLACES.add(new Place("p8", "广州塔", "景点", "广东省广州市海珠区阅江西路222号", "广州市", 23.1066, 113.3245));
        PLACES.add(new Place("p9", "花城汇", "商店", "广东省广州市天河区花城广场", "广州市", 23.1195, 113.3251));
    }

    private MapService() {
    }

    /**
     * Tencent's service requires a key parameter and refuses calls without a valid one; this stub
     * ignores key and every parameter other than location, keyword, boundary, page_size and
     * page_index.
     */
    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
        JsonObject reply;
        try {
            if (path.startsWith("/ws/geocoder/v1")) {
                reply = geocode(point(q.get("location")));
            } else if (path.startsWith("/ws/place/v1/search")) {
                reply = search(q);
            } else {
                StubServer.send(ex, 404, "application/json", new byte[0]);
                return;
            }
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("status", 310);
            reply.addProperty("message", "请求参数信息有误: " + e.getMessage());
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static double[] point(String text) {
        String[] p = text.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Metres between two points on the sphere. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Tencent's reverse geocoding resolves any point in its coverage to that point's own address;
     * this stub can only answer with the address and city of one of its nine table entries.
     */
    private static JsonObject geocode(double[] at) {
        Place nearest = null;
        for (Place p : PLACES) {
            if (nearest == null || distance(at[0], at[1], p.lat, p.lng) < distance(at[0], at[1], nearest.lat, nearest.lng)) {
                nearest = p;
            }
        }
        JsonObject result = new JsonObject();
        JsonObject location = new JsonObject();
        location.addProperty("lat", at[0]);
        location.addProperty("lng", at[1]);
        result.add("location", location);
        JsonObject adInfo = new JsonObject();
        // A point more than 5 km from every known place has no address.
        boolean known = nearest != null && distance(at[0], at[1], nearest.lat, nearest.lng) <= 5000;
        result.addProperty("address", known ? nearest.address : "");
        adInfo.addProperty("city", known ? nearest.city : "");
        result.add("ad_info", adInfo);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", "query ok");
        reply.add("result", result);
        return reply;
    }

    private static JsonObject search(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "");
        String boundary = q.getOrDefault("boundary", "");
        int pageSize = Integer.parseInt(q.getOrDefault("page_size", "10"));
        int pageIndex = Integer.parseInt(q.getOrDefault("page_index", "1"));
        if (keyword.isEmpty() || pageSize < 1 || pageIndex < 1) {
            throw new IllegalArgumentException("keyword, page_size, page_index");
        }
        String inner = boundary.substring(boundary.indexOf('(') + 1, boundary.lastIndexOf(')'));
        String[] args = inner.split(",");
        List<Place> hits = new ArrayList<>();
        final double[] centre;
        if (boundary.startsWith("nearby(")) {
            centre = new double[]{Double.parseDouble(args[0]), Double.parseDouble(args[1])};
            double radius = Double.parseDouble(args[2]);
            for (Place p : PLACES) {
                if (matches(p, keyword) && distance(centre[0], centre[1], p.lat, p.lng) <= radius) {
                    hits.add(p);
                }
            }
            hits.sort((a, b) -> Double.compare(distance(centre[0], centre[1], a.lat, a.lng),
                    distance(centre[0], centre[1], b.lat, b.lng)));
        } else if (boundary.startsWith("region(")) {
            String city = args[0];
            boolean autoExtend = args.length > 1 && "1".equals(args[1].trim());
            for (Place p : PLACES) {
                if (matches(p, keyword) && (city.isEmpty() || p.city.startsWith(city) || city.startsWith(p.city))) {
                    hits.add(p);
                }
            }
            if (hits.isEmpty() && autoExtend) {
                for (Place p : PLACES) {
                    if (matches(p, keyword)) {
                        hits.add(p);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("boundary");
        }
        JsonArray data = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < hits.size() && i < pageIndex * pageSize; i++) {
            Place p = hits.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("title", p.title);
            o.addProperty("address", p.address);
            o.addProperty("category", p.category);
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", p.lat);
            loc.addProperty("lng", p.lng);
            o.add("location", loc);
            data.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", "query ok");
        reply.addProperty("count", hits.size());
        reply.add("data", data);
        return reply;
    }

    private static boolean matches(Place p, String keyword) {
        return p.title.contains(keyword) || p.category.contains(keyword);
    }
}
