// Stand-in for the host platform (kd.bos): a text field edit.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
