// Stand-in for the host platform (kd.bos): a common filter column with default values and drop-down items.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private List<Object> defaultValues;
    private List<ComboItem> comboItems = new ArrayList<>();

    public CommonFilterColumn(String fieldName) { super(fieldName); }

    public List<Object> getDefaultValues() { return defaultValues; }
    public void setDefaultValues(List<Object> values) { this.defaultValues = values; }
    /** The live item list. */
    public List<ComboItem> getComboItems() { return comboItems; }
    public void setComboItems(List<ComboItem> items) { comboItems = new ArrayList<>(items); }
}
