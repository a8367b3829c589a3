// Stand-in for the host platform (kd.bos): helper building show parameters.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** A parameter that shows the list of the given form (its id as form id and bill form id). */
    public static ListShowParameter createShowListForm(String formId, boolean lookUp, int f7Style, boolean quickFilter) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setBillFormId(formId);
        return p;
    }
}
