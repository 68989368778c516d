/*
 * An Item steered by code: each move first re-aims it toward the first item in the field's list,
 * at most once per period, and then moves it along its rails.
 */
package com.prirero.viking;

import java.awt.event.KeyEvent;
import java.util.Date;

public class ComputerItem extends Item {
    protected static final double DEFAULT_SPEED = 3;
    protected static final long DEFAULT_PERIOD_CHOOSE_DIR = 1000;
    
    protected long lastMoveTime = 0;
    protected long periodChooseDir = DEFAULT_PERIOD_CHOOSE_DIR;
    
    public ComputerItem(Rail rail, double prc) {
        super(rail, prc);
        // Rails switch only at a rail end or when stopped, not on every move.
        canChangeAnyTime = false;
        speed = DEFAULT_SPEED;
    }    
    
    @Override
    public void keyReleased(KeyEvent e) {
    }
    
    @Override
    public void move() {
        chooseDir();
        super.move();
    }
    
    /**
     * At most one new aim per 1000 ms of wall-clock time; it sets the angle from here to item 0,
     * which changeRail then matches against rail directions.
     */
    private void chooseDir() {
        long time = (new Date()).getTime();
        if (time < lastMoveTime + periodChooseDir) {
            return;
        }
        nextDirChoose = true;
        Item enemy = Field.getInstance().getItems().get(0);
        nextDirAngle = Math.atan2(enemy.getY()-getY(), enemy.getX()-getX());
        lastMoveTime = time;
    }

}
