/* Stand-in for JPF's Config: a Properties that also carries objects put by the checker. */
package gov.nasa.jpf;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Config extends Properties {

    /** Returns the comma or semicolon separated entries of a key, none when it is unset. */
    public List<String> getStringList(String key) {
        List<String> ret = new ArrayList<>();
        String value = getProperty(key);
        if (value != null) {
            for (String s : value.split("[,;]")) {
                if (!s.trim().isEmpty()) {
                    ret.add(s.trim());
                }
            }
        }
        return ret;
    }
}
