/*
 * Saved SLA report: a named entity owned by a user. It inherits every query parameter, such as the
 * ticket filter, range and calendar, from SLAReportParams and stores them in its own table.
 */
package net.belsavia.ehelpdesk.domain.sla;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import net.belsavia.ehelpdesk.domain.User;

@Entity
public class SLAReport extends SLAReportParams {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Owner of the saved report, stored as user_id.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    public SLAReport() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
