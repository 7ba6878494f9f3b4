/*
 * STAND-IN FILE SERVER for the app's HTTP file server, which can't be had. A plain JDK program
 * (com.sun.net.httpserver) that stores what clients upload and serves it back; it answers the
 * URLs that FileUpDownUtil builds and FHttpUtil sends:
 *
 *   up port:   POST (or PUT) /file/upLoad?ft=type&id=userId&fid=fileId&jup=fileKey&u=usage
 *              body = the file's bytes -> 200, empty body (400 without fid)
 *   down port: GET /file/downLoad?ft=type&fid=fileId&jup=&u=usage
 *              -> 200 with the bytes stored under fid, or 404 if there are none
 *
 * A file is kept once under its id, with the key it was uploaded with beside it. ft, id and u are
 * not used, so every type asked for (a thumbnail, ft 8, too) gets the uploaded bytes.
 *
 * Start:  java -cp target/classes standin.server.FileServer [upPort downPort [dir]]
 * Settings: ports = arguments, else -Dstandin.fileUpPort / -Dstandin.fileDownPort, else 8111 / 8112
 *           (strings.xml file_server_up_port / file_server_down_port; 0 picks a free port);
 *           dir = third argument, else -Dstandin.files, else target/standin/files. Files are
 *           stored there as <fid, URL-encoded>.file and .key, so a restart keeps them.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileServer {
	public static final int DEFAULT_UP_PORT = 8111;
	public static final int DEFAULT_DOWN_PORT = 8112;

	private int upPort;
	private int downPort;
	private final File dir;
	private HttpServer up;
	private HttpServer down;
	private ExecutorService pool;

	public FileServer(int upPort, int downPort, File dir) {
		this.upPort = upPort;
		this.downPort = downPort;
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		int upPort = args.length > 1 ? Integer.parseInt(args[0])
				: Integer.getInteger("standin.fileUpPort", DEFAULT_UP_PORT);
		int downPort = args.length > 1 ? Integer.parseInt(args[1])
				: Integer.getInteger("standin.fileDownPort", DEFAULT_DOWN_PORT);
		File dir = new File(args.length > 2 ? args[2] : System.getProperty("standin.files", "target/standin/files"));
		FileServer server = new FileServer(upPort, downPort, dir);
		server.start();
		System.out.println("standin file server: up port " + server.upPort() + ", down port "
				+ server.downPort() + ", files in " + dir);
	}

	/** Opens both ports; the server runs until stop(). */
	public void start() throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		pool = Executors.newCachedThreadPool();
		up = HttpServer.create(new InetSocketAddress(upPort), 0);
		up.createContext("/file/upLoad", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				upload(exchange);
			}
		});
		up.setExecutor(pool);
		down = HttpServer.create(new InetSocketAddress(downPort), 0);
		down.createContext("/file/downLoad", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				download(exchange);
			}
		});
		down.setExecutor(pool);
		up.start();
		down.start();
		upPort = up.getAddress().getPort();
		downPort = down.getAddress().getPort();
	}

	public void stop() {
		up.stop(0);
		down.stop(0);
		pool.shutdown();
	}

	public int upPort() {
		return upPort;
	}

	public int downPort() {
		return downPort;
	}

	private void upload(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String fid = param(exchange, "fid");
			if (!"POST".equals(method) && !"PUT".equals(method)) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			if (fid == null || fid.isEmpty()) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			Path part = Files.createTempFile(dir.toPath(), "up", ".part");
			try {
				Files.copy(exchange.getRequestBody(), part, StandardCopyOption.REPLACE_EXISTING);
				Files.move(part, stored(fid, ".file").toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				Files.deleteIfExists(part);
			}
			String key = param(exchange, "jup");
			if (key != null && !key.isEmpty()) {
				Files.write(stored(fid, ".key").toPath(), key.getBytes(Charset.forName("UTF-8")));
			}
			exchange.sendResponseHeaders(200, -1);
		} finally {
			exchange.close();
		}
	}

	private void download(HttpExchange exchange) throws IOException {
		try {
			String fid = param(exchange, "fid");
			File file = fid == null || fid.isEmpty() ? null : stored(fid, ".file");
			if (!"GET".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
			} else if (file == null || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	private File stored(String fid, String suffix) throws UnsupportedEncodingException {
		return new File(dir, URLEncoder.encode(fid, "UTF-8") + suffix);
	}

	/** The decoded value of a query parameter, or null. */
	private static String param(HttpExchange exchange, String name) throws UnsupportedEncodingException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && name.equals(pair.substring(0, eq))) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}
}
