package com.velvirix.quickfindplaces;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Properties;

import placesapi.PlacesServer;

/** Starts the Places stand-in server at the port that assets/rest.properties names. */
public final class PlacesService {

	private PlacesService() {
	}

	public static HttpServer start() throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/rest.properties")) {
			properties.load(in);
		}
		int port = new URL(properties.getProperty("SEARCH_PLACES")).getPort();
		return PlacesServer.start(port, Paths.get(PlacesServer.DEFAULT_DATA_FILE));
	}
}
