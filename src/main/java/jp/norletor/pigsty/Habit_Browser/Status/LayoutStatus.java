/*
 * Mutable holder of one flag marking whether a layout change is in progress; the flag starts
 * false.
 */
package jp.norletor.pigsty.Habit_Browser.Status;

public class LayoutStatus {
	public boolean isLayoutChanging;

	public LayoutStatus() {
		this.isLayoutChanging = false;
	}
}
