package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the weather web service (WeatherWS.asmx, SOAP 1.2): its provinces, each province's
 * cities, and a city's three-day forecast from the day asked, from a small table of its own.
 */
final class WeatherService {

    private static final String NS = "http://WebXml.com.cn/";

    /** Provinces with their codes, and each one's cities with theirs. */
    private static final Map<String, String> PROVINCES = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> CITIES = new LinkedHashMap<>();
    private static final Map<String, String[][]> FORECASTS = new LinkedHashMap<>();

    static {
        // The stub serves only this table of two provinces and three cities; any province or city
        // outside it gets an empty list or the single no-result entry.
        PROVINCES.put("北京", "311101");
        PROVINCES.put("广东", "31124");
        CITIES.put("北京", Map.of("北京", "792"));
        Map<String, String> gd = new LinkedHashMap<>();
        gd.put("广州", "2350");
        gd.put("深圳", "2419");
        CITIES.put("广东", gd);
        // each city's weather today and the two days after: weather, temperatures, wind, icon
        FORECASTS.put("北京", new String[][]{{"晴", "-6℃/3℃", "北风4-5级", "0.gif"},
                {"多云", "-4℃/4℃", "北风3级", "1.gif"}, {"晴", "-5℃/5℃", "无持续风向微风", "0.gif"}});
        FORECASTS.put("广州", new String[][]{{"多云", "13℃/21℃", "东北风2级", "1.gif"},
                {"小雨", "14℃/19℃", "东风2级", "7.gif"}, {"阴", "12℃/18℃", "北风3级", "2.gif"}});
        FORECASTS.put("深圳", new String[][]{{"晴", "15℃/23℃", "东风2级", "0.gif"},
                {"多云", "16℃/22℃", "东南风2级", "1.gif"}, {"小雨", "15℃/20℃", "东风3级", "7.gif"}});
    }

    private WeatherService() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(StubServer.body(ex)));
            Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
            Element call = firstElement(body);
            String method = call.getLocalName() != null ? call.getLocalName() : call.getNodeName();
            Element arg = firstElement(call);
            String value = arg == null ? null : arg.getTextContent().trim();
            reply = envelope(method, result(method, value));
        } catch (Exception e) {
            // Any failure, such as an unknown method or a request without a SOAP Body, answers
            // HTTP 500 with the exception's text as plain text. A SOAP 1.2 service answers a fault
            // with a soap:Fault envelope instead.
            StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(ex, 200, "application/soap+xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<String> result(String method, String value) {
        List<String> out = new ArrayList<>();
        switch (method) {
            case "getRegionProvince":
                PROVINCES.forEach((name, code) -> out.add(name + "," + code));
                break;
            case "getSupportCityString":
                String province = PROVINCES.containsKey(value) ? value : byCode(value);
                CITIES.getOrDefault(province, Map.of()).forEach((name, code) -> out.add(name + "," + code));
                break;
            case "getWeather":
                forecast(value, out);
                break;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        return out;
    }

    private static String byCode(String code) {
        for (Map.Entry<String, String> e : PROVINCES.entrySet()) {
            if (e.getValue().equals(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The service's layout: 0-3 place and time, 4 now, 5-6 indexes, then five entries a day (date and weather,
     * temperature, wind, two icons); a city it doesn't know: one entry, which the app takes for no forecast.
     */
    private static void forecast(String city, List<String> out) {
        String province = null;
        String name = city;
        for (Map.Entry<String, Map<String, String>> e : CITIES.entrySet()) {
            for (Map.Entry<String, String> c : e.getValue().entrySet()) {
                if (c.getKey().equals(city) || c.getValue().equals(city)) {
                    province = e.getKey();
                    name = c.getKey();
                }
            }
        }
        if (province == null) {
            out.add("查询结果为空");
            return;
        }
        String[][] days = FORECASTS.get(name);
        // The three days are the city's fixed rows, dated today and the next two days by this
        // machine's clock. The same city therefore reports the same weather on any day.
        LocalDateTime now = LocalDateTime.now();
        out.add(province + " " + name);
        out.add(name);
        out.add(CITIES.get(province).get(name));
        out.add(now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")));
        out.add("今日天气实况：" + days[0][0] + "；气温：" + days[0][1] + "；风向/风力：" + days[0][2]);
        out.add("紫外线强度：弱。");
        out.add("");
        for (int i = 0; i < days.length; i++) {
            out.add(now.toLocalDate().plusDays(i).format(DateTimeFormatter.ofPattern("M月d日")) + " " + days[i][0]);
            out.add(days[i][1]);
            out.add(days[i][2]);
            out.add(days[i][3]);
            out.add(days[i][3]);
        }
    }

    private static String envelope(String method, List<String> values) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>");
        sb.append('<').append(method).append("Response xmlns=\"").append(NS).append("\">");
        sb.append('<').append(method).append("Result>");
        for (String v : values) {
            sb.append("<string>").append(v.replace("&", "&amp;").replace("<", "&lt;")).append("</string>");
        }
        sb.append("</").append(method).append("Result></").append(method).append("Response>");
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }
}
