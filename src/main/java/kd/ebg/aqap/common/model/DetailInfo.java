package kd.ebg.aqap.common.model;

import kd.bos.dataentity.entity.DynamicObject;

/** One stored transaction detail: a row of aqap_detail_info. */
public class DetailInfo {

    private final DynamicObject data;

    public DetailInfo(DynamicObject data) {
        this.data = data;
    }

    public DynamicObject getData() {
        return data;
    }
}
