// Stand-in for the host platform (kd.bos): a drop-down field edit with its items.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() { return comboItems; }
    public void setComboItems(List<ComboItem> items) { comboItems = new ArrayList<>(items); }
}
