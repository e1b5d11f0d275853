package com.db;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.PayManager;

/**
 * The program's start: builds the one GameCanvas (which builds the engine at 320x240 and sets up
 * the payment service), shows it and starts its loop. The loop ends when bRunning is cleared and
 * then calls exit.
 */
public class DBAgameMidlet extends MIDlet {

	public static DBAgameMidlet instance;

	public boolean bRunning = true;

	private GameCanvas canvas;

	public DBAgameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(Display.getDisplay(this));
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		bRunning = false;
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** The more-games link of the payment service. */
	public void openWap() {
		PayManager.getInstance().showMore();
	}
}
