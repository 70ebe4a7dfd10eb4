package com.fh.util;

/**
 * Marks the classes that send or receive the app's broadcast actions.
 */
public interface IActions {
}
