package cz.dalnevel.unitcheck.eclipse.path;

import cz.dalnevel.unitcheck.api.data.TransitionHolder;

import org.eclipse.swt.graphics.Point;

/**
 * An container for transition to be visualized in the grid
 * 
 *
 */
public class TransitionTuple {

	/**
	 * Number of columns
	 */
	public static final int COLUMNS = 3;

	TransitionHolder[] transitions;

	public TransitionTuple(TransitionHolder[] instructions) {
		this.transitions = instructions;
	}

	/**
	 * Returns the transition
	 * 
	 * @param index
	 * @return
	 */
	public TransitionHolder get(int index) {
		// A short last row holds fewer than COLUMNS entries, so indexes past its end give null
		// instead of throwing.
		if (index >= transitions.length) {
			return null;
		} else {
			return transitions[index];
		}

	}

	/**
	 * Returns point for the transition
	 * 
	 * @param t
	 * @return
	 */
	public static Point getPointFromTransition(TransitionHolder t) {
		// Ordinal 7 maps to row 2, column 1.
		int y = t.getOrdNumber() / COLUMNS;
		int x = t.getOrdNumber() % COLUMNS;

		return new Point(x, y);
	}
}
