/*
 * Two target scopes; next flips to the other value.
 */
package cn.dorrefen.common;

public enum TargetScope {
    ALL_PLAYERS,
    SAME_TEAM;

    public TargetScope next() {
        return this == ALL_PLAYERS ? SAME_TEAM : ALL_PLAYERS;
    }
}
