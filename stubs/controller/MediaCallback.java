/*
 * Stand-in for the Cast UI media controller callback: refreshed when the session or player changes.
 */
package controller;

public interface MediaCallback {
    void refresh();
}
