/*
 * Two stealth modes; next flips to the other value.
 */
package cn.dorrefen.common;

public enum StealthMode {
    VANILLA,
    COOPERATIVE;

    public StealthMode next() {
        return this == VANILLA ? COOPERATIVE : VANILLA;
    }
}
