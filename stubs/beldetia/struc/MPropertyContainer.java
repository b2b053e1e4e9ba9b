// Stand-in for the structure model library: named values stored with a document.
package beldetia.struc;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class MPropertyContainer implements Serializable {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Object getObject(String key) { return values.get(key); }
}
