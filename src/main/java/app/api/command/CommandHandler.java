/*
 * Declares a command surface combining the view and listener roles of three supertypes with
 * index-based list operations such as select, move, swap, toggle and undo. Implementations supply
 * all behavior, and the interface fixes no call order.
 */
package app.api.command;

import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.core.event.view.ActionView;

public interface CommandHandler extends ActionView, ActionButtonListener, ScreenEventListener {
	void select(int index, int direction);
	void remove(int index);
	void addAll(String[] entries);
	void clear();
	void save();
	void open(int index);
	void close(int index);
	void reset();
	/**
	 * from and to are positions; the interface sets no bounds or clamping rule for them.
	 */
	void move(int from, int to);
	void delete(int index);
	void copy(int index);
	void undo();
	void toggle(int index);
	void rename(int index);
	void swap(int i, int j);
	void refresh();
}
