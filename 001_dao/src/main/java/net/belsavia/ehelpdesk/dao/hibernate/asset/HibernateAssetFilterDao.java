/*
 * Stores and loads asset filters through Spring's HibernateTemplate and runs asset queries for
 * them. Both query methods first call isVisibleTo, answering zero or an empty list when a private
 * filter is asked for by anyone but its owner, and then build a fresh Criteria with
 * createAssetCriteria. getAssets turns its sort text into Criteria orders through SORT_PROPERTIES.
 * Those property paths rely on the join aliases made in createAssetCriteria, so the two must
 * change together.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.asset.AssetFilterDao;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetFilter;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetFilterDao extends HibernateDaoSupport implements AssetFilterDao {

    /**
     * Sort key used when none is given or the given one is unknown; it maps to the asset id, so no
     * extra tie-breaker is added for it.
     */
    private static final String DEFAULT_SORT = "asset.assetId";

    /** sort column -> Criteria properties, using the aliases made in createAssetCriteria */
    private static final Map<String, String[]> SORT_PROPERTIES = new HashMap<String, String[]>();

    static {
        SORT_PROPERTIES.put(DEFAULT_SORT, new String[]{"id"});
        SORT_PROPERTIES.put("asset.assetNumber", new String[]{"assetNumber"});
        SORT_PROPERTIES.put("asset.name", new String[]{"name"});
        SORT_PROPERTIES.put("asset.type", new String[]{"type.name"});
        SORT_PROPERTIES.put("asset.status", new String[]{"status.name"});
        // Owner sorts by two properties, last name and then first name, both in the requested
        // direction.
        SORT_PROPERTIES.put("asset.owner", new String[]{"owner.lastName", "owner.firstName"});
        SORT_PROPERTIES.put("asset.vendor", new String[]{"vendor.name"});
        SORT_PROPERTIES.put("asset.location", new String[]{"loc.name"});
        SORT_PROPERTIES.put("asset.group", new String[]{"grp.name"});
        SORT_PROPERTIES.put("asset.category", new String[]{"cat.name"});
        SORT_PROPERTIES.put("asset.categoryoption", new String[]{"catOpt.name"});
        SORT_PROPERTIES.put("asset.assetlocation", new String[]{"assetLocation"});
        SORT_PROPERTIES.put("asset.manufacturer", new String[]{"manufacturer"});
        SORT_PROPERTIES.put("asset.modelNumber", new String[]{"modelNumber"});
        SORT_PROPERTIES.put("asset.serialNumber", new String[]{"serialNumber"});
        SORT_PROPERTIES.put("asset.acquisitionDate", new String[]{"acquisitionDate"});
        SORT_PROPERTIES.put("asset.endOfLifeDate", new String[]{"endOfLifeDate"});
        SORT_PROPERTIES.put("asset.macAddress", new String[]{"macAddress"});
        SORT_PROPERTIES.put("asset.ip", new String[]{"ip"});
        SORT_PROPERTIES.put("asset.netbios", new String[]{"netbios"});
        SORT_PROPERTIES.put("asset.osNameType", new String[]{"osNameType"});
        SORT_PROPERTIES.put("asset.osVersion", new String[]{"osVersion"});
        SORT_PROPERTIES.put("asset.osSerial", new String[]{"osSerial"});
        SORT_PROPERTIES.put("asset.netConnectionLoc", new String[]{"netConnectionLoc"});
        SORT_PROPERTIES.put("asset.vlan", new String[]{"vlan"});
    }

    public List<AssetFilter> getAll() {
        return (List<AssetFilter>) getHibernateTemplate().find("from AssetFilter af order by af.name");
    }

    /**
     * A filter whose private flag is null counts as public, the same as one set to false.
     */
    public List<AssetFilter> getAllPublic() {
        return (List<AssetFilter>) getHibernateTemplate().find("from AssetFilter af " +
                "where af.privateFilter is null or af.privateFilter = false order by af.name");
    }

    public List<AssetFilter> getByUser(User user) {
        return (List<AssetFilter>) getHibernateTemplate().findByNamedParam(
                "from AssetFilter af where af.user = :user order by af.name", "user", user);
    }

    public AssetFilter getById(Integer id) {
        return getHibernateTemplate().get(AssetFilter.class, id);
    }

    public void save(AssetFilter assetFilter) {
        getHibernateTemplate().saveOrUpdate(assetFilter);
    }

    public void delete(AssetFilter assetFilter) {
        getHibernateTemplate().delete(assetFilter);
    }

    /**
     * Returns 0 for a filter the user may not see. Otherwise the rowCount projection turns the
     * query into one count of active assets, which DataAccessUtils.intResult unwraps into an
     * Integer.
     */
    public Integer getAssetCount(AssetFilter assetFilter, User currentUser) {
        if (!isVisibleTo(assetFilter, currentUser)) {
            return 0;
        }
        DetachedCriteria criteria = createAssetCriteria();
        criteria.setProjection(Projections.rowCount());
        return DataAccessUtils.intResult(getHibernateTemplate().findByCriteria(criteria));
    }

    /**
     * Starts at the first record with no record limit, in ascending asset id order.
     */
    public List<Asset> getAssets(AssetFilter assetFilter, User currentUser) {
        return getAssets(assetFilter, currentUser, 0, -1, DEFAULT_SORT);
    }

    /**
     * Runs the filter for the user, one page at a time. The sort is one of the filter's columns,
     * optionally followed by "desc"; a negative record count means all records.
     */
    public List<Asset> getAssets(AssetFilter assetFilter, User currentUser,
                                 Integer startRecord, Integer recordCount,
                                 String orderBy) {
        if (!isVisibleTo(assetFilter, currentUser)) {
            return new ArrayList<Asset>();
        }
        DetachedCriteria criteria = createAssetCriteria();

        String column = DEFAULT_SORT;
        boolean descending = false;
        // A null or blank sort keeps the default. The text is split on whitespace, so "asset.owner
        // desc" gives column asset.owner in descending order. Any second word other than desc, in
        // any case, keeps ascending order, and words after the second are ignored.
        if (orderBy != null && orderBy.trim().length() > 0) {
            String[] parts = orderBy.trim().split("\\s+");
            column = parts[0];
            descending = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
        }
        // An unknown column falls back to the id order instead of failing, so only keys of
        // SORT_PROPERTIES reach the query.
        String[] properties = SORT_PROPERTIES.containsKey(column) ? SORT_PROPERTIES.get(column) : SORT_PROPERTIES.get(DEFAULT_SORT);
        for (String property : properties) {
            criteria.addOrder(descending ? Order.desc(property) : Order.asc(property));
        }
        // The id is added as a final ascending tie-breaker, so rows with equal sort values keep a
        // fixed order across pages. For "asset.owner desc" the orders are owner.lastName desc,
        // owner.firstName desc, id asc.
        if (!"id".equals(properties[0])) {
            criteria.addOrder(Order.asc("id"));
        }

        // Null paging values become -1, which HibernateTemplate treats as no offset and no limit,
        // so passing nulls returns every matching row.
        return (List<Asset>) getHibernateTemplate().findByCriteria(criteria,
                startRecord == null ? -1 : startRecord, recordCount == null ? -1 : recordCount);
    }

    /**
     * A private filter runs only for its owner.
     */
    private boolean isVisibleTo(AssetFilter assetFilter, User user) {
        // Visible to anyone, even a null user, when the filter is not flagged private (flag null
        // or false) or has no owner. Otherwise it is visible only to a user whose id equals the
        // owner's id.
        if (!Boolean.TRUE.equals(assetFilter.getPrivateFilter()) || assetFilter.getUser() == null) {
            return true;
        }
        return user != null && assetFilter.getUser().getId().equals(user.getId());
    }

    private DetachedCriteria createAssetCriteria() {
        // Each join is a left outer join, so assets lacking a type, status, owner, vendor,
        // location, group, category or option still match. The aliases are the prefixes used in
        // SORT_PROPERTIES. Only assets whose active flag is true are counted or returned.
        DetachedCriteria criteria = DetachedCriteria.forClass(Asset.class);
        criteria.createAlias("assetType", "type", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("status", "status", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("owner", "owner", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("vendor", "vendor", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("location", "loc", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("group", "grp", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("category", "cat", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("categoryOption", "catOpt", JoinType.LEFT_OUTER_JOIN);
        criteria.add(Restrictions.eq("active", Boolean.TRUE));
        return criteria;
    }
}
