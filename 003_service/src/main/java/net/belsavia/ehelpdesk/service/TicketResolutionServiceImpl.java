/*
 * Manages ticket resolutions through TicketResolutionDao and seeds their defaults. init must run
 * after the DAO is set; it makes sure a reserved "Unresolved" resolution always exists. delete
 * only deactivates a resolution that tickets still use, so that existing references stay valid.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketResolutionDao;
import net.belsavia.ehelpdesk.domain.TicketResolution;

public class TicketResolutionServiceImpl implements TicketResolutionService {

	private TicketResolutionDao ticketResolutionDao;

	/**
	 * Initializes ticket resolutions.
	 */
	public void init() {
		List<TicketResolution> trs = getAllResolutions();
		// On an empty table, "Unresolved" is seeded as reserved with order 0, followed by three
		// plain defaults whose other fields come from the constructor.
		if (trs.isEmpty()) {
			TicketResolution unresolved = new TicketResolution("Unresolved");
			unresolved.setReserved(TicketResolution.UNRESOLVED);
			unresolved.setOrder(0);
			save(unresolved);

			save(new TicketResolution("Fixed"));
			save(new TicketResolution("Duplicate"));
			save(new TicketResolution("Can't Reproduce"));
		}
		else {
			// When resolutions already exist, only a missing reserved "Unresolved" is recreated;
			// the other defaults are never added back.
			TicketResolution unrez = getResolutionByReserved(TicketResolution.UNRESOLVED);
			if (unrez == null) {
				TicketResolution unresolved = new TicketResolution("Unresolved");
				unresolved.setReserved(TicketResolution.UNRESOLVED);
				unresolved.setOrder(0);
				save(unresolved);
			}
		}
	}

	private TicketResolution getResolutionByReserved(Integer reserved) {
		return ticketResolutionDao.getResolutionByReserved(reserved);
	}

	public List<TicketResolution> getAllActiveResolutions() {
		return ticketResolutionDao.getAllActiveResolutions();
	}

	public void delete(TicketResolution ticketResolution) {
		int count = getUsageCount(ticketResolution);

		// Example: a count of 3 keeps the row and saves it with active false; a count of 0 removes
		// it through the DAO.
		if (count > 0) {
			ticketResolution.setActive(false);
			save(ticketResolution);
		} else {
			ticketResolutionDao.delete(ticketResolution);
		}
	}

	public void save(TicketResolution ticketResolution) {
		ticketResolutionDao.save(ticketResolution);
	}

	@Override
	public TicketResolution getResolutionById(int id) {
		return ticketResolutionDao.getResolutionById(id);
	}

	private int getUsageCount(TicketResolution ticketResolution) {
		return ticketResolutionDao.getUsageCount(ticketResolution);
	}

	public List<TicketResolution> getAllResolutions() {
		return ticketResolutionDao.getAllResolutions();
	}

	public void setTicketResolutionDao(TicketResolutionDao ticketResolutionDao) {
		this.ticketResolutionDao = ticketResolutionDao;
	}
}
