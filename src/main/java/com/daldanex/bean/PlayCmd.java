package com.daldanex.bean;

/**
 * The commands of the music preview player, sent as the "CMD" extra to MusicPlayerService and in
 * the music broadcasts.
 */
public class PlayCmd {
    public enum Type {
        init, start_raw, start, pause, stop, release
    }
}
