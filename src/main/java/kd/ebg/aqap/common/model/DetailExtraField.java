/*
 * Holds the three strings of one extra-field record, fixed at construction; the getters keep the
 * record's underscore names.
 */
package kd.ebg.aqap.common.model;

/** One extra field of a bank version's detail interface (a detail_extra_field_r record). */
public class DetailExtraField {

    private final String detail_interface;
    private final String extra_field;
    /**
     * Filled from the record's description column by DetailExtraFieldRepository.
     */
    private final String des;

    public DetailExtraField(String detailInterface, String extraField, String des) {
        this.detail_interface = detailInterface;
        this.extra_field = extraField;
        this.des = des;
    }

    public String getDetail_interface() {
        return detail_interface;
    }

    public String getExtra_field() {
        return extra_field;
    }

    public String getDes() {
        return des;
    }
}
