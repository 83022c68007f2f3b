/*
 * Playback states; ProPlayer starts at NO and sets only PLAYING, PAUSE and STOP.
 */
package com.norvotia.bbc.player;

public enum State {
    NO, PREPARE, PLAYING, PAUSE, LOSS_PAUSE, STOP, WAITING
}
