package com.fh.hdutil;

/**
 * Marks the classes that send or receive the app's broadcast actions.
 */
public interface IActions {
}
