package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the weather web service (WeatherWS.asmx, SOAP 1.2): its provinces, each province's
 * cities, and a city's three-day forecast, from a small fixed table.
 */
final class WeatherService {

    private static final String NS = "http://WebXml.com.cn/";

    /** Provinces with their codes, and each one's cities with theirs. */
    private static final Map<String, String> PROVINCES = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> CITIES = new LinkedHashMap<>();

    static {
        PROVINCES.put("北京", "311101");
        PROVINCES.put("广东", "31124");
        CITIES.put("北京", Map.of("北京", "792"));
        Map<String, String> gd = new LinkedHashMap<>();
        gd.put("广州", "2350");
        gd.put("深圳", "2419");
        CITIES.put("广东", gd);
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

    /** The service's layout: 0-3 place and time, 4 now, then five entries a day (date and weather, temperature, wind, two icons). */
    private static void forecast(String city, List<String> out) {
        String province = null;
        for (Map.Entry<String, Map<String, String>> e : CITIES.entrySet()) {
            if (e.getValue().containsKey(city) || e.getValue().containsValue(city)) {
                province = e.getKey();
            }
        }
        if (province == null) {
            out.add("查询结果为空");
            return;
        }
        out.add(province + " " + city);
        out.add(city);
        out.add(CITIES.get(province).getOrDefault(city, city));
        out.add("2026/12/17 08:00:00");
        out.add("今日天气实况：气温：12℃；风向/风力：北风 2级；湿度：40%");
        out.add("紫外线强度：弱。");
        out.add("");
        String[][] days = {{"12月17日 晴", "5℃/14℃", "北风3-4级", "0.gif", "0.gif"},
                {"12月18日 多云", "6℃/13℃", "无持续风向微风", "1.gif", "1.gif"},
                {"12月19日 小雨", "7℃/11℃", "东风2级", "7.gif", "7.gif"}};
        for (String[] day : days) {
            for (String s : day) {
                out.add(s);
            }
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
