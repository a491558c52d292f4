/* Stand-in for Nebula's GridColumn: a column of the Grid stand-in. */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.TableColumn;

public class GridColumn extends TableColumn {

    public GridColumn(Grid parent, int style) {
        super(parent, style);
    }

    public void setResizeable(boolean resizeable) {
        setResizable(resizeable);
    }

    @Override
    protected void checkSubclass() {
        // a TableColumn of a Grid
    }
}
