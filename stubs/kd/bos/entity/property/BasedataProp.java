// Stand-in for the platform's BasedataProp: a property that references another entity's row.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicSimpleProperty {

    public BasedataProp(String name) {
        super(name);
    }
}
