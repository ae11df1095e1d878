/*
 * Stand-in for the applet's web server, which cannot be had here. It serves the applet's JNLP and
 * jar, and answers the scripts under /scripts/mill/ that the applet calls, and no others, from the
 * tables in stubs/data/owner.name.tsv (a row a person: id, preferred name, telephone, social
 * security #, birth date). Start it from the project root:
 *   java stubs/ScriptsServer.java [port] [server type]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ScriptsServer
{

static final String ADMIN = "millennium_admin";
static final File data = new File("stubs/data");
static final File jar = new File("target/ECLogCreate.jar");
static final LinkedList<String> status = new LinkedList<String>();
static final SecureRandom random = new SecureRandom();
static final String SOURCES = "mptsbr";
static final String[] NAMES = { "Millennium ID", "preferred name", "telephone", "social security #", "birth date", "random" };
static String serverType = "MS SQL Server";

	public static void main(String[] args) throws IOException
	{
		if ( args.length > 1 )
			serverType = args[1];
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Serving on http://localhost:" + server.getAddress().getPort() + "/ as " + serverType);
	}

	/**
	 * Starts the server on the loopback address; port 0 takes a free port.
	 */
	static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ScriptsServer::handle);
		// START's request runs while the page polls the status, so requests are served at once.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI().normalize();
		String path = uri.getPath();
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		// A script's command is the text up to the query's next '?', and its parameters follow it.
		boolean script = path.startsWith("/scripts/mill/");
		String[] command = script ? query.split("\\?", 2) : new String[] { "", query };
		Map<String,String> params = parameters(command.length > 1 ? command[1] : "");
		String user = params.getOrDefault("User", params.get("user"));
		String type = "text/plain";
		byte[] reply;
		switch ( script ? path + "?" + command[0] : path )
		{
			case "/applets/eclog/ECLogCreate.jnlp":
				type = "application/x-java-jnlp-file";
				reply = text(jnlp(exchange.getRequestHeaders().getFirst("Host"), params));
				break;
			case "/applets/eclog/ECLogCreate.jar":
				type = "application/java-archive";
				reply = Files.readAllBytes(jar.toPath());
				break;
			case "/scripts/mill/Hypertree.dll?Get_Sql_Server":
				reply = text(serverType + "\n");
				break;
			case "/scripts/mill/Windata.dll?FindTables":
				reply = text(tables(user, true));
				break;
			case "/scripts/mill/millsys.dll?CallTableControl":
				reply = text(tables(user, false));
				break;
			case "/scripts/mill/milldiag.dll?ProcessLoggings":
				reply = text(processLoggings(params));
				break;
			case "/scripts/mill/milldiag.dll?getEcStatus":
				synchronized ( status )
				{
					reply = text((status.isEmpty() ? "NO RECORDS" : status.removeFirst()) + "\n");
				}
				break;
			case "/scripts/mill/milldiag.dll?ecSetupForm":
				type = "text/html";
				reply = text("<html><body><h1>Login Setup</h1><p>User: " + user + "</p></body></html>\n");
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		try ( OutputStream out = exchange.getResponseBody() )
		{
			out.write(reply);
		}
	}

	static byte[] text(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static Map<String,String> parameters(String query)
	{
		Map<String,String> params = new HashMap<String,String>();
		for ( String pair : query.split("&") )
		{
			int eq = pair.indexOf('=');
			if ( eq > 0 )
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	/**
	 * The code base is two folders deep, so the applet's "../../scripts/mill/" lands on /scripts/mill/.
	 */
	static String jnlp(String host, Map<String,String> params)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<jnlp spec=\"1.0+\" codebase=\"http://" + host + "/applets/eclog/\">\n"
			+ "<information><title>Login Creation Utility</title><vendor>stubs/ScriptsServer</vendor></information>\n"
			+ "<resources><j2se version=\"1.6+\"/><jar href=\"ECLogCreate.jar\" main=\"true\"/></resources>\n"
			+ "<applet-desc name=\"Login Creation Utility\" main-class=\"ECLogCreate\" width=\"500\" height=\"460\">\n"
			+ "<param name=\"user\" value=\"" + params.getOrDefault("user", "") + "\"/>\n"
			+ "<param name=\"win\" value=\"" + params.getOrDefault("win", "") + "\"/>\n"
			+ "</applet-desc>\n</jnlp>\n";
	}

	/**
	 * Lists the tables owned by user or by millennium_admin, with date and row count when details
	 * is set; a user who owns none gets a line starting with '*'.
	 */
	static String tables(String user, boolean details) throws IOException
	{
		StringBuilder reply = new StringBuilder();
		boolean owns = false;
		String[] names = data.list();
		Arrays.sort(names);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for ( String name : names )
		{
			String[] parts = name.split("\\.");
			if ( parts.length != 3 || !parts[2].equals("tsv") || !(parts[0].equalsIgnoreCase(user) || parts[0].equals(ADMIN)) )
				continue;
			owns |= !parts[0].equals(ADMIN);
			File table = new File(data, name);
			reply.append(parts[1]).append('\t').append(parts[0]);
			if ( details )
				reply.append('\t').append(format.format(new Date(table.lastModified()))).append('\t').append(rows(table).length);
			reply.append('\n');
		}
		return owns ? reply.toString() : "*No work tables for " + user + "\n";
	}

	static String[][] rows(File table) throws IOException
	{
		return Files.readAllLines(table.toPath()).stream().filter(line -> !line.isBlank())
			.map(line -> Arrays.copyOf(line.split("\t", -1), 5)).toArray(String[][]::new);
	}

	/**
	 * Builds each row's login ID from userCode and password from passCode. A code is 'y' or 'n'
	 * (hierarchy), source letters in order, then 'w'. With 'y' the first source the row has is
	 * used; with 'n' all of them are joined.
	 */
	static String processLoggings(Map<String,String> params) throws IOException
	{
		String tname = params.getOrDefault("tname", ADMIN + ".patrons");
		File table = new File(data, tname + ".tsv");
		synchronized ( status )
		{
			status.clear();
		}
		if ( !table.isFile() )
			return "Login_Creation error: no table " + tname + "\nLogins created: 0\nErrors: 1\n";
		String[][] rows = rows(table);
		StringBuilder reply = new StringBuilder();
		Set<String> taken = new HashSet<String>();
		int created = 0;
		for ( int i = 0; i < rows.length; i++ )
		{
			synchronized ( status )
			{
				status.add("Processing record " + (i + 1) + " of " + rows.length);
			}
			String[] row = rows[i];
			String[] login = build(row, params.get("userCode"), taken);
			String[] password = build(row, params.get("passCode"), new HashSet<String>());
			String missing = login[1] != null ? login[1] : password[1];
			if ( missing != null )
			{
				reply.append("Login_Creation error: ").append(row[0]).append(" has no ").append(missing).append('\n');
				continue;
			}
			taken.add(login[0]);
			reply.append(row[0]).append('\t').append(login[0]).append('\t').append(password[0]).append('\n');
			created++;
		}
		return reply + "Logins created: " + created + "\nErrors: " + (rows.length - created) + "\n";
	}

	/**
	 * Returns the value built from code's sources, or in its second place the names of the sources
	 * that are missing. A hierarchy passes over a value that is in taken.
	 */
	static String[] build(String[] row, String code, Set<String> taken)
	{
		boolean hierarchy = code.charAt(0) == 'y';
		String value = "";
		String missing = null;
		for ( char letter : code.substring(1, code.length() - 1).toCharArray() )
		{
			String part = source(row, letter);
			if ( part.isEmpty() || (hierarchy && taken.contains(part)) )
				missing = (missing == null ? "" : missing + (hierarchy ? " or " : " and ")) + NAMES[SOURCES.indexOf(letter)];
			else if ( hierarchy )
				return new String[] { part, null };
			else
				value += part;
		}
		return missing == null ? new String[] { value, null } : new String[] { null, missing };
	}

	/**
	 * A row's value for one source letter; an empty field gives "".
	 */
	static String source(String[] row, char letter)
	{
		// The letters m, p, t, s and b stand in the order of a row's fields.
		int field = SOURCES.indexOf(letter);
		if ( letter == 'r' )
		{
			StringBuilder value = new StringBuilder();
			for ( int i = 0; i < 8; i++ )
				value.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
			return value.toString();
		}
		if ( field < 0 || row[field] == null )
			return "";
		if ( field == 0 )
			return row[0];
		return field == 1 ? row[1].toLowerCase().replaceAll("[^a-z0-9]", "") : row[field].replaceAll("[^0-9]", "");
	}
}
