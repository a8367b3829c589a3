// Stand-in for the framework library (kd.ebg.egf): input types of bank-login configuration items.
package kd.ebg.egf.common.constant;

public enum ConfigInputType {
    SELECT("select"), MUL_SELECT("mul_select"), SWITCH("switch"), DATE("date"), DATE8("date8"),
    PASSWORD("password"), UPLOAD("upload");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    /** The value held in the input_type column of items and stored configuration rows. */
    public String getInputType() {
        return inputType;
    }
}
