// Stand-in for the host platform (kd.bos): the grid control of a list; it also holds its entry state (sort info).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private String sortInfo;
    private final List<CellStyle> cellStyles = new ArrayList<>();

    public BillList getEntryState() { return this; }
    public String getSortInfo() { return sortInfo; }
    public void setSortInfo(String sortInfo) { this.sortInfo = sortInfo; }

    /** Every cell style sent to the grid, in order. */
    public List<CellStyle> getCellStyles() { return cellStyles; }
    public void setCellStyle(List<CellStyle> styles) { cellStyles.addAll(styles); }
}
