/*
 * Stand-in for Nebula's Grid: an SWT Table in which one cell, not a whole row, is selected. A
 * click selects the cell under the mouse; left and right arrows move the selection within the
 * row; the selected row is the table's selection, so a TableViewer on the grid sees it.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Grid extends Table {

    private Point selected;
    private boolean cellSelection;

    public Grid(Composite parent, int style) {
        super(parent, style | SWT.FULL_SELECTION);
        addListener(SWT.MouseDown, e -> {
            TableItem item = getItem(new Point(e.x, e.y));
            for (int i = 0; item != null && i < getColumnCount(); i++) {
                if (item.getBounds(i).contains(e.x, e.y)) {
                    boolean sameRow = getSelectionIndex() == indexOf(item);
                    selected = new Point(i, indexOf(item));
                    redraw();
                    if (sameRow) {
                        // the table tells no new selection for its selected row
                        notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        });
        addListener(SWT.Selection, e -> {
            int row = getSelectionIndex();
            if (row >= 0 && (selected == null || selected.y != row)) {
                selectCell(new Point(selected == null ? 0 : selected.x, row));
            }
        });
        addListener(SWT.KeyDown, e -> {
            int x = selected == null ? -1 : selected.x + (e.keyCode == SWT.ARROW_RIGHT ? 1 : 0)
                    - (e.keyCode == SWT.ARROW_LEFT ? 1 : 0);
            if (cellSelection && selected != null && x != selected.x && x >= 0 && x < getColumnCount()) {
                selectCell(new Point(x, selected.y));
                notifyListeners(SWT.Selection, new Event());
            }
        });
        // only the selected cell of the selected row is drawn selected
        addListener(SWT.EraseItem, e -> {
            if (cellSelection && (selected == null || e.index != selected.x)) {
                e.detail &= ~SWT.SELECTED;
            }
        });
    }

    @Override
    protected void checkSubclass() {
        // a Table with cell selection
    }

    public void setCellSelectionEnabled(boolean enabled) {
        cellSelection = enabled;
    }

    /** The selected cell as (column, row), or none. */
    public Point[] getCellSelection() {
        return selected == null ? new Point[0] : new Point[] {new Point(selected.x, selected.y)};
    }

    public void selectCell(Point cell) {
        selected = new Point(cell.x, cell.y);
        setSelection(cell.y);
        redraw();
    }

    public void deselectAllCells() {
        selected = null;
        deselectAll();
        redraw();
    }

    public void setFocusColumn(TableColumn column) {
        showColumn(column);
    }

    public void setFocusItem(TableItem item) {
        showItem(item);
    }
}
