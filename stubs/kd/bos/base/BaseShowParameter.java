// Stand-in for the host platform (kd.bos): parameters for showing a base-data or bill form.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
}
