/*
 * Declares name-keyed property access: single values or lists of values, a Boolean read with a
 * default when unset, saving, deletion and flush.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

public interface PropertiesService {

    String getPropertiesValueByName(String name);

    /**
     * Returns a boxed Boolean even though the fallback argument is a primitive boolean.
     */
    public Boolean getBoolValueByName(String name, boolean defaultIfUnset);

    public void deletePropertyByName(String name);

    List<String> getPropertiesValueListByName(String name);

    void saveProperties(String name, String value);

    void saveProperties(String name, List<String> value);

    void flush();
}
