/*
 * Stand-in for the two servers the app calls and no machine here reaches: the GeoNames web search
 * (ws.geonames.org/searchJSON) and the vendor's download server (downloads.example: g1support/radio.db
 * and g1support/version.txt). stubs/hosts points both names at 127.0.0.1, where it listens on port 80.
 * The tests and the start command start it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.sqlite.SQLiteDataSource;

public class StubServer
{
	private static final String DIR = "stubs/";
	private static final String DB_PATH = "/g1support/radio.db";
	private static final String VERSION_PATH = "/g1support/version.txt";

	private static HttpServer mServer;
	private static byte[] mDB;
	private static final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

	//--------------------------------------------------------------------------
	// start
	//
	/**
	 * Serves radio.db, built from radio.sql, and version.txt again, and listens unless it does
	 * already.
	 */
	public static synchronized void start() throws Exception
	{
		if (mDB == null)
		{
			mDB = buildDB();
		}
		serve(DB_PATH, mDB);
		serve(VERSION_PATH, Files.readAllBytes(Paths.get(DIR + "version.txt")));

		if (mServer == null)
		{
			mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			mServer.createContext("/", StubServer::handle);
			mServer.start();
		}
	}

	//--------------------------------------------------------------------------
	// stop
	//
	public static synchronized void stop()
	{
		if (mServer != null)
		{
			mServer.stop(0);
			mServer = null;
		}
	}

	//--------------------------------------------------------------------------
	// serve
	//
	/**
	 * Serve data at path; null answers 404 there.
	 */
	public static synchronized void serve(String path, byte[] data)
	{
		if (data == null)
		{
			mFiles.remove(path);
		}
		else
		{
			mFiles.put(path, data);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/searchJSON"))
		{
			body = search(exchange.getRequestURI().getRawQuery());
		}
		else
		{
			synchronized (StubServer.class)
			{
				body = mFiles.get(path);
			}
		}

		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
		{
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	//--------------------------------------------------------------------------
	// search
	//
	/**
	 * The places of places.tsv whose name is q, ignoring case, at most maxRows, as GeoNames
	 * gives them.
	 */
	private static byte[] search(String query) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&"))
		{
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String q = params.getOrDefault("q", "");
		int maxRows = Integer.parseInt(params.getOrDefault("maxRows", "100"));

		StringBuilder json = new StringBuilder();
		int count = 0;
		for (String line : Files.readAllLines(Paths.get(DIR + "places.tsv")))
		{
			String[] f = line.split("\t");
			// Only rows whose first column equals q, ignoring case, match, and every parameter but
			// q and maxRows is ignored; GeoNames instead searches q as free text across a place's
			// names and fields.
			if (count < maxRows && f[0].equalsIgnoreCase(q))
			{
				json.append(count++ == 0 ? "" : ",").append(String.format(
						"{\"name\":\"%s\",\"lat\":\"%s\",\"lng\":\"%s\",\"countryName\":\"%s\","
								+ "\"adminCode1\":\"%s\",\"adminName1\":\"%s\"}",
						(Object[]) f));
			}
		}
		// totalResultsCount here is the number of rows returned, capped by maxRows, whereas
		// GeoNames reports the total of all matches.
		return ("{\"totalResultsCount\":" + count + ",\"geonames\":[" + json + "]}")
				.getBytes(StandardCharsets.UTF_8);
	}

	//--------------------------------------------------------------------------
	// buildDB
	//
	private static byte[] buildDB() throws Exception
	{
		File file = File.createTempFile("radio", ".db");
		file.delete();
		SQLiteDataSource source = new SQLiteDataSource();
		source.setUrl("jdbc:sqlite:" + file.getPath());
		try (Connection connection = source.getConnection();
				Statement statement = connection.createStatement())
		{
			// runs every statement of the script
			statement.executeUpdate(new String(Files.readAllBytes(Paths.get(DIR + "radio.sql")),
					StandardCharsets.UTF_8));
		}
		byte[] db = Files.readAllBytes(file.toPath());
		file.delete();
		return db;
	}
}
