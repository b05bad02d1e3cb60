/*
 * Runs in the calling process on the JDK's built-in HttpServer and answers every request with
 * status 200 and a body built in memory. Album and cover links reuse the request's Host header, so
 * they point back at whichever address the client used.
 */
package com.dalrivo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stands in for the online picture album server of the meizitu plugin (the URL in the string
 * action_meizitu_albums_url). Serves its albums on 127.0.0.1: GET /albums?page=N gives page N (from
 * 1, PAGE_SIZE albums a page, an empty array past the last one) as a JSON array of {title, url,
 * cover}; GET /album/N is album N's web page; GET /cover/N.png its cover, a small PNG drawn here in
 * one colour per album.
 */
public class AlbumServer {
	public static final int PAGE_SIZE = 3;

	private final HttpServer server;
	private final int albums;

	public AlbumServer(int port, int albums) throws IOException {
		this.albums = albums;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/albums", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				int page = Integer.parseInt(query.substring(query.indexOf("page=") + 5));
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				StringBuilder json = new StringBuilder("[");
				for (int n = (page - 1) * PAGE_SIZE + 1; n <= Math.min(page * PAGE_SIZE, AlbumServer.this.albums); n++) {
					if (json.length() > 1)
						json.append(',');
					json.append(String.format("{\"title\":\"Album %d\",\"url\":\"%s/album/%d\",\"cover\":\"%s/cover/%d.png\"}",
							n, base, n, base, n));
				}
				send(exchange, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/album/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String n = exchange.getRequestURI().getPath().substring("/album/".length());
				String html = "<html><head><title>Album " + n + "</title></head><body><img src=\"/cover/" + n
						+ ".png\"></body></html>";
				send(exchange, "text/html", html.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/cover/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/cover/".length());
				int n = Integer.parseInt(name.substring(0, name.indexOf('.')));
				BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.HSBtoRGB(n * 0.15f, 0.6f, 0.9f);
				for (int y = 0; y < image.getHeight(); y++)
					for (int x = 0; x < image.getWidth(); x++)
						image.setRGB(x, y, rgb);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(exchange, "image/png", png.toByteArray());
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
