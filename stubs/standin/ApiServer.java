// Stand-in for the app's API server (api.realestate.example), the IndexedRV service and the
// bank's base-rate feed, which cannot be had here: a small HTTP server on this machine (JDK
// com.sun.net.httpserver) answering every request ApiUrls builds, computed from the request and
// the data files in stubs/standin/data (read relative to the working directory, the repository
// root). Purchases are kept per account (header X-Account) for as long as it runs.
// In-process: ApiServer.start(port) (0 picks a free port) returns the base URL; ApiServer.stop().
// On its own: java -cp ... standin.ApiServer PORT. The app reaches it with -Dapi.host=BASE_URL.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance handles every path and holds the loaded data and the receipts seen. handle runs
 * route while holding this instance's lock, so the purchases object and the receipts set are
 * changed by one request at a time, even though the executor serves requests on several threads.
 */
public final class ApiServer implements HttpHandler {
    /**
     * A request without this header is routed under one shared fallback account, so all such
     * requests see the same purchases.
     */
    static final String ACCOUNT_HEADER = "X-Account";
    /** The sections a purchase unlocks, as named in the purchase URLs. */
    static final List<String> SECTIONS = Arrays.asList("SalesHistory", "EValuerPackage",
            "RatingValuation", "HazardRisks", "CertificateOfTitle");
    /** Lower bound in dollars of each price code of the search filter (codes skip 1). */
    private static final int[] PRICE_CODES = {0, 0, 200000, 400000, 600000, 800000, 1000000,
            1200000, 1400000, 1600000, 1800000, 2000000, 2500000, 3000000, 3500000, 4000000,
            4500000, 5000000};
    /**
     * Fields copied as they are from a property record into each search result; any the record
     * lacks, such as ListingDate on an unlisted property, are left out rather than sent as null.
     */
    private static final List<String> OVERVIEW = Arrays.asList("QPID", "ListingId",
            "ListingDate", "ListingPrice", "ListingUrl", "Address", "NumberOfBedrooms",
            "NumberOfBathrooms", "NumberOfCarparks", "Latitude", "Longitude", "PropertyTypeID",
            "LocalityId", "ParcelID");
    /**
     * In metres, the same unit distance() returns; schools() drops any school farther than this
     * from the property.
     */
    private static final double SCHOOL_DISTANCE = 5000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Read and written only inside the synchronized static start and stop, so one server runs per
     * JVM at a time.
     */
    private static HttpServer server;
    private static ExecutorService executor;

    private final Path dir;
    private final JsonArray properties;
    private final JsonObject area;
    /**
     * A live member of the loaded area.json object, not a copy: purchase adds records here, and a
     * fresh start reloads the file, dropping everything bought since.
     */
    private final JsonObject purchases;
    /**
     * Receipt texts already spent on this instance; purchase answers 400 when one comes a second
     * time, whatever the account.
     */
    private final Set<String> receipts = new HashSet<>();

    /**
     * Both data files are read and their relative dates resolved once, here; properties.json must
     * be an array, and area.json must hold a purchases object keyed by account.
     */
    private ApiServer(Path dir) throws IOException {
        this.dir = dir;
        properties = load("properties.json").getAsJsonArray();
        area = load("area.json").getAsJsonObject();
        purchases = area.getAsJsonObject("purchases");
    }

    /** Starts a fresh server (data reloaded, purchases as in the data) on 127.0.0.1:port. */
    public static synchronized String start(int port) throws IOException {
        // Each call throws away the previous server together with its purchases and receipts, so
        // every start begins from the data files.
        stop();
        // The path is relative, so the process must run with the repository root as its working
        // directory, or the constructor throws IOException.
        ApiServer handler = new ApiServer(Paths.get("stubs/standin/data"));
        // Bound to the loopback address, so only this machine can connect; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        // Daemon threads, so a server that is never stopped does not keep the JVM alive; the
        // cached pool adds threads as concurrent requests need them.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        // The port is read back from the bound socket, which is how a requested port 0 becomes the
        // real free port in the returned URL.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            // server.stop(0) stops taking exchanges without waiting; shutdownNow then interrupts
            // any request still running on the pool.
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        // Expects the port as the only argument; without one, args[0] throws
        // ArrayIndexOutOfBoundsException.
        System.out.println("Stand-in API server at " + start(Integer.parseInt(args[0])));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String account = ex.getRequestHeaders().getFirst(ACCOUNT_HEADER);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        try {
            Object answer;
            synchronized (this) {
                // Trailing slashes are stripped, so /api/MyPurchases/ routes like
                // /api/MyPurchases; a missing header passes the empty account rather than null.
                answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceAll("/+$", ""),
                        query(ex.getRequestURI().getRawQuery()), account != null ? account : "",
                        base, ex.getRequestBody());
            }
            // route returns null for an unknown path and for an id that is not in the data, such
            // as a QPID or suburb id.
            if (answer == null) {
                status = 404;
                body = message("Not found");
            } else if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else if (answer instanceof String) {
                type = "text/xml; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (UnsupportedOperationException e) {
            status = 405;
            body = message("Method not allowed");
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            status = 400;
            body = message(String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            body = message(e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer a length of -1 means no body and 0 means a chunked body of unknown
        // length, so an empty answer must be sent with -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An error's body, as the real API sends: Volley fails on an error status without one. */
    private static byte[] message(String text) {
        // For example, message("Not found") gives the bytes of {"Message":"Not found"}.
        return GSON.toJson(Collections.singletonMap("Message", text)).getBytes(StandardCharsets.UTF_8);
    }

    /** The answer to one request: JSON, XML text, image bytes, or null for 404. */
    private Object route(String method, String path, Map<String, String> q, String account,
                         String base, InputStream in) throws IOException {
        String[] g;
        // Each pattern must match the whole path (see match), so /api/properties/7 and
        // /api/properties/7/evaluer never take each other's route.
        if ((g = match(path, "/api/purchase/(\\w+)")) != null) {
            if (!"POST".equals(method)) throw new UnsupportedOperationException();
            return purchase(g[1], in, account);
        }
        // Purchase is the only POST route; any other method on a purchase path, and any non-GET on
        // any other path, answers 405 even where a GET would be 404.
        if (!"GET".equals(method)) throw new UnsupportedOperationException();
        if (match(path, "/api/search/properties") != null) return search(q, base);
        if (match(path, "/api/properties/search") != null) return suggestions(q);
        // The aerial route reads qpid and the title route reads QPID; query() ignores case, so
        // either spelling works. A missing id reaches Long.parseLong(null), a
        // NumberFormatException, so 400.
        if (match(path, "/api/properties/aerialimagery") != null) return aerial(property(q.get("qpid")), base);
        if ((g = match(path, "/api/properties/(\\d+)")) != null) return details(property(g[1]));
        if ((g = match(path, "/api/properties/(\\d+)/RatingValuations")) != null) {
            JsonObject p = property(g[1]);
            // A property with no rating valuations answers 404 rather than an empty split.
            return p == null || p.getAsJsonArray("RatingValuations").size() == 0 ? null
                    : split(p.getAsJsonArray("RatingValuations"), bought(account, p, "RatingValuation"));
        }
        // The sale id in the path only has to be one of the property's sales; the answer always
        // lists all of them.
        if ((g = match(path, "/api/properties/(\\d+)/Sales/(\\d+)")) != null) return sales(property(g[1]), g[2], account);
        if ((g = match(path, "/api/properties/(\\d+)/evaluer")) != null) return evaluer(property(g[1]), account);
        if ((g = match(path, "/api/properties/(\\d+)/HazardRisks")) != null) return hazards(property(g[1]), account);
        if ((g = match(path, "/api/properties/(\\d+)/photography/(\\d+)x(\\d+)")) != null) {
            return photos(property(g[1]), base, g[2] + "x" + g[3]);
        }
        if (match(path, "/api/title/TitleDetails") != null) return titles(property(q.get("QPID")), account);
        if ((g = match(path, "/api/statistics/suburb/(\\d+)")) != null) return statistics(suburb(g[1]));
        if ((g = match(path, "/api/demographics/(\\w+)/suburb/(\\d+)")) != null) return demographics(suburb(g[2]), g[1]);
        if ((g = match(path, "/api/boundarydata/suburb/(\\d+)")) != null) {
            // Boundaries take two requests: this answers a JSON string holding the KML URL, and
            // the client then fetches that URL from the /kml route below.
            return suburb(g[1]) == null ? null : new JsonPrimitive(base + "/kml/suburb/" + g[1] + ".kml");
        }
        if ((g = match(path, "/kml/suburb/(\\d+)\\.kml")) != null) return kml(suburb(g[1]));
        if ((g = match(path, "/api/schoolzones/withindistanceofproperty/(\\d+)")) != null) return schools(property(g[1]));
        if (match(path, "/api/MyPurchases") != null) return myPurchases(account);
        if ((g = match(path, "/PublicData/IndexedRV/get/(\\d+)")) != null) return indexedRv(property(g[1]));
        if (match(path, "/productdata/productdata.asp") != null) return baseRates(q);
        // Every image URL handed out, photo or aerial, serves the same image.png; the file name
        // only has to be word characters and hyphens.
        if (match(path, "/images/[\\w-]+\\.png") != null) return Files.readAllBytes(dir.resolve("image.png"));
        return null;
    }

    // ---- search and lookups

    private JsonArray search(Map<String, String> q, String base) {
        JsonArray out = new JsonArray();
        // A qpid parameter bypasses every filter: the answer is that one property in a one-element
        // array, or 404, and no bounds are needed.
        if (q.containsKey("qpid")) {
            JsonObject p = property(q.get("qpid"));
            if (p == null) return null;
            out.add(overview(p, base));
            return out;
        }
        // An area search needs all four bounds; a missing one throws IllegalArgumentException,
        // which handle answers with 400.
        double south = number(q, "south"), west = number(q, "west");
        double north = number(q, "north"), east = number(q, "east");
        String from = q.get("lastSaleDateFrom"), to = q.get("lastSaleDateTo");
        for (JsonElement e : properties) {
            JsonObject p = e.getAsJsonObject(), o = overview(p, base);
            double lat = p.get("Latitude").getAsDouble(), lng = p.get("Longitude").getAsDouble();
            JsonObject sale = latest(p.getAsJsonArray("Sales"), "SaleDate");
            JsonObject rv = latest(p.getAsJsonArray("RatingValuations"), "ValuationDate");
            // SaleDate values are ISO timestamps, so their first ten characters are yyyy-MM-dd and
            // compare as strings in date order against the filter dates.
            String last = sale == null ? null : sale.get("SaleDate").getAsString().substring(0, 10);
            boolean listed = "true".equals(q.get("includeForSale")) && p.has("ListingDate");
            // A property with no sale passes this test only when includeNullSales=true; a listed
            // one also passes when includeForSale=true.
            boolean sold = last == null ? "true".equals(q.get("includeNullSales"))
                    : (from != null && last.compareTo(from) >= 0) || (to != null && last.compareTo(to) <= 0);
            double value = rv == null ? 0 : rv.get("CapitalValue").getAsDouble();
            double floor = rv == null ? 0 : rv.get("BuildingFloorArea").getAsDouble();
            double land = rv == null ? 0 : rv.get("LandArea").getAsDouble();
            long type = p.get("PropertyTypeID").getAsLong();
            // The price for the price-code filter is the last sale's gross price, falling back to
            // the latest capital value, or 0 when there is neither.
            double price = sale == null ? value : sale.get("SalePriceGross").getAsDouble();
            // The code is the highest index from 2 up whose lower bound the price reaches: 650000
            // reaches 200000, 400000 and 600000, so code 4; a price under 200000 keeps code 0.
            int code = 0;
            for (int c = 2; c < PRICE_CODES.length; c++) {
                if (PRICE_CODES[c] <= price) code = c;
            }
            // A range is applied only at the ends that are given. propertyTypeId serves as both
            // ends of its range, so that filter keeps only an exact type match.
            if (lat < south || lat > north || lng < west || lng > east || !(listed || sold)
                    || outside(q, "rvFrom", "rvTo", value)
                    || outside(q, "pricingFilterFrom", "pricingFilterTo", code)
                    || outside(q, "bedroomsFrom", "bedroomsTo", p.get("NumberOfBedrooms").getAsInt())
                    || outside(q, "floorAreaRangeFrom", "floorAreaRangeTo", floor)
                    || outside(q, "landAreaRangeFrom", "landAreaRangeTo", land)
                    || outside(q, "propertyTypeId", "propertyTypeId", type)) {
                continue;
            }
            out.add(o);
        }
        return out;
    }

    /**
     * Builds one search result: the whitelisted fields; CapitalValue and land area from the latest
     * valuation, if there is one; LastSaleDate and LastSaleId from the latest sale, if there is
     * one; and, when the property has photos, the first photo at 320x215.
     */
    private JsonObject overview(JsonObject p, String base) {
        JsonObject o = new JsonObject();
        for (String key : OVERVIEW) {
            if (p.has(key)) o.add(key, p.get(key));
        }
        JsonObject rv = latest(p.getAsJsonArray("RatingValuations"), "ValuationDate");
        if (rv != null) {
            o.addProperty("CapitalValue", rv.get("CapitalValue").getAsDouble());
            o.addProperty("LandAreaSquareMetres", rv.get("LandArea").getAsDouble());
        }
        JsonObject sale = latest(p.getAsJsonArray("Sales"), "SaleDate");
        if (sale != null) {
            o.add("LastSaleDate", sale.get("SaleDate"));
            o.add("LastSaleId", sale.get("SaleId"));
        }
        if (p.get("Photos").getAsInt() > 0) o.addProperty("PhotoUrl", photoUrl(base, p, 1, "320x215"));
        return o;
    }

    /** Suburbs, streets and properties whose text holds every word searched for. */
    private JsonArray suggestions(Map<String, String> q) {
        String text = q.get("searchText");
        if (text == null) throw new IllegalArgumentException("searchText is required");
        // maxLimit defaults to 20 and areaType to 5, which is above every type used below, so by
        // default no type is filtered out; a non-numeric value answers 400.
        int limit = q.containsKey("maxLimit") ? Integer.parseInt(q.get("maxLimit")) : 20;
        int maxType = q.containsKey("areaType") ? Integer.parseInt(q.get("areaType")) : 5;
        // Insertion order is the answer order: suburbs (type 3), then streets (type 2), then
        // single addresses (type 4). The limit cuts from the end, so addresses are the first to
        // drop.
        Map<String, Object[]> areas = new LinkedHashMap<>();
        for (JsonElement e : area.getAsJsonArray("suburbs")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray ids = new JsonArray();
            ids.add(s.get("Id"));
            areas.put(s.get("Name").getAsString() + ", " + s.get("TAName").getAsString(), new Object[]{3, ids});
        }
        for (JsonElement e : properties) {
            JsonObject p = e.getAsJsonObject();
            String[] address = p.get("Address").getAsString().split(", ", 2);
            // Drops the first token if it holds a digit, then rejoins the rest of the address:
            // "12A Main Street, Springfield" gives "Main Street, Springfield". Every address needs
            // at least one ", " for address[1] to exist.
            String street = address[0].replaceFirst("^\\S*\\d\\S*\\s+", "") + ", " + address[1];
            // a street is one area, picked by its text: one ref id, its first property's
            if (!areas.containsKey(street)) {
                JsonArray ids = new JsonArray();
                ids.add(p.get("QPID"));
                areas.put(street, new Object[]{2, ids});
            }
        }
        for (JsonElement e : properties) {
            JsonArray ids = new JsonArray();
            ids.add(e.getAsJsonObject().get("QPID"));
            areas.put(e.getAsJsonObject().get("Address").getAsString(), new Object[]{4, ids});
        }
        // Splitting on runs of spaces and commas yields an empty word only at the start, when the
        // text begins with a separator, and remove drops that one.
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase().split("[\\s,]+")));
        words.remove("");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Object[]> a : areas.entrySet()) {
            // With no words, all starts false, so blank text matches nothing rather than
            // everything.
            boolean all = !words.isEmpty();
            for (String w : words) all &= a.getKey().toLowerCase().contains(w);
            if (all && (int) a.getValue()[0] <= maxType && out.size() < limit) {
                JsonObject o = new JsonObject();
                o.addProperty("areaType", (int) a.getValue()[0]);
                o.add("refId", (JsonArray) a.getValue()[1]);
                // rowOrder is the entry's zero-based position in this answer.
                o.addProperty("rowOrder", out.size());
                o.addProperty("displayText", a.getKey());
                out.add(o);
            }
        }
        return out;
    }

    /**
     * The one info object is split as bought, so building age, suburb and construction texts are
     * under Available for every account. The property's LocalityId must name a suburb in
     * area.json, or the name lookup fails with 500.
     */
    private JsonObject details(JsonObject p) {
        if (p == null) return null;
        JsonObject info = new JsonObject(), suburb = new JsonObject();
        info.add("BuildingAge", p.get("BuildingAge"));
        suburb.add("SuburbId", p.get("LocalityId"));
        suburb.add("SuburbName", suburb(p.get("LocalityId").getAsString()).get("Name"));
        info.add("Suburb", suburb);
        if (p.has("Walls")) info.add("WallConstructionCode", description(p.get("Walls")));
        if (p.has("Roof")) info.add("RoofConstructionCode", description(p.get("Roof")));
        JsonArray list = new JsonArray();
        list.add(info);
        return split(list, true);
    }

    /**
     * One entry per photo, numbered from 1, all at the requested size parsed back out of the path,
     * so 640x480 gives Width 640 and Height 480. Only photo 1 is primary, and a property with no
     * photos answers an empty list, not 404.
     */
    private JsonObject photos(JsonObject p, String base, String size) {
        if (p == null) return null;
        JsonArray list = new JsonArray();
        for (int i = 1; i <= p.get("Photos").getAsInt(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("Url", photoUrl(base, p, i, size));
            o.addProperty("Height", Integer.parseInt(size.split("x")[1]));
            o.addProperty("Width", Integer.parseInt(size.split("x")[0]));
            o.addProperty("PhotographyType", "Exterior");
            o.addProperty("IsPrimary", i == 1);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("Photographs", list);
        return o;
    }

    private JsonObject aerial(JsonObject p, String base) {
        if (p == null) return null;
        JsonObject o = new JsonObject();
        // Three fixed sizes, named Large, Main and Thumbnail in that order, each with Expires set
        // to the coming midnight in the server's local time.
        int[][] sizes = {{1280, 960}, {640, 480}, {160, 120}};
        String[] names = {"Large", "Main", "Thumbnail"};
        for (int i = 0; i < names.length; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("Expires", LocalDate.now().plusDays(1) + "T00:00:00");
            image.addProperty("Height", sizes[i][1]);
            image.addProperty("Width", sizes[i][0]);
            image.addProperty("Uri", base + "/images/aerial-" + p.get("QPID") + "-" + sizes[i][0] + "x" + sizes[i][1] + ".png");
            o.add(names[i], image);
        }
        return o;
    }

    private JsonArray schools(JsonObject p) {
        if (p == null) return null;
        double lat = p.get("Latitude").getAsDouble(), lng = p.get("Longitude").getAsDouble();
        List<Object[]> near = new ArrayList<>();
        for (JsonElement e : area.getAsJsonArray("schools")) {
            JsonObject s = e.getAsJsonObject();
            // Point is read as text holding "(x y)": longitude first, then latitude, which is why
            // group 2 goes in as latitude. A school whose Point lacks that form is skipped.
            Matcher m = Pattern.compile("\\((\\S+) (\\S+)\\)").matcher(s.get("Point").getAsString());
            if (!m.find()) continue;
            double d = distance(lat, lng, Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1)));
            if (d <= SCHOOL_DISTANCE) near.add(new Object[]{d, s});
        }
        // Nearest first.
        near.sort((a, b) -> Double.compare((double) a[0], (double) b[0]));
        JsonArray out = new JsonArray();
        for (Object[] n : near) {
            JsonObject s = (JsonObject) n[1], o = new JsonObject();
            o.add("SchoolDetailId", s.get("SchoolDetailId"));
            // Zone is set only within the school's own ZoneRadius, in metres like d, so a school
            // within 5000 m but beyond its radius appears without Zone.
            if ((double) n[0] <= s.get("ZoneRadius").getAsDouble()) o.addProperty("Zone", "In zone");
            o.add("SchoolType", s.get("SchoolType"));
            out.add(o);
        }
        return out;
    }

    // ---- sections, each split into what the account bought and what it has not

    private JsonObject sales(JsonObject p, String saleId, String account) {
        if (p == null) return null;
        boolean bought = bought(account, p, "SalesHistory"), found = false;
        JsonArray list = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("Sales")) {
            // Each sale is deep-copied, so removing SalePriceGross for an account that has not
            // bought never edits the loaded data that later requests and statistics() read.
            JsonObject sale = e.getAsJsonObject().deepCopy();
            found |= sale.get("SaleId").getAsString().equals(saleId);
            if (!bought) sale.remove("SalePriceGross");
            list.add(sale);
        }
        // 404 when no sale has the id from the path.
        return found ? split(list, bought) : null;
    }

    private JsonObject evaluer(JsonObject p, String account) {
        // 404 without a ConfidenceLevel; the property also needs a rating valuation and a suburb
        // with an IndexFactor, which indexed() reads.
        if (p == null || !p.has("ConfidenceLevel")) return null;
        JsonObject value = new JsonObject(), o = new JsonObject();
        // Current is always present, dated today and flagged as the latest.
        value.add("Current", estimate(p, LocalDate.now() + "T00:00:00", true));
        JsonArray list = new JsonArray();
        List<JsonObject> bought = purchasesOf(account, p, "EValuerPackage");
        // One Purchased estimate for each EValuerPackage purchase, in stored order. Each is dated
        // with its purchase time but valued at today's figure, and only the last is flagged
        // IsLatest.
        for (int i = 0; i < bought.size(); i++) {
            list.add(estimate(p, bought.get(i).get("PurchaseDate").getAsString(), i == bought.size() - 1));
        }
        value.add("Purchased", list);
        o.add("EstimatedValue", value);
        return o;
    }

    /** Latest capital value moved by the suburb's index, give or take the confidence level in %. */
    private JsonObject estimate(JsonObject p, String date, boolean latest) {
        // A latest capital value of 800000, an index factor of 1.05 and a level of 10 give 840000,
        // lower 756000 and upper 924000, each rounded to the nearest 1000 and sent as text.
        double level = p.get("ConfidenceLevel").getAsDouble(), value = indexed(p);
        JsonObject o = new JsonObject();
        o.addProperty("ConfidenceLevel", level);
        o.addProperty("EstimateDate", date);
        o.addProperty("EstimatedValue", String.valueOf(thousands(value)));
        o.addProperty("IsLatest", latest);
        o.addProperty("LowerEstimatedValue", String.valueOf(thousands(value * (1 - level / 100))));
        o.addProperty("UpperEstimatedValue", String.valueOf(thousands(value * (1 + level / 100))));
        return o;
    }

    private JsonObject hazards(JsonObject p, String account) {
        // 404 when the property has no hazards.
        if (p == null || p.getAsJsonArray("Hazards").size() == 0) return null;
        JsonArray list = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("Hazards")) {
            // Each hazard is a compact array of feature id, rating id, rating level and an
            // optional assessment text; the ids are looked up as text keys in area.json's
            // hazardFeatures and hazardRatings.
            JsonArray h = e.getAsJsonArray();
            String feature = area.getAsJsonObject("hazardFeatures").get(h.get(0).getAsString()).getAsString();
            JsonObject a = new JsonObject(), f = new JsonObject(), r = new JsonObject();
            f.add("FeatureId", h.get(0));
            f.addProperty("Description", feature);
            r.add("HazardRatingId", h.get(1));
            r.add("Description", area.getAsJsonObject("hazardRatings").get(h.get(1).getAsString()));
            a.add("FeatureId", f);
            a.add("HazardRatingId", r);
            a.addProperty("RatingLevel", h.get(2).getAsString());
            if (h.size() > 3) a.add("HazardAssessmentDescription", h.get(3));
            // CreatedOn is the one area-wide hazardsAssessed value, the same for every hazard.
            a.add("CreatedOn", area.get("hazardsAssessed"));
            a.addProperty("HazardName", feature);
            list.add(a);
        }
        return split(list, bought(account, p, "HazardRisks"));
    }

    private JsonArray titles(JsonObject p, String account) {
        if (p == null) return null;
        JsonArray out = new JsonArray();
        // Titles is an array of groups; each group becomes its own split with the same bought
        // flag, so a property with no titles answers an empty array, not 404.
        for (JsonElement group : p.getAsJsonArray("Titles")) {
            out.add(split(group.getAsJsonArray(), bought(account, p, "CertificateOfTitle")));
        }
        return out;
    }

    /**
     * Every item goes to exactly one side: bought puts all of them under Available and leaves
     * NotPurchased empty, and the reverse when not bought, so the app gets one shape for both
     * cases.
     */
    private static JsonObject split(JsonArray items, boolean bought) {
        JsonObject o = new JsonObject();
        o.add("Available", bought ? items : new JsonArray());
        o.add("NotPurchased", bought ? new JsonArray() : items);
        return o;
    }

    // ---- purchases

    private JsonObject purchase(String section, InputStream in, String account) throws IOException {
        // An unknown section answers 404 before the body is read.
        if (!SECTIONS.contains(section)) return null;
        // The body must be a JSON object: bad JSON throws JsonParseException and any other JSON
        // value throws IllegalStateException, both answered with 400.
        JsonObject request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject p = property(at(request, "PurchaseParams", "QPID").getAsString());
        if (p == null) return null;
        String receipt = at(request, "PaymentDetails", "GoogleAppStoreReceipt", "PurchaseData").getAsString();
        // The receipt is checked only after the property is found, so a purchase for an unknown
        // QPID leaves its receipt usable. add returning false is what detects a reuse.
        if (receipt.isEmpty() || !receipts.add(receipt)) {
            throw new IllegalArgumentException("The receipt is empty or was used before");
        }
        JsonObject record = new JsonObject();
        record.add("QPID", p.get("QPID"));
        record.addProperty("Section", section);
        // Whole seconds in the server's local time; when the seconds are 0, LocalDateTime.toString
        // gives only hours and minutes.
        record.addProperty("PurchaseDate", LocalDateTime.now().withNano(0).toString());
        // The account's list is created on its first purchase.
        if (!purchases.has(account)) purchases.add(account, new JsonArray());
        purchases.getAsJsonArray(account).add(record);
        return record;
    }

    private JsonArray myPurchases(String account) {
        // A deep copy, so changes made by callers never reach the stored records.
        return purchases.has(account) ? purchases.getAsJsonArray(account).deepCopy() : new JsonArray();
    }

    private List<JsonObject> purchasesOf(String account, JsonObject p, String section) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : myPurchases(account)) {
            JsonObject o = e.getAsJsonObject();
            // QPIDs are compared as JSON elements, so a stored record must hold the QPID with the
            // same JSON type as the property; records made by purchase copy it from the property.
            if (o.get("QPID").equals(p.get("QPID")) && o.get("Section").getAsString().equals(section)) list.add(o);
        }
        return list;
    }

    private boolean bought(String account, JsonObject p, String section) {
        return !purchasesOf(account, p, section).isEmpty();
    }

    // ---- suburb, IndexedRV and base rates

    private JsonArray statistics(JsonObject suburb) {
        if (suburb == null) return null;
        List<Double> latest = new ArrayList<>(), current = new ArrayList<>(), previous = new ArrayList<>();
        List<Double> saleToValue = new ArrayList<>();
        // One year back as yyyy-MM-dd; SaleDate strings compare against it as text, so a sale on
        // that day counts.
        String yearAgo = LocalDate.now().minusYears(1).toString();
        for (JsonElement e : properties) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("LocalityId").equals(suburb.get("Id"))) continue;
            List<JsonObject> rvs = sorted(p.getAsJsonArray("RatingValuations"), "ValuationDate");
            if (rvs.isEmpty()) continue;
            // The latest capital value feeds the median. Only properties with two or more
            // valuations feed the change statistic, with their previous value.
            double value = rvs.get(rvs.size() - 1).get("CapitalValue").getAsDouble();
            latest.add(value);
            if (rvs.size() > 1) {
                current.add(value);
                previous.add(rvs.get(rvs.size() - 2).get("CapitalValue").getAsDouble());
            }
            for (JsonElement s : p.getAsJsonArray("Sales")) {
                if (s.getAsJsonObject().get("SaleDate").getAsString().compareTo(yearAgo) >= 0) {
                    // A recent sale's premium over the latest capital value in percent: a 660000
                    // sale against 600000 gives 10.
                    saleToValue.add(100 * (s.getAsJsonObject().get("SalePriceGross").getAsDouble() / value - 1));
                }
            }
        }
        JsonArray out = new JsonArray();
        out.add(statistic(3, "Median capital value", median(latest), latest.size()));
        // A ratio of medians, not a median of ratios: medians of 630000 now and 600000 before give
        // 5.
        out.add(statistic(11, "Change in median capital value since the last valuation (%)",
                previous.isEmpty() ? 0 : 100 * (median(current) / median(previous) - 1), current.size()));
        out.add(statistic(6, "Sale prices over capital value in the last 12 months (%)",
                median(saleToValue), saleToValue.size()));
        return out;
    }

    private static JsonObject statistic(int id, String description, double value, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("StatisticDescriptionId", id);
        o.addProperty("StatisticDescription", description);
        // Rounded to a whole number and sent as text, so 4.6 becomes "5".
        o.addProperty("StatisticValue", String.valueOf(Math.round(value)));
        o.addProperty("StatisticCount", String.valueOf(count));
        o.addProperty("StatisticGrouping", "Suburb");
        return o;
    }

    private JsonObject demographics(JsonObject suburb, String type) {
        // The type comes from the path and must be a key of the suburb's Demographics, or the
        // answer is 404.
        if (suburb == null || !suburb.getAsJsonObject("Demographics").has(type)) return null;
        JsonArray list = new JsonArray();
        for (JsonElement e : suburb.getAsJsonObject("Demographics").getAsJsonArray(type)) {
            // Each row holds category, suburb value, TA value and national value, in that order.
            JsonArray row = e.getAsJsonArray();
            JsonObject o = new JsonObject();
            o.add("Category", row.get(0));
            o.add("SuburbName", suburb.get("Name"));
            o.add("SuburbValue", row.get(1));
            o.addProperty("NationalName", "New Zealand");
            o.add("NationalValue", row.get(3));
            o.add("TAName", suburb.get("TAName"));
            o.add("TAValue", row.get(2));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        // Only Available is filled: demographics need no purchase.
        o.add("Available", list);
        return o;
    }

    private static String kml(JsonObject suburb) {
        if (suburb == null) return null;
        StringBuilder points = new StringBuilder();
        JsonArray boundary = suburb.getAsJsonArray("Boundary");
        // The loop runs one step past the end and wraps with i % size, so the first point is
        // written again last and the ring closes: points a, b, c give "a b c a". Boundary must
        // hold at least one point, or the modulo divides by zero.
        for (int i = 0; i <= boundary.size(); i++) {
            JsonArray point = boundary.get(i % boundary.size()).getAsJsonArray();
            points.append(i == 0 ? "" : " ").append(point.get(0).getAsString()).append(',').append(point.get(1).getAsString());
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<name>" + suburb.get("Name").getAsString() + "</name><Placemark><MultiGeometry><Polygon>"
                + "<outerBoundaryIs><LinearRing><coordinates>" + points + "</coordinates></LinearRing>"
                + "</outerBoundaryIs></Polygon></MultiGeometry></Placemark></Document></kml>";
    }

    /** The latest rating valuation moved to today by the suburb's index, within 5% either way. */
    private JsonObject indexedRv(JsonObject p) {
        if (p == null || p.getAsJsonArray("RatingValuations").size() == 0) return null;
        double value = indexed(p);
        JsonObject o = new JsonObject();
        // Day first, unlike the ISO dates in the other answers.
        o.addProperty("date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        // An indexed value of 840000 gives from 798000 and to 882000.
        o.addProperty("from", thousands(value * 0.95));
        o.addProperty("to", thousands(value * 1.05));
        return o;
    }

    private String baseRates(Map<String, String> q) {
        JsonObject country = area.getAsJsonObject("rates").getAsJsonObject(q.get("country"));
        // 404 unless both country and section are given and name nested objects under area.json's
        // rates.
        JsonObject section = country == null || q.get("section") == null ? null : country.getAsJsonObject(q.get("section"));
        if (section == null) return null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><productdata country=\""
                + q.get("country") + "\"><section code=\"" + q.get("section") + "\">");
        // Subsections and rates come out in the order the data file stores them; each value is
        // copied as its text.
        for (Map.Entry<String, JsonElement> sub : section.entrySet()) {
            xml.append("<subsection code=\"").append(sub.getKey()).append("\">");
            for (Map.Entry<String, JsonElement> rate : sub.getValue().getAsJsonObject().entrySet()) {
                xml.append("<baserate code=\"").append(rate.getKey()).append("\"><ratevalue>")
                        .append(rate.getValue().getAsString()).append("</ratevalue></baserate>");
            }
            xml.append("</subsection>");
        }
        return xml.append("</section></productdata>").toString();
    }

    // ---- helpers

    private JsonObject property(String qpid) {
        // A linear scan on the id parsed as a long, so leading zeros still match and a non-numeric
        // id answers 400.
        long id = Long.parseLong(qpid);
        for (JsonElement e : properties) {
            if (e.getAsJsonObject().get("QPID").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject suburb(String id) {
        for (JsonElement e : area.getAsJsonArray("suburbs")) {
            // Ids are compared as text, so a suburb Id stored as the number 42 matches the path id
            // "42".
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private double indexed(JsonObject p) {
        JsonObject rv = latest(p.getAsJsonArray("RatingValuations"), "ValuationDate");
        // Needs at least one rating valuation and a suburb with an IndexFactor; 800000 × 1.05
        // gives 840000, left unrounded for the caller.
        return rv.get("CapitalValue").getAsDouble()
                * suburb(p.get("LocalityId").getAsString()).get("IndexFactor").getAsDouble();
    }

    private static String photoUrl(String base, JsonObject p, int index, String size) {
        return base + "/images/photo-" + p.get("QPID") + "-" + index + "-" + size + ".png";
    }

    private static JsonObject description(JsonElement text) {
        JsonObject o = new JsonObject();
        o.add("Description", text);
        return o;
    }

    private static List<JsonObject> sorted(JsonArray items, String dateKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) list.add(e.getAsJsonObject());
        // Dates compare as strings, so every record must use one sortable form such as the
        // yyyy-MM-ddT00:00:00 that resolveDates writes; List.sort is stable, so equal dates keep
        // their stored order.
        list.sort((a, b) -> a.get(dateKey).getAsString().compareTo(b.get(dateKey).getAsString()));
        return list;
    }

    private static JsonObject latest(JsonArray items, String dateKey) {
        List<JsonObject> list = sorted(items, dateKey);
        // null for an empty array; among equal dates, the one stored last wins.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static double median(List<Double> values) {
        if (values.isEmpty()) return 0;
        List<Double> list = new ArrayList<>(values);
        Collections.sort(list);
        int n = list.size();
        return n % 2 == 1 ? list.get(n / 2) : (list.get(n / 2 - 1) + list.get(n / 2)) / 2;
    }

    private static long thousands(double value) {
        // Rounds to the nearest thousand, halves up: 1499 gives 1000, 1500 gives 2000.
        return Math.round(value / 1000) * 1000;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // The haversine great-circle distance in metres on a sphere of radius 6371 km; 0.01 degree
        // of latitude comes to about 1112 m.
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean outside(Map<String, String> q, String fromKey, String toKey, double value) {
        // Each end counts only when present, and both ends are inclusive, so a value equal to a
        // bound passes. A bound that is present but empty fails Double.parseDouble and answers
        // 400.
        return (q.containsKey(fromKey) && value < Double.parseDouble(q.get(fromKey)))
                || (q.containsKey(toKey) && value > Double.parseDouble(q.get(toKey)));
    }

    private static double number(Map<String, String> q, String key) {
        if (!q.containsKey(key)) throw new IllegalArgumentException(key + " is required");
        return Double.parseDouble(q.get(key));
    }

    private static JsonElement at(JsonObject o, String... keys) {
        JsonElement e = o;
        for (String key : keys) {
            // A missing key, or a value that is not an object on the way, turns into null, and the
            // single error names the whole path, such as PurchaseParams.QPID is required.
            e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
        }
        if (e == null || e.isJsonNull()) throw new IllegalArgumentException(String.join(".", keys) + " is required");
        return e;
    }

    private static String[] match(String path, String regex) {
        // matches() needs the whole path, not a prefix. Group 0 is the whole path and the captures
        // follow from index 1.
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) groups[i] = m.group(i);
        return groups;
    }

    /** Query parameters by case-insensitive name. */
    private static Map<String, String> query(String raw) {
        // Case-insensitive keys, so qpid and QPID are one parameter. A repeated name keeps its
        // last value, a name without = maps to an empty value, and decoding turns + into a space.
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private JsonElement load(String name) throws IOException {
        return resolveDates(JsonParser.parseString(Files.readString(dir.resolve(name))));
    }

    /** Dates in the data written as "-Nd" stand for N days before today, so they never age. */
    private static JsonElement resolveDates(JsonElement e) {
        // Replaces members in place down the whole tree: "-30d" becomes the date thirty days back,
        // at T00:00:00 in the server's local time. Only a value that is exactly that form changes,
        // so "-30d" inside longer text stays.
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, resolveDates(e.getAsJsonArray().get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsString().matches("-\\d+d")) {
            // Strips the leading minus and the trailing d, leaving the day count.
            String days = e.getAsString().substring(1, e.getAsString().length() - 1);
            return new JsonPrimitive(LocalDate.now().minusDays(Long.parseLong(days)) + "T00:00:00");
        }
        return e;
    }
}
