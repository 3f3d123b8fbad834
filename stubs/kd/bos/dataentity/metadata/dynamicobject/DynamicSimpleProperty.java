// Stand-in for the platform's plain property: a field that holds a simple value.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicSimpleProperty implements IDataEntityProperty {

    private final String name;

    public DynamicSimpleProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
