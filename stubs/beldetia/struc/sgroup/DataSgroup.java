// Stand-in for the structure model library: a data S-group (a named field value attached to atoms).
package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

public class DataSgroup extends Sgroup {
    private String fieldName = "";
    private String fieldValue = "";

    public DataSgroup(Molecule parent) {
        super(parent, ST_DATA);
    }

    public String getFieldName() { return fieldName; }
    public void setFieldName(String s) { fieldName = s; }
    public String getFieldValue() { return fieldValue; }
    public void setFieldValue(String s) { fieldValue = s; }

    @Override
    protected Sgroup createCopy(Molecule m) {
        DataSgroup d = new DataSgroup(m);
        d.fieldName = fieldName;
        d.fieldValue = fieldValue;
        return d;
    }
}
