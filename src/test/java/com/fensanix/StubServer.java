package com.fensanix;

import android.content.Context;

import com.fensanix.service.ServiceApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the QaService stand-in (stubs/server, built by `mvn test`) once per test JVM on a free
 * port of 127.0.0.1, stops it when the JVM ends, and points the app at it.
 */
public final class StubServer {
	static final File LOG = new File("target/stub-server.log");

	public static synchronized String url() {
		// System properties outlive Robolectric's per-test class loaders, so the server starts once.
		String url = System.getProperty("stub.url");
		if (url != null) return url;
		try {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			Process p = new ProcessBuilder("java", "-jar", "stubs/server/target/qaservice-stub.jar", "" + port)
					.redirectErrorStream(true).redirectOutput(LOG).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					if (i > 200 || !p.isAlive()) throw new IllegalStateException("stub server did not start");
					Thread.sleep(50);
				}
			}
			url = "http://127.0.0.1:" + port;
			System.setProperty("stub.url", url);
			return url;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Points the app at the stub server: the ServerUrl setting, applied as the app applies it. */
	public static void use() {
		String url = url();
		RuntimeEnvironment.getApplication().getSharedPreferences("UserPreference", Context.MODE_PRIVATE)
				.edit().putString("ServerUrl", url).commit();
		ServiceApi.SetServerBaseUrl(url);
	}

	/** What the stub server logged so far (SMS codes, activation links). */
	public static String log() throws Exception {
		return new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
	}

	/** Runs the main looper until cond holds (service replies arrive on background threads). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
