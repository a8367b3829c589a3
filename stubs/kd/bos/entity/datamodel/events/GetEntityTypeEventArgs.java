// Stand-in for the host platform (kd.bos): event letting a plug-in replace the form's entity type.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs {
    private final MainEntityType originalEntityType;
    private MainEntityType newEntityType;

    public GetEntityTypeEventArgs(MainEntityType original) { this.originalEntityType = original; }

    public MainEntityType getOriginalEntityType() { return originalEntityType; }
    /** The type set by a plug-in, null when none was. */
    public MainEntityType getNewEntityType() { return newEntityType; }
    public void setNewEntityType(MainEntityType type) { this.newEntityType = type; }
}
