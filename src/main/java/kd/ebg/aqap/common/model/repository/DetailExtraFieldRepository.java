/*
 * Looks up extra-field records by exact number in two ways that share one filter. findByNumber
 * reads three columns of every match into DetailExtraField values. queryOne loads a single entity
 * row with only id and number.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.DetailExtraField;
import org.springframework.stereotype.Repository;

/** Detail extra fields: detail_extra_field_r records, keyed by number "<bankVersionID>|<extra_field>". */
@Repository
public class DetailExtraFieldRepository {

    private static final String ENTITY = "detail_extra_field_r";

    /** The records with that number (possibly none). */
    public List<DetailExtraField> findByNumber(String number) {
        List<DetailExtraField> result = new ArrayList<>();
        // An empty result gives an empty list, never null.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "detail_interface,extra_field,description", byNumber(number))) {
            result.add(new DetailExtraField(row.getString("detail_interface"), row.getString("extra_field"), row.getString("description")));
        }
        return result;
    }

    /** The first record with that number, or null. */
    public DynamicObject queryOne(String number) {
        // Only id and number are selected, so other fields of the returned row are not loaded.
        return BusinessDataServiceHelper.loadSingle(ENTITY, "id,number", byNumber(number));
    }

    /**
     * Exact equality, so the number must match the stored "<bankVersionID>|<extra_field>" text
     * exactly.
     */
    private static QFilter[] byNumber(String number) {
        return new QFilter[]{new QFilter("number", "=", number)};
    }
}
