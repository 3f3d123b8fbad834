// Stand-in for the platform's HisModelBasedataProp: a reference to a history-model entity; its
// selData "bdversion" asks for the version row.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class HisModelBasedataProp extends BasedataProp {

    private final String selData;

    public HisModelBasedataProp(String name, String selData) {
        super(name);
        this.selData = selData;
    }

    public String getSelData() {
        return selData;
    }
}
