// Stand-in for the host platform (kd.bos): an edit control bound to a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
