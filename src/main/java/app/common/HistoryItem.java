/*
 * The menu's row that opens the game history.
 */
package app.common;

public class HistoryItem {
}
