/*
 * Stores named settings as name/value rows through the properties DAO. A name may hold one value,
 * or several rows sharing that name through the list forms. The boolean reader builds on
 * getPropertiesValueByName. The list writer replaces every row under the name.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.dao.PropertiesDao;
import net.belsavia.ehelpdesk.domain.Properties;

import org.apache.commons.lang.StringUtils;

public class PropertiesServiceImpl implements PropertiesService {

    private PropertiesDao propertiesDao;

    public String getPropertiesValueByName(String name) {
        Properties properties = propertiesDao.getPropertiesByName(name);
        if (properties == null) {
            return null;
        }
        return properties.getValue();
    }

    /**
     * A missing or blank value gives defaultIfUnset. Otherwise Boolean.valueOf is true only for
     * "true" in any case, so " TRUE " gives true and "yes" gives false.
     */
    public Boolean getBoolValueByName(String name, boolean defaultIfUnset) {
        String value = getPropertiesValueByName(name);
        if (StringUtils.isBlank(value)) {
            return defaultIfUnset;
        }
        return Boolean.valueOf(value.trim());
    }

    public void deletePropertyByName(String name) {
        List<Properties> propertiesList = propertiesDao.getPropertiesListByName(name);
        if (!propertiesList.isEmpty()) {
            propertiesDao.deletePropertiesList(propertiesList);
        }
    }

    public List<String> getPropertiesValueListByName(String name) {
        List<String> values = new ArrayList<String>();
        for (Properties properties : propertiesDao.getPropertiesListByName(name)) {
            values.add(properties.getValue());
        }
        return values;
    }

    public void saveProperties(String name, String value) {
        // An existing row is updated in place, so the single-value form keeps one row instead of
        // adding another.
        Properties properties = propertiesDao.getPropertiesByName(name);
        if (properties == null) {
            properties = new Properties();
            properties.setName(name);
        }
        properties.setValue(value);
        propertiesDao.saveProperties(properties);
    }

    public void saveProperties(String name, List<String> value) {
        // Every row under the name is deleted first and then one new row is inserted per item, so
        // an empty list leaves the name with no value.
        deletePropertyByName(name);
        for (String item : value) {
            Properties properties = new Properties();
            properties.setName(name);
            properties.setValue(item);
            propertiesDao.saveProperties(properties);
        }
    }

    public void flush() {
        propertiesDao.flush();
    }

    public void setPropertiesDao(PropertiesDao propertiesDao) {
        this.propertiesDao = propertiesDao;
    }
}
