// Stand-in for the web sites the app reads: a static web server on 127.0.0.1:80 that answers a
// request for http://<host>/<path> with the file stubs/web/<host>/<path>, as raw bytes (each
// page is stored in the charset its screen decodes). A path ending in "/" or naming a folder
// gets the folder's index.html; anything else missing is 404. The host names reach it through
// the hosts file stubs/hosts, given to the JVM as -Djdk.net.hosts.file=stubs/hosts.
//
// Run it alone with: java -cp <classes> webstub.WebServer (from the project folder; the web
// root may be set with -Dwebstub.root=<folder>, default stubs/web).
package webstub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WebServer {
	private static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		final File root = new File(System.getProperty("webstub.root", "stubs/web"));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			// Test runners may load this class more than once in one JVM; another copy of it
			// already serves the same folder on port 80.
			return;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				if (host.indexOf(':') >= 0) {
					host = host.substring(0, host.indexOf(':'));
				}
				File file = new File(new File(root, host), exchange.getRequestURI().getPath());
				if (file.isDirectory()) {
					file = new File(file, "index.html");
				}
				if (file.isFile()) {
					byte[] bytes = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, bytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(bytes);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}

	public static void main(String[] args) {
		start();
		System.out.println("serving " + new File(System.getProperty("webstub.root", "stubs/web")).getAbsolutePath()
				+ " on 127.0.0.1:80");
	}
}
