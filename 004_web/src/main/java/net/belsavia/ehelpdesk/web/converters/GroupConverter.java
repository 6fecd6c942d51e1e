/*
 * Spring converter that looks up a Group by the numeric id in the submitted text.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.service.GroupService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class GroupConverter implements Converter<String, Group> {

    @Autowired
    private GroupService groupService;

    @Override
    public Group convert(String id) {
        // Null, empty and whitespace-only text give null, as for an unselected group field; other
        // text must parse as an integer.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return groupService.getGroupById(Integer.valueOf(id));
    }
}
