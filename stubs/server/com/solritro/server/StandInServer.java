package com.solritro.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's own web service (the address Utils.getBaseAdresse() gives): the PHP
 * calls of RestClient's callers, the ad server behind GetPublicity.php and the help pages
 * Aide/Page<n>.html. It keeps in memory what the app sends and answers from that; XML answers
 * declare ISO-8859-1 and hold only ASCII, other characters written as character references.
 *
 * In a test: new StandInServer().start(), then set the system property mycellar.server to
 * getBaseAdresse(). By hand: java com.solritro.server.StandInServer [port], default 8080.
 */
public class StandInServer {

	/** One kept bottle, bon plan or coup de coeur: the parameters the app sent. */
	private record Entry(int id, Instant added, Map<String, String> p) {
	}

	/**
	 * What one kind of call keeps, and its answer's elements: {child, parameter}, where "#id" and
	 * "#date" are the server's own values, "#pro" the professionnel parameter (0 when not sent) and
	 * "#cdc", "#bp" counts of that bottle's coups de coeur and bons plans.
	 */
	private static class Kind {
		final String tag;
		final String[][] children;
		final List<Entry> entries = new ArrayList<Entry>();

		Kind(String tag, String[][] children) {
			this.tag = tag;
			this.children = children;
		}
	}

	/** The fields a bottle is known by when no barcode is sent: those of its title, and its country. */
	private static final String[] SAME_BOTTLE = { "pays", "couleur", "region", "appellation", "annee", "nom", "classification" };

	private static final String[] TOPICS = { "Welcome", "Adding a bottle", "Managing the cellar", "Searching", "Consulting the cellar",
			"History", "Building a cellar", "Barcode generation", "Import and export", "About" };

	private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);");

	private final Kind bottles = new Kind("bottle", new String[][] { { "pays", "pays" }, { "couleur", "couleur" }, { "region", "region" },
			{ "appellation", "appellation" }, { "description", "description" }, { "codeBarre", "codeBarre" }, { "annee", "annee" },
			{ "contenance", "contenance" }, { "note", "note" }, { "conservation", "conservation" }, { "nomvigneron", "nomvigneron" },
			{ "adresse", "adresse" }, { "achat", "achat" }, { "prix", "prix" }, { "nom", "nom" }, { "classification", "classification" },
			{ "coupdecoeur", "#cdc" }, { "bonplan", "#bp" } });
	private final Kind bonPlans = new Kind("bonplan", new String[][] { { "nom", "nom" }, { "appellation", "appellation" }, { "region", "region" },
			{ "couleur", "couleur" }, { "annee", "annee" }, { "classification", "classification" }, { "pays", "pays" }, { "vendeur", "vendeur" },
			{ "prix", "prix" }, { "adresse", "adresse_bonplan" }, { "lieninternet", "lieninternet" }, { "commentaire", "commentaireBonPlan" },
			{ "offrepays", "paysBonplan" }, { "date", "#date" }, { "professionnel", "#pro" }, { "ficheId", "#id" } });
	private final Kind coupsDeCoeur = new Kind("coupdecoeur", new String[][] { { "nom", "nom" }, { "appellation", "appellation" },
			{ "region", "region" }, { "couleur", "couleur" }, { "annee", "annee" }, { "classification", "classification" },
			{ "note", "note_coupdecoeur" }, { "commentaire", "commentaire_coupdecoeur" }, { "offrepays", "pays_coupdecoeur" }, { "lieninternet", "lieninternet" },
			{ "date", "#date" }, { "professionnel", "#pro" }, { "ficheId", "#id" } });

	private final Map<String, Function<Map<String, String>, String>> routes = new HashMap<String, Function<Map<String, String>, String>>();
	private final int port;
	private HttpServer server;

	public StandInServer() {
		this(0);
	}

	public StandInServer(int port) {
		this.port = port;
		routes.put("/WineDBAdd.php", p -> add(bottles, p));
		// An unknown barcode gets an empty answer, which ShowBootle reads as not found.
		routes.put("/WineDBGet.php", p -> {
			List<Entry> found = find(bottles, e -> e.p().getOrDefault("codeBarre", "").equals(p.get("codebarre")));
			return found.isEmpty() ? "" : xml(bottles, found);
		});
		calls(bonPlans, "WineDBAddBonPlan", "WineDBGetBonPlan", "WineDBGetCountBonPlan", "WineDBGetListBonPlan", "WineDBGetCountNewBonPlan");
		calls(coupsDeCoeur, "WineDBAddCoupDeCoeur", "WineDBGetCoupDeCoeur", "WineDBGetCountCDC", "WineDBGetListCoupDeCoeur",
				"WineDBGetCountNewCoupDeCoeur");
		routes.put("/GetPublicity.php", this::publicity);
		for (int n = 1; n <= TOPICS.length; n++) {
			String page = "<html><head><title>Help: " + TOPICS[n - 1] + "</title></head><body><h1>" + TOPICS[n - 1] + "</h1><p>Help page " + n
					+ " of " + TOPICS.length + ".</p></body></html>";
			routes.put("/Aide/Page" + n + ".html", p -> page);
		}
		// The site itself, which shared links and the publicity's link open.
		Function<Map<String, String>, String> site = p -> "<html><body><h1>MyCellar stand-in server</h1><p>" + bottles.entries.size()
				+ " bottles, " + bonPlans.entries.size() + " bons plans, " + coupsDeCoeur.entries.size() + " coups de coeur kept.</p></body></html>";
		routes.put("/", site);
		routes.put("/index.php", site);
	}

	/** Binds the loopback address on the port given to the constructor (0: a free one). */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address without a trailing slash, as Utils.getBaseAdresse() gives it. */
	public String getBaseAdresse() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("MyCellar stand-in server at " + s.getBaseAdresse());
	}

	private void calls(Kind k, String add, String get, String count, String list, String countNew) {
		routes.put("/" + add + ".php", p -> add(k, p));
		routes.put("/" + get + ".php", p -> xml(k, find(k, e -> sameBottle(e.p(), p))));
		routes.put("/" + count + ".php", p -> String.valueOf(find(k, e -> sameBottle(e.p(), p)).size()));
		routes.put("/" + list + ".php", p -> xml(k, find(k, e -> matches(k, e, p.getOrDefault("keywords", "")))));
		routes.put("/" + countNew + ".php", p -> {
			Instant since;
			try {
				since = OffsetDateTime.parse(p.get("date")).toInstant();
			} catch (RuntimeException e) {
				since = Instant.EPOCH;
			}
			Instant after = since;
			return String.valueOf(find(k, e -> e.added().isAfter(after)).size());
		});
	}

	private String add(Kind k, Map<String, String> p) {
		Entry e = new Entry(k.entries.size() + 1, Instant.now(), p);
		k.entries.add(e);
		return String.valueOf(e.id());
	}

	private List<Entry> find(Kind k, Predicate<Entry> test) {
		List<Entry> found = new ArrayList<Entry>();
		for (Entry e : k.entries) {
			if (test.test(e))
				found.add(e);
		}
		return found;
	}

	/** The same barcode when one is sent, else the same fields of SAME_BOTTLE. */
	private static boolean sameBottle(Map<String, String> kept, Map<String, String> asked) {
		String code = asked.getOrDefault("codeBarre", "");
		if (!code.isEmpty())
			return code.equals(kept.get("codeBarre"));
		for (String field : SAME_BOTTLE) {
			if (!asked.getOrDefault(field, "").equals(kept.getOrDefault(field, "")))
				return false;
		}
		return true;
	}

	/** Any of the blank-separated keywords in any value the answer shows; no keyword matches all. */
	private boolean matches(Kind k, Entry e, String keywords) {
		String[] words = keywords.trim().toLowerCase(Locale.ROOT).split("\\s+");
		if (words[0].isEmpty())
			return true;
		for (String[] child : k.children) {
			String value = value(e, child[1]).toLowerCase(Locale.ROOT);
			for (String word : words) {
				if (value.contains(word))
					return true;
			}
		}
		return false;
	}

	private String value(Entry e, String source) {
		switch (source) {
		case "#id":
			return String.valueOf(e.id());
		case "#date":
			return LocalDate.ofInstant(e.added(), ZoneId.systemDefault()).toString();
		case "#pro":
			return e.p().getOrDefault("professionnel", "0");
		case "#cdc":
			return String.valueOf(find(coupsDeCoeur, c -> sameBottle(c.p(), e.p())).size());
		case "#bp":
			return String.valueOf(find(bonPlans, c -> sameBottle(c.p(), e.p())).size());
		default:
			return e.p().getOrDefault(source, "");
		}
	}

	private String xml(Kind k, List<Entry> entries) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<" + k.tag + "s>\n");
		for (Entry e : entries) {
			s.append('<').append(k.tag).append('>');
			for (String[] child : k.children)
				element(s, child[0], value(e, child[1]));
			s.append("</").append(k.tag).append(">\n");
		}
		return s.append("</").append(k.tag).append("s>\n").toString();
	}

	/**
	 * The ad server: one publicity, its image sized for the screen size sent, valid one day
	 * (lastDate in Time.parse3339 form).
	 */
	private String publicity(Map<String, String> p) {
		String lastDate = OffsetDateTime.now(ZoneOffset.UTC).plusDays(1).truncatedTo(ChronoUnit.SECONDS)
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<publicities><publicity>");
		element(s, "url", getBaseAdresse() + "/pub.png?size=" + p.getOrDefault("size", "normal"));
		element(s, "onClickUrl", getBaseAdresse() + "/index.php");
		element(s, "lastDate", lastDate);
		return s.append("</publicity></publicities>\n").toString();
	}

	/** A banner of the standard size for the screen size: wine red, fading to the right. */
	private static byte[] banner(String size) throws IOException {
		int width = switch (size) {
		case "small" -> 240;
		case "large" -> 480;
		case "xlarge" -> 728;
		default -> 320;
		};
		BufferedImage image = new BufferedImage(width, width * 5 / 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int x = 0; x < width; x++) {
			g.setColor(new Color(128 + 100 * x / width, 20, 50 + 60 * x / width));
			g.drawLine(x, 0, x, image.getHeight());
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Writes the value as XML text: an entity reference the app already wrote (AddBootle writes
	 * "&amp;") stays, other markup characters are escaped, characters above ASCII become character
	 * references.
	 */
	private static void element(StringBuilder s, String name, String value) {
		s.append('<').append(name).append('>');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&')
				s.append(ENTITY.matcher(value).region(i, value.length()).lookingAt() ? "&" : "&amp;");
			else if (c == '<')
				s.append("&lt;");
			else if (c == '>')
				s.append("&gt;");
			else if (c > 126) {
				s.append("&#").append(value.codePointAt(i)).append(';');
				i += Character.charCount(value.codePointAt(i)) - 1;
			} else
				s.append(c);
		}
		s.append("</").append(name).append('>');
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		String type;
		byte[] body;
		if (path.equals("/pub.png")) {
			type = "image/png";
			body = banner(params.getOrDefault("size", "normal"));
		} else if (routes.containsKey(path)) {
			String text = routes.get(path).apply(params);
			type = (text.startsWith("<?xml") ? "text/xml" : text.startsWith("<html") ? "text/html" : "text/plain") + "; charset=ISO-8859-1";
			body = text.getBytes(StandardCharsets.ISO_8859_1);
		} else {
			status = 404;
			type = "text/plain";
			body = "Not found".getBytes(StandardCharsets.ISO_8859_1);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
