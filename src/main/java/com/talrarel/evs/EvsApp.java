/*
 * Application subclass that publishes itself through a static getter and owns a cached thread pool
 * that other classes use for background work, plus a push agent.
 */
package com.talrarel.evs;

import android.app.Application;

import com.umeng.message.PushAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the one instance and the pool that pages run their background work on.
 */
public class EvsApp extends Application {

	private static EvsApp instance;

	public final ExecutorService executor = Executors.newCachedThreadPool();

	public PushAgent pushAgent;

	public static EvsApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs.
		instance = this;
		pushAgent = PushAgent.getInstance(this);
	}
}
