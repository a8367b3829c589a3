// Stand-in for the host platform (kd.bos): a multi-select drop-down field edit.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
