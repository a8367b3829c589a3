// Stand-in for the host platform (kd.bos): the type of an entity, with its named properties.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MainEntityType implements Cloneable {
    /** A property: its name, whether it holds a date, and the entity it refers to (basedata) or null. */
    private record Prop(String name, boolean date, String baseEntity) {
    }

    private Map<String, Prop> props = new LinkedHashMap<>();

    public void registerTextProperty(String name) {
        register(new Prop(name, false, null));
    }

    public void registerDateProperty(String name) {
        register(new Prop(name, true, null));
    }

    public void registerBasedataProperty(String name, String baseEntity) {
        register(new Prop(name, false, baseEntity));
    }

    private void register(Prop p) {
        props.put(p.name().toLowerCase(Locale.ROOT), p);
    }

    private Prop prop(String name) {
        return props.get(name.toLowerCase(Locale.ROOT));
    }

    /** The entity a basedata property refers to, else null. */
    public String getBaseEntity(String name) {
        Prop p = prop(name);
        return p == null ? null : p.baseEntity();
    }

    /** A registered property that is neither a date nor basedata. */
    public boolean isTextProperty(String name) {
        Prop p = prop(name);
        return p != null && !p.date() && p.baseEntity() == null;
    }

    public Set<String> getPropertyNames() {
        Set<String> out = new LinkedHashSet<>();
        props.values().forEach(p -> out.add(p.name()));
        return out;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType c = (MainEntityType) super.clone();
        c.props = new LinkedHashMap<>(props);
        return c;
    }
}
