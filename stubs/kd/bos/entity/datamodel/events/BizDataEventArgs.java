// Stand-in for the host platform (kd.bos): event when a form's new data entity is created.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
