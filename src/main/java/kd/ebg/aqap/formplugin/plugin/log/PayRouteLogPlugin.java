package kd.ebg.aqap.formplugin.plugin.log;

/** Holds the form id of the payment route log dialog. */
public class PayRouteLogPlugin {

    /** Form id of the route log dialog. */
    public static final String ENTITY_NAME = "aqap_pay_route_log";
}
