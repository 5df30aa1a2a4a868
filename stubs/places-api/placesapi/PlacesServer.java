// A small working replacement of the Places web service's nearbysearch and details endpoints, serving the places of a plain data file.
package placesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves GET /maps/api/place/nearbysearch/json and /maps/api/place/details/json from the places of
 * a data file (format described at the top of stubs/places-api/places.txt). Run from the project
 * root with {@code java stubs/places-api/placesapi/PlacesServer.java [port] [data file]}; tests call
 * {@link #start(int, Path)} and stop the returned server with {@code stop(0)}.
 */
public final class PlacesServer {
	public static final int DEFAULT_PORT = 8765;
	public static final String DEFAULT_DATA_FILE = "stubs/places-api/places.txt";
	/**
	 * The public service returns up to 20 results per page. Here a page holds 5, so paging is
	 * reached with few places.
	 */
	public static final int PAGE_SIZE = 5;
	static final double MAX_RADIUS = 50000;
	static final String NEARBY_PATH = "/maps/api/place/nearbysearch/json";
	static final String DETAILS_PATH = "/maps/api/place/details/json";
	static final String NO_KEY = "You must use an API key to authenticate each request to Google Maps Platform APIs.";

	static final class Review {
		String author, photoUrl, text;
		double rating;
	}

	static final class Place {
		String id, name, vicinity = "", address = "", phone = "", website = "", url = "";
		List<String> types = new ArrayList<String>();
		double lat, lng, rating;
		int priceLevel;
		boolean hasLocation;
		List<String> hours = new ArrayList<String>();
		List<String> photos = new ArrayList<String>();
		List<Review> reviews = new ArrayList<Review>();
	}

	private PlacesServer() {
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
		start(port, data);
		System.out.println("Places stand-in on http://localhost:" + port + NEARBY_PATH + " and " + DETAILS_PATH + ", data " + data);
	}

	/** Starts serving the places of dataFile on port (0 picks a free one); open_now uses the system clock. */
	public static HttpServer start(int port, Path dataFile) throws IOException {
		return start(port, dataFile, Clock.systemDefaultZone());
	}

	/** As {@link #start(int, Path)}, with open_now computed at the time of clock. */
	public static HttpServer start(int port, Path dataFile, final Clock clock) throws IOException {
		final List<Place> places = load(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(NEARBY_PATH, exchange -> {
			try {
				respond(exchange, 200, nearby(places, query(exchange), LocalDateTime.now(clock)));
			} catch (RuntimeException e) {
				respond(exchange, 500, error("UNKNOWN_ERROR", e.toString(), true));
			}
		});
		server.createContext(DETAILS_PATH, exchange -> {
			try {
				respond(exchange, 200, details(places, query(exchange), LocalDateTime.now(clock)));
			} catch (RuntimeException e) {
				respond(exchange, 500, error("UNKNOWN_ERROR", e.toString(), false));
			}
		});
		server.start();
		return server;
	}

	// ---- endpoints ----

	static String nearby(List<Place> places, Map<String, String> q, LocalDateTime now) {
		// Any non-blank key is accepted. The public service rejects a key it does not recognise
		// with REQUEST_DENIED.
		if (isEmpty(q.get("key")))
			return error("REQUEST_DENIED", NO_KEY, true);
		double lat, lng, radius;
		int offset;
		String type;
		String token = q.get("pagetoken");
		if (!isEmpty(token)) {
			// lat|lng|radius|offset|type, as written by pageToken
			String[] t;
			try {
				// The token here is the search's own parameters in readable Base64 and works at
				// once. The public service's tokens are opaque and only become valid after a short
				// delay.
				t = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\\|", 5);
				if (t.length != 5)
					throw new IllegalArgumentException();
				lat = Double.parseDouble(t[0]);
				lng = Double.parseDouble(t[1]);
				radius = Double.parseDouble(t[2]);
				offset = Integer.parseInt(t[3]);
				if (offset < 0 || !validLocation(lat, lng) || !(radius >= 0))
					throw new IllegalArgumentException();
			} catch (IllegalArgumentException e) {
				return error("INVALID_REQUEST", "Invalid page token '" + token + "'.", true);
			}
			type = t[4];
		} else {
			double[] location = parseLocation(q.get("location"));
			if (location == null)
				return error("INVALID_REQUEST", "Invalid 'location' parameter '" + q.get("location") + "': expected lat,lng.", true);
			lat = location[0];
			lng = location[1];
			try {
				radius = Double.parseDouble(q.get("radius"));
				if (!(radius >= 0) || Double.isInfinite(radius))
					throw new NumberFormatException();
			} catch (RuntimeException e) {
				return error("INVALID_REQUEST", "Invalid 'radius' parameter '" + q.get("radius") + "': expected a distance in metres.", true);
			}
			radius = Math.min(radius, MAX_RADIUS);
			offset = 0;
			// Only key, pagetoken, location, radius and type are read. Parameters such as keyword,
			// rankby or language are ignored, whereas the public service applies them.
			type = q.get("type") == null ? "" : q.get("type");
		}

		final Map<Place, Double> distances = new HashMap<Place, Double>();
		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			double d = distance(lat, lng, p.lat, p.lng);
			if ((type.isEmpty() || p.types.contains(type)) && d <= radius) {
				distances.put(p, d);
				found.add(p);
			}
		}
		// Results are always ordered by distance. The public service ranks by prominence unless
		// rankby=distance is given.
		Collections.sort(found, Comparator.comparing(distances::get)); // stable: ties keep file order

		StringBuilder results = new StringBuilder("[");
		for (int i = offset; i < Math.min(found.size(), offset + PAGE_SIZE); i++) {
			Place p = found.get(i);
			if (results.length() > 1)
				results.append(',');
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("geometry", geometry(p));
			r.put("icon", str(icon(p)));
			r.put("name", str(p.name));
			// open_now comes from the server's clock and zone, whereas the public service uses the
			// place's local time.
			Boolean open = openNow(p.hours, now);
			if (open != null)
				r.put("opening_hours", "{\"open_now\":" + open + "}");
			r.put("photos", photos(p));
			r.put("place_id", str(p.id));
			r.put("rating", num(p.rating));
			r.put("types", strings(p.types));
			r.put("vicinity", str(p.vicinity));
			results.append(obj(r));
		}
		results.append(']');

		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("html_attributions", "[]");
		if (offset + PAGE_SIZE < found.size())
			answer.put("next_page_token", str(pageToken(lat, lng, radius, offset + PAGE_SIZE, type)));
		answer.put("results", results.toString());
		answer.put("status", str(offset < found.size() ? "OK" : "ZERO_RESULTS"));
		return obj(answer);
	}

	static String details(List<Place> places, Map<String, String> q, LocalDateTime now) {
		if (isEmpty(q.get("key")))
			return error("REQUEST_DENIED", NO_KEY, false);
		// Only placeid is read. The public service also accepts place_id.
		String id = q.get("placeid");
		if (isEmpty(id))
			return error("INVALID_REQUEST", "Missing the placeid parameter.", false);
		Place p = null;
		for (Place candidate : places)
			if (candidate.id.equals(id))
				p = candidate;
		if (p == null)
			return error("NOT_FOUND", "No place was found for placeid '" + id + "'.", false);

		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("formatted_address", str(p.address));
		r.put("geometry", geometry(p));
		r.put("icon", str(icon(p)));
		r.put("international_phone_number", str(p.phone));
		r.put("name", str(p.name));
		Boolean open = openNow(p.hours, now);
		if (open != null)
			r.put("opening_hours", "{\"open_now\":" + open + ",\"weekday_text\":" + strings(p.hours) + "}");
		r.put("photos", photos(p));
		r.put("place_id", str(p.id));
		// price_level is always present here, 0 when the data gives none. The public service
		// leaves the field out when it has no price level.
		r.put("price_level", Integer.toString(p.priceLevel));
		r.put("rating", num(p.rating));
		StringBuilder reviews = new StringBuilder("[");
		for (Review review : p.reviews) {
			if (reviews.length() > 1)
				reviews.append(',');
			Map<String, String> o = new LinkedHashMap<String, String>();
			o.put("author_name", str(review.author));
			o.put("profile_photo_url", str(review.photoUrl));
			o.put("rating", num(review.rating));
			o.put("text", str(review.text));
			reviews.append(obj(o));
		}
		r.put("reviews", reviews.append(']').toString());
		r.put("types", strings(p.types));
		r.put("url", str(p.url));
		r.put("vicinity", str(p.vicinity));
		r.put("website", str(p.website));

		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("html_attributions", "[]");
		answer.put("result", obj(r));
		answer.put("status", str("OK"));
		return obj(answer);
	}

	static String error(String status, String message, boolean withResults) {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("error_message", str(message));
		answer.put("html_attributions", "[]");
		if (withResults)
			answer.put("results", "[]");
		answer.put("status", str(status));
		return obj(answer);
	}

	// ---- places ----

	static String pageToken(double lat, double lng, double radius, int offset, String type) {
		String plain = lat + "|" + lng + "|" + radius + "|" + offset + "|" + type;
		return Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	static double[] parseLocation(String text) {
		if (text == null)
			return null;
		String[] parts = text.split(",");
		try {
			if (parts.length == 2) {
				double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
				if (validLocation(lat, lng))
					return new double[] { lat, lng };
			}
		} catch (NumberFormatException e) {
			// unreadable
		}
		return null;
	}

	static boolean validLocation(double lat, double lng) {
		return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static String icon(Place p) {
		return "https://maps.gstatic.com/mapfiles/place_api/icons/" + (p.types.isEmpty() ? "generic_business" : p.types.get(0)) + "-71.png";
	}

	/** Whether the place is open at now, from its seven weekday lines; null when it has no hours. */
	static Boolean openNow(List<String> hours, LocalDateTime now) {
		if (hours.size() != 7)
			return null;
		int day = now.getDayOfWeek().getValue() - 1;
		int minute = now.getHour() * 60 + now.getMinute();
		for (int[] range : ranges(hours.get(day)))
			if (minute >= range[0] && minute < range[1])
				return true;
		for (int[] range : ranges(hours.get((day + 6) % 7))) // yesterday's ranges running past midnight
			if (minute + 1440 < range[1])
				return true;
		return false;
	}

	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*([AP]M)", Pattern.CASE_INSENSITIVE);

	/** Minute ranges [start, end) of one weekday line; an end past 1440 runs into the next day. */
	static List<int[]> ranges(String line) {
		String text = line.substring(line.indexOf(':') + 1).trim();
		List<int[]> ranges = new ArrayList<int[]>();
		if (text.equalsIgnoreCase("Closed"))
			return ranges;
		if (text.equalsIgnoreCase("Open 24 hours")) {
			ranges.add(new int[] { 0, 1440 });
			return ranges;
		}
		for (String part : text.split(",")) {
			String[] ends = part.split("-");
			if (ends.length != 2)
				throw new IllegalArgumentException("expected 'h:mm AM - h:mm PM' in '" + line + "'");
			int start = minutes(ends[0]), end = minutes(ends[1]);
			ranges.add(new int[] { start, end <= start ? end + 1440 : end });
		}
		return ranges;
	}

	static int minutes(String time) {
		Matcher m = TIME.matcher(time.trim());
		if (!m.matches())
			throw new IllegalArgumentException("unreadable time '" + time.trim() + "'");
		int hour = Integer.parseInt(m.group(1)), minute = Integer.parseInt(m.group(2));
		if (hour < 1 || hour > 12 || minute > 59)
			throw new IllegalArgumentException("unreadable time '" + time.trim() + "'");
		return (hour % 12 + (m.group(3).equalsIgnoreCase("PM") ? 12 : 0)) * 60 + minute;
	}

	/** Reads the data file: blank-line separated blocks of "key: value" lines, # comments. */
	static List<Place> load(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		List<Place> places = new ArrayList<Place>();
		Place place = null;
		int blockStart = 0;
		for (int i = 0; i <= lines.size(); i++) {
			String line = i < lines.size() ? lines.get(i).trim() : "";
			if (line.startsWith("#"))
				continue;
			int reportLine = i;
			try {
				if (line.isEmpty()) {
					if (place != null) {
						reportLine = blockStart; // a whole-place problem is reported at its first line
						check(place, places);
						places.add(place);
						place = null;
					}
					continue;
				}
				if (place == null) {
					place = new Place();
					blockStart = i;
				}
				int colon = line.indexOf(':');
				if (colon <= 0)
					throw new IllegalArgumentException("expected 'key: value'");
				set(place, line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + (reportLine + 1) + ": " + e.getMessage(), e);
			}
		}
		return places;
	}

	private static void set(Place p, String key, String value) {
		switch (key) {
		case "place_id": p.id = value; break;
		case "name": p.name = value; break;
		case "vicinity": p.vicinity = value; break;
		case "address": p.address = value; break;
		case "phone": p.phone = value; break;
		case "website": p.website = value; break;
		case "url": p.url = value; break;
		case "rating": p.rating = Double.parseDouble(value); break;
		case "price_level": p.priceLevel = Integer.parseInt(value); break;
		case "photo": p.photos.add(value); break;
		case "types":
			for (String type : value.split(","))
				if (!type.trim().isEmpty())
					p.types.add(type.trim());
			break;
		case "location":
			double[] location = parseLocation(value);
			if (location == null)
				throw new IllegalArgumentException("expected 'location: lat,lng'");
			p.lat = location[0];
			p.lng = location[1];
			p.hasLocation = true;
			break;
		case "hours":
			String day = DayOfWeek.of(p.hours.size() % 7 + 1).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
			if (p.hours.size() >= 7 || !value.startsWith(day + ":"))
				throw new IllegalArgumentException("expected seven hours lines, Monday first; this one should start '" + day + ":'");
			ranges(value);
			p.hours.add(value);
			break;
		case "review":
			String[] parts = value.split("\\|", 4);
			if (parts.length != 4)
				throw new IllegalArgumentException("expected 'review: author | photo url | rating | text'");
			Review review = new Review();
			review.author = parts[0].trim();
			review.photoUrl = parts[1].trim();
			review.rating = Double.parseDouble(parts[2].trim());
			review.text = parts[3].trim();
			p.reviews.add(review);
			break;
		default:
			throw new IllegalArgumentException("unknown key '" + key + "'");
		}
	}

	private static void check(Place p, List<Place> earlier) {
		if (isEmpty(p.id) || isEmpty(p.name) || !p.hasLocation)
			throw new IllegalArgumentException("a place needs place_id, name and location");
		if (!p.hours.isEmpty() && p.hours.size() != 7)
			throw new IllegalArgumentException("place " + p.id + " has " + p.hours.size() + " hours lines, expected 7");
		for (Place other : earlier)
			if (other.id.equals(p.id))
				throw new IllegalArgumentException("duplicate place_id " + p.id);
	}

	// ---- HTTP and JSON ----

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null)
			return params;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!params.containsKey(name))
				params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static void respond(HttpExchange exchange, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String geometry(Place p) {
		return "{\"location\":{\"lat\":" + num(p.lat) + ",\"lng\":" + num(p.lng) + "}}";
	}

	static String photos(Place p) {
		StringBuilder b = new StringBuilder("[");
		for (String reference : p.photos)
			b.append(b.length() > 1 ? "," : "").append("{\"photo_reference\":").append(str(reference)).append('}');
		return b.append(']').toString();
	}

	static String strings(List<String> values) {
		StringBuilder b = new StringBuilder("[");
		for (String value : values)
			b.append(b.length() > 1 ? "," : "").append(str(value));
		return b.append(']').toString();
	}

	/** An object of the given members, each value already JSON. */
	static String obj(Map<String, String> members) {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, String> member : members.entrySet())
			b.append(b.length() > 1 ? "," : "").append(str(member.getKey())).append(':').append(member.getValue());
		return b.append('}').toString();
	}

	static String num(double value) {
		return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value);
	}

	/** A JSON string literal. */
	static String str(String s) {
		StringBuilder b = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			case '\b': b.append("\\b"); break;
			case '\f': b.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
		}
		return b.append('"').toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
