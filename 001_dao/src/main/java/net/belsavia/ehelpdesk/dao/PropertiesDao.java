/*
 * Declares access to Properties entries by name or value, a list by name, save, delete of one
 * entry or a raw List, and flush.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Properties;

public interface PropertiesDao {

	public Properties getPropertiesByName(String name);
	
	public Properties getPropertiesByValue(String value);
	
	public void saveProperties(Properties properties);
	
	public List<Properties> getPropertiesListByName(String name);
	
	public void deleteProperties(Properties properties);
	
	public void deletePropertiesList(List propetiesList);
	
	public void flush();
}
