/*
 * Integration tests that load the database and DAO Spring contexts. Each step runs in its own
 * TransactionTemplate transaction, so every step gets a separate Hibernate session bound for
 * getCurrentSession.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.belsavia.ehelpdesk.dao.TicketResolutionDao;
import net.belsavia.ehelpdesk.domain.TicketResolution;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = {
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-db.xml",
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-dao.xml"})
public class HibernateTicketResolutionDaoTest {

    @Autowired
    private TicketResolutionDao ticketResolutionDao;

    @Autowired
    private PlatformTransactionManager transactionManager;

    @Autowired
    private SessionFactory sessionFactory;

    @Test
    public void everyEntityHasItsTable() {
        TransactionTemplate tx = new TransactionTemplate(transactionManager);
        // Runs a count query against each mapped entity in its own transaction, so an entity
        // without a usable table makes its query, and with it the test, fail.
        for (String entityName : sessionFactory.getAllClassMetadata().keySet()) {
            tx.execute(status -> sessionFactory.getCurrentSession()
                    .createQuery("select count(*) from " + entityName).uniqueResult());
        }
    }

    @Test
    public void savedResolutionIsReadBackInAnotherSession() {
        TransactionTemplate tx = new TransactionTemplate(transactionManager);
        // nanoTime keeps the name unique across runs, because the saved row is committed and stays
        // in the database.
        final TicketResolution resolution = new TicketResolution("Fixed " + System.nanoTime());
        resolution.setOrder(7);
        tx.execute(status -> {
            ticketResolutionDao.save(resolution);
            return null;
        });

        // Reads back in a second transaction, so the entity comes from a new session rather than
        // the one that saved it. The id assigned on save links the two steps.
        TicketResolution stored = tx.execute(status -> ticketResolutionDao.getResolutionById(resolution.getId()));
        assertEquals(resolution.getName(), stored.getName());
        assertTrue(tx.execute(status -> ticketResolutionDao.getAllActiveResolutions()).stream()
                .anyMatch(r -> r.getId().equals(resolution.getId())));
    }
}
