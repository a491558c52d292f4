/*
 * Stand-in for Nebula's GridTableViewer: a TableViewer on a Grid. Its label provider gives each
 * cell's text, background and font; its selection is the row of the selected cell.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.widgets.Composite;

public class GridTableViewer extends TableViewer {

    public GridTableViewer(Composite parent, int style) {
        super(new Grid(parent, style));
    }

    public Grid getGrid() {
        return (Grid) getTable();
    }
}
