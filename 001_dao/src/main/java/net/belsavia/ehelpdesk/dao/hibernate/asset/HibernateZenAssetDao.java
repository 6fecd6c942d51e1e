/*
 * Stores and looks up ZenAsset records through Spring's HibernateTemplate. List queries order by
 * asset name and then id, so entries with equal names keep a fixed order.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.ZenAssetDao;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.domain.zen.ZenAssetSearch;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateZenAssetDao extends HibernateDaoSupport implements ZenAssetDao {

    public ZenAsset getById(Integer id) {
        return getHibernateTemplate().get(ZenAsset.class, id);
    }

    /**
     * saveOrUpdate inserts a new asset or updates a stored one in the same call.
     */
    public void save(ZenAsset zenAsset) {
        getHibernateTemplate().saveOrUpdate(zenAsset);
    }

    public List<ZenAsset> getAll() {
        return (List<ZenAsset>) getHibernateTemplate().find("from ZenAsset za order by za.assetName, za.id");
    }

    public void delete(ZenAsset zenAsset) {
        getHibernateTemplate().delete(zenAsset);
    }

    /**
     * Returns the lowest-id asset with this workstation id, or null when none matches; any further
     * matches are ignored.
     */
    public ZenAsset getByWorkstationId(byte[] workstationId) {
        List<ZenAsset> zenAssets = (List<ZenAsset>) getHibernateTemplate().findByNamedParam(
                "from ZenAsset za where za.workstationId = :workstationId order by za.id",
                "workstationId", workstationId);
        return zenAssets.isEmpty() ? null : zenAssets.get(0);
    }

    /**
     * The zen assets whose name contains the searched name; a blank name matches them all.
     */
    public List<ZenAsset> search(ZenAssetSearch zenAssetSearch) {
        DetachedCriteria criteria = DetachedCriteria.forClass(ZenAsset.class);
        // A null or blank name adds no restriction. Otherwise the trimmed name is matched
        // case-insensitively anywhere in assetName, so " lab " finds both "Lab-PC" and "my lab 2".
        if (StringUtils.isNotBlank(zenAssetSearch.getAssetName())) {
            criteria.add(Restrictions.ilike("assetName", zenAssetSearch.getAssetName().trim(), MatchMode.ANYWHERE));
        }
        criteria.addOrder(Order.asc("assetName"));
        criteria.addOrder(Order.asc("id"));
        return (List<ZenAsset>) getHibernateTemplate().findByCriteria(criteria);
    }
}
