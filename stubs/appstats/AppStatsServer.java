/*
 * A small replacement for the stats server that the upgrade dialog pings, which can't be had
 * here; no part of the app. Run it with `java stubs/appstats/AppStatsServer.java [port]` (port 80
 * by default) and give the app's JVM -Djdk.net.hosts.file=stubs/appstats/hosts so that the host it
 * names points at this machine. It answers GET /appstats/appstats.php?iqdata=..., where iqdata
 * holds upgrading, total views, start time and current time, each followed by XMDNB.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AppStatsServer {

	private static final String SEPARATOR = "XMDNB";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/appstats/appstats.php", AppStatsServer::record);
		server.start();
		System.out.println("Listening on port " + port);
	}

	private static void record(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String iqdata = null;
		if (query != null) {
			for (String parameter : query.split("&")) {
				if (parameter.startsWith("iqdata=")) {
					iqdata = parameter.substring("iqdata=".length());
				}
			}
		}
		String[] fields = iqdata == null ? new String[0] : iqdata.split(SEPARATOR);
		int status = 200;
		String answer;
		if (!"GET".equals(exchange.getRequestMethod()) || fields.length != 4) {
			status = 400;
			answer = "not recorded: expected iqdata with 4 fields";
		} else {
			answer = "recorded upgrading=" + Boolean.parseBoolean(fields[0]) + " totalViews=" + fields[1]
					+ " startTime=" + fields[2] + " currentTime=" + fields[3];
			System.out.println(answer);
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(body);
		}
	}
}
