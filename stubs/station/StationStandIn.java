/*
 * Stand-in for the radio stations, which can't be had here: a small HTTP server on loopback
 * (127.0.0.1 only, port 18000 unless the system property station.port says otherwise) that plays a
 * station from its own state. It serves
 *   /audio/<name>.wav  a short tone made in code, its pitch taken from the name;
 *   /stream            the live stream: the tone of the track on air, sent in real time while the
 *                      client reads (counted as a listener meanwhile), ending after
 *                      station.streamSeconds seconds (default 10);
 *   /station.pls, /station.m3u  playlists pointing back here (the stream and the tracks);
 *   /7.html            the Shoutcast status line
 *                      CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
 *                      from the live listener counts and the track on air;
 * and 404 for anything else. The station's clock puts each track on air for TRACK_SECONDS in turn.
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StationStandIn {
	static final int RATE = 8000; // 8 kHz, 16 bit, mono: 128 kbit/s
	static final int BITRATE = RATE * 16 / 1000;
	static final int MAX_LISTENERS = 32;
	static final int TRACK_SECONDS = 4;
	static final String NAME = "Station Stand-in";
	/** The tracks on air in turn: file name, title. */
	static final String[][] TRACKS = { { "morning", "Morning Tone" }, { "evening", "Evening Tone" } };
	private static final Pattern AUDIO = Pattern.compile("/audio/([A-Za-z0-9_-]+)\\.wav");

	private static StationStandIn running;

	private final int port;
	private final HttpServer server; // null where another class loader or JVM runs the station on the port
	private final ExecutorService pool;
	private final long startedAt = System.currentTimeMillis();
	private final int streamSeconds = Integer.getInteger("station.streamSeconds", 10);
	private final Set<String> uniqueListeners = ConcurrentHashMap.newKeySet();
	private int currentListeners, peakListeners;
	private volatile boolean serving;

	/** A station on the port: serving it where server is given, else one served elsewhere. */
	private StationStandIn(int port, HttpServer server, ExecutorService pool) {
		this.port = port;
		this.server = server;
		this.pool = pool;
	}

	private static StationStandIn serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "station-stand-in");
			t.setDaemon(true);
			return t;
		});
		StationStandIn station = new StationStandIn(port, server, pool);
		server.setExecutor(pool);
		server.createContext("/", station::handle);
		server.start();
		station.serving = true;
		return station;
	}

	/**
	 * Starts the station once per JVM (port from station.port, default 18000), or again when the one
	 * it used from another JVM has gone; returns the running one.
	 */
	public static synchronized StationStandIn start() {
		// A station used from another JVM goes away with that JVM; this one then serves instead.
		if (running != null && running.server == null && !running.answers())
			running = null;
		if (running == null) {
			int port = Integer.getInteger("station.port", 18000);
			try {
				running = serve(port);
			} catch (IOException e) {
				// Robolectric's sandbox loads this class apart from the JVM's loader: a station already
				// answering on the port is the same stand-in, and is used as it is.
				running = new StationStandIn(port, null, null);
				if (!running.answers()) {
					running = null;
					throw new IllegalStateException("station stand-in could not bind 127.0.0.1", e);
				}
			}
		}
		return running;
	}

	private boolean answers() {
		try {
			new java.net.URL(baseUrl() + "/7.html").openStream().close();
			return true;
		} catch (IOException gone) {
			return false;
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public void stop() {
		synchronized (StationStandIn.class) {
			if (running == this)
				running = null;
		}
		serving = false;
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
		}
	}

	/** The index in TRACKS of the track on air now. */
	int onAir() {
		return (int) ((System.currentTimeMillis() - startedAt) / 1000 / TRACK_SECONDS % TRACKS.length);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher audio = AUDIO.matcher(path);
		try {
			if (audio.matches())
				send(ex, "audio/wav", wav(pitch(audio.group(1)), RATE * 3 / 2));
			else if (path.equals("/stream"))
				stream(ex);
			else if (path.equals("/station.pls"))
				send(ex, "audio/x-scpls", text(pls()));
			else if (path.equals("/station.m3u"))
				send(ex, "audio/x-mpegurl", text(m3u()));
			else if (path.equals("/7.html"))
				send(ex, "text/html", text(status()));
			else
				reply(ex, 404, text("Not found"));
		} finally {
			ex.close();
		}
	}

	String pls() {
		StringBuilder b = new StringBuilder("[playlist]\n");
		b.append("File1=").append(baseUrl()).append("/stream\nTitle1=").append(NAME).append(" Live\nLength1=-1\n");
		for (int i = 0; i < TRACKS.length; i++) {
			int n = i + 2;
			b.append("File").append(n).append('=').append(baseUrl()).append("/audio/").append(TRACKS[i][0])
					.append(".wav\nTitle").append(n).append('=').append(TRACKS[i][1]).append("\nLength").append(n).append("=2\n");
		}
		return b.append("NumberOfEntries=").append(TRACKS.length + 1).append("\nVersion=2\n").toString();
	}

	String m3u() {
		StringBuilder b = new StringBuilder("#EXTM3U\n#EXTINF:-1,").append(NAME).append(" Live\n").append(baseUrl()).append("/stream\n");
		for (String[] t : TRACKS)
			b.append("#EXTINF:2,").append(t[1]).append('\n').append(baseUrl()).append("/audio/").append(t[0]).append(".wav\n");
		return b.toString();
	}

	/** The Shoutcast 7.html line from the live state. */
	synchronized String status() {
		return "<html><body>" + currentListeners + "," + (serving ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS
				+ "," + uniqueListeners.size() + "," + BITRATE + "," + TRACKS[onAir()][1] + "</body></html>";
	}

	private synchronized boolean join(String address) {
		if (currentListeners >= MAX_LISTENERS)
			return false;
		peakListeners = Math.max(peakListeners, ++currentListeners);
		uniqueListeners.add(address);
		return true;
	}

	private synchronized void leave() {
		currentListeners--;
	}

	private void stream(HttpExchange ex) throws IOException {
		if (!join(ex.getRemoteAddress().getAddress().getHostAddress())) {
			reply(ex, 503, text("Server full"));
			return;
		}
		try {
			int chunk = RATE / 10; // a tenth of a second
			int total = streamSeconds * RATE;
			ex.getResponseHeaders().set("Content-Type", "audio/wav");
			// Only icy-name and icy-br are sent. A client asking with Icy-MetaData: 1 gets no
			// icy-metaint header and no in-stream title blocks, which a Shoutcast server would
			// interleave.
			ex.getResponseHeaders().set("icy-name", NAME);
			ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
			// A Shoutcast stream usually carries compressed audio such as MP3 and keeps going
			// while the source plays. Here the body is uncompressed 16-bit WAV that ends after
			// streamSeconds.
			ex.sendResponseHeaders(200, 0); // chunked: a live stream has no length
			OutputStream out = ex.getResponseBody();
			out.write(wavHeader(total));
			long began = System.currentTimeMillis();
			for (int sent = 0; sent < total; sent += chunk) {
				out.write(samples(pitch(TRACKS[onAir()][0]), sent, Math.min(chunk, total - sent)));
				out.flush();
				long due = began + (sent + chunk) * 1000L / RATE;
				Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the listener hung up
		} finally {
			leave();
		}
	}

	/** A pitch from the name: one of two octaves of semitones above 220 Hz. */
	static double pitch(String name) {
		return 220 * Math.pow(2, Math.floorMod(name.hashCode(), 24) / 12.0);
	}

	static byte[] wav(double hz, int count) {
		byte[] head = wavHeader(count);
		byte[] data = samples(hz, 0, count);
		byte[] all = new byte[head.length + data.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(data, 0, all, head.length, data.length);
		return all;
	}

	static byte[] wavHeader(int count) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + count * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(count * 2);
		return b.array();
	}

	/** count 16 bit samples of a sine at hz, from sample number first on. */
	static byte[] samples(double hz, int first, int count) {
		ByteBuffer b = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = first; i < first + count; i++)
			b.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000));
		return b.array();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		reply(ex, 200, body);
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head)
			ex.getResponseBody().write(body);
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("Station stand-in at " + start().baseUrl());
		Thread.currentThread().join();
	}
}
