/*
 * Declares storage of dashboard widgets: listing all, lookup by id, saving and deleting, and
 * finding the widgets tied to a given ticket filter.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.dashboard.Widget;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface WidgetService {
	List<Widget> getAll();
	Widget getById(Integer id);
	void save(Widget widget);
	void delete(Widget widget);
	List<Widget> getByTicketFilter(TicketFilter filter);
}
