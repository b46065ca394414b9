package com.brivato;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background work (folder listings, searches) on a shared pool of daemon threads, off the
 * main thread. Results go back to the screens through their Handlers.
 */
public class AppThreadManager {
	private static AppThreadManager instance = null;

	private final ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "AppThreadManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	private AppThreadManager() {
	}

	public static synchronized AppThreadManager getInstance() {
		if (instance == null) {
			instance = new AppThreadManager();
		}
		return instance;
	}

	public void start(Runnable runnable) {
		executorService.execute(runnable);
	}
}
