/*
 * Scroll direction reported on touch release: stopped, up or down.
 */
package com.bravavo.vaultxpm.views;

public enum ScrollState {
    STOP, UP, DOWN
}
