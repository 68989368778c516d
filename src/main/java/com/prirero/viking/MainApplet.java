/*
 * Runs the game as an applet: init adds a DrawableField panel, start registers a key listener and
 * two Swing timers, and stop removes them again. One timer repaints, with painting handed to the
 * panel's update, and the other advances the shared Field singleton through change(). Key releases
 * go to Field. stop uses the timers and listener that start created, so start must run first.
 */
package com.prirero.viking;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.Timer;

public class MainApplet extends JApplet {
	private static int INTERVAL_TICK_PAINT = 20;
	/**
	 * Delay in milliseconds between game-state updates, passed to the Swing Timer in start.
	 */
	public  static int INTERVAL_TICK_CHANGE = 20; 
	private Timer timerPaint;
	private Timer timerChange;
	private KeyListener keyListener;
	public JPanel drawableField;

	/**
	 * Constructor for the applet
	 */
	public MainApplet() {
		super();
	}

	/**
	 * Initialization method that will be called after the applet is loaded
	 * into the browser.
	 */
	public void init() {
		drawableField = new DrawableField();
		getContentPane().add(drawableField);
	}
	public void start() {
		// The listener is kept in a field so that stop removes this same instance; only key
		// releases are forwarded.
		addKeyListener(keyListener = new KeyListener(){
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				Field.getInstance().keyReleased(e);
			}
		});
		timerPaint = new Timer(MainApplet.INTERVAL_TICK_PAINT, new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		});
		// Swing timers fire on the event dispatch thread, so change and repaint never run at the
		// same time.
		timerChange = new Timer(MainApplet.INTERVAL_TICK_CHANGE, new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				change();
			}
		});
		timerPaint.start();
		timerChange.start();
	}

	public void stop() {
		removeKeyListener(keyListener);
		timerPaint.stop();
		timerChange.stop();
	}

	public void paint(Graphics g){
		drawableField.update(g);
	}
	
	
	private void change() {
		Field.getInstance().change();
	}
}
