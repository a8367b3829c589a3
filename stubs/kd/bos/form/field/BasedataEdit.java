// Stand-in for the host platform (kd.bos): a field edit referring to base data.
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
}
