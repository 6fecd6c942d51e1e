/*
 * Data access for assets and their accounting info through HibernateTemplate. Lists, counts and
 * searches keep only assets whose active flag is set. The type, status, vendor and licence lookups
 * instead go through findOverAllAssets, which switches off the session's deletedObject filter
 * while they run. Paged sorting accepts only property names from fixed lists and always ends with
 * id, so the row order stays fixed between pages. A conversion path pages through, counts and
 * deletes AccountingInfo rows of the base class, and drops the Asset table's foreign keys to
 * AccountingInfo, found through JDBC metadata.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.belsavia.ehelpdesk.common.utils.AssetSearch;
import net.belsavia.ehelpdesk.dao.asset.AssetDao;
import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.asset.AccountingInfo;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.sql.JoinType;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetDao extends HibernateDaoSupport implements AssetDao {
    /**
     * Used only to log each foreign key that is dropped.
     */
    private static final Log log = LogFactory.getLog(HibernateAssetDao.class);

    /**
     * Used when orderBy is blank or names a property not in SORT_PROPERTIES.
     */
    private static final String DEFAULT_SORT = "name";

    /** Asset properties a page of assets may be sorted by (getAllAssetsWithLimit) */
    private static final List<String> SORT_PROPERTIES = Arrays.asList("id", "assetNumber", "name",
            "assetLocation", "manufacturer", "modelNumber", "serialNumber", "acquisitionDate", "endOfLifeDate",
            "createdDate", "macAddress", "ip", "netbios", "osNameType", "osVersion", "osSerial",
            "netConnectionLoc", "vlan");

    /** Sort keys of the asset search, with the aliases made in getSearchCriteria */
    private static final List<String> SEARCH_SORT_PROPERTIES = Arrays.asList("id", "assetNumber", "name",
            "assetLocation", "loc.name", "gr.name", "cat.name", "catopt.name", "usr.firstName", "usr.lastName",
            "serialNumber");

    /**
     * ai.class = AccountingInfo matches rows of exactly the base class and leaves out subclass
     * rows. The list and the count share this string, so both see the same set.
     */
    private static final String LEGACY_ACCOUNTING_INFO = "from AccountingInfo ai where ai.class = AccountingInfo";

    public List<Asset> getAllAssets() {
        return (List<Asset>) getHibernateTemplate().find(
                "from Asset a where a.active = true order by a.name, a.id");
    }

    /**
     * orderBy is a property name, optionally followed by a direction word.
     */
    public List<Asset> getAllAssetsWithLimit(Integer startRecord, Integer recordCount, String orderBy) {
        DetachedCriteria criteria = getActiveAssetCriteria();

        String property = DEFAULT_SORT;
        boolean descending = false;
        if (StringUtils.isNotBlank(orderBy)) {
            // Example: "serialNumber DESC" sorts by serialNumber, descending. "price desc" keeps
            // the name sort but still sorts descending, because the direction is read even when
            // the property is rejected.
            String[] parts = orderBy.trim().split("\\s+");
            if (SORT_PROPERTIES.contains(parts[0])) {
                property = parts[0];
            }
            descending = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
        }
        criteria.addOrder(descending ? Order.desc(property) : Order.asc(property));
        // Ending with id keeps rows with equal sort values in a fixed order across pages. This is
        // skipped when id is already the sort key.
        if (!"id".equals(property)) {
            criteria.addOrder(Order.asc("id"));
        }

        // A null start or count becomes -1, which tells findByCriteria not to apply that bound.
        return (List<Asset>) getHibernateTemplate().findByCriteria(criteria,
                startRecord == null ? -1 : startRecord, recordCount == null ? -1 : recordCount);
    }

    public Integer getTotalAssets() {
        return DataAccessUtils.intResult(getHibernateTemplate().find(
                "select count(a) from Asset a where a.active = true"));
    }

    public Asset getAssetById(Integer assetId) {
        return getHibernateTemplate().get(Asset.class, assetId);
    }

    public void saveOrUpdate(Object o) {
        getHibernateTemplate().saveOrUpdate(o);
    }

    public void delete(Object o) {
        getHibernateTemplate().delete(o);
    }

    /**
     * Both filters are optional, partial-match and case-insensitive, and are joined with and. With
     * neither set, every active asset is returned.
     */
    public List<Asset> searchAssets(AssetSearch assetSearch) {
        DetachedCriteria criteria = getActiveAssetCriteria();
        if (StringUtils.isNotBlank(assetSearch.getAssetNumber())) {
            criteria.add(Restrictions.ilike("assetNumber", assetSearch.getAssetNumber().trim(), MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(assetSearch.getName())) {
            criteria.add(Restrictions.ilike("name", assetSearch.getName().trim(), MatchMode.ANYWHERE));
        }
        criteria.addOrder(Order.asc("assetNumber"));
        criteria.addOrder(Order.asc("id"));
        return (List<Asset>) getHibernateTemplate().findByCriteria(criteria);
    }

    /**
     * Counts the assets matching the search text; a blank text counts every asset.
     */
    public int getAssetCount(final String query) {
        // Uses the same criteria as the paged search, with a row-count projection, so the total
        // agrees with the pages.
        DetachedCriteria criteria = getSearchCriteria(query);
        criteria.setProjection(Projections.rowCount());
        return DataAccessUtils.intResult(getHibernateTemplate().findByCriteria(criteria));
    }

    /**
     * Returns one page of the assets matching the search text, ordered by the given sort keys
     * (true: ascending).
     */
    public List<Asset> searchAssets(final String query, final int start,
                                    final int count, final Map<String, Boolean> orderProperties) {
        DetachedCriteria criteria = getSearchCriteria(query);
        // Sort keys are applied in the map's iteration order. Unknown keys are skipped, and a null
        // value sorts ascending like true.
        if (orderProperties != null) {
            for (Map.Entry<String, Boolean> sort : orderProperties.entrySet()) {
                if (SEARCH_SORT_PROPERTIES.contains(sort.getKey())) {
                    criteria.addOrder(Boolean.FALSE.equals(sort.getValue())
                            ? Order.desc(sort.getKey()) : Order.asc(sort.getKey()));
                }
            }
        }
        // Ending with id gives a stable order between pages, even when no sort key was accepted.
        criteria.addOrder(Order.asc("id"));
        return (List<Asset>) getHibernateTemplate().findByCriteria(criteria, start, count);
    }

    private DetachedCriteria getActiveAssetCriteria() {
        DetachedCriteria criteria = DetachedCriteria.forClass(Asset.class);
        criteria.add(Restrictions.eq("active", Boolean.TRUE));
        return criteria;
    }

    /**
     * The aliases are left outer joins, so assets with no location, group, category, option or
     * owner can still match on their own fields. The aliases are created even for a blank query
     * because sort keys such as loc.name need them.
     */
    private DetachedCriteria getSearchCriteria(String query) {
        DetachedCriteria criteria = getActiveAssetCriteria();
        criteria.createAlias("location", "loc", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("group", "gr", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("category", "cat", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("categoryOption", "catopt", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("owner", "usr", JoinType.LEFT_OUTER_JOIN);
        if (StringUtils.isNotBlank(query)) {
            String search = query.trim();
            criteria.add(Restrictions.or(
                    Restrictions.ilike("assetNumber", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("assetLocation", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("serialNumber", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("loc.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("gr.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("cat.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("catopt.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("usr.firstName", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("usr.lastName", search, MatchMode.ANYWHERE)));
        }
        return criteria;
    }

    /**
     * The active asset with this asset number; a deleted asset's number may be used again.
     */
    public Asset getAssetByAssetNumber(String assetNumber) {
        // If active duplicates exist, the one with the lowest id is returned.
        return firstOrNull((List<Asset>) getHibernateTemplate().findByNamedParam(
                "from Asset a where a.assetNumber = :assetNumber and a.active = true order by a.id",
                "assetNumber", assetNumber));
    }

    /**
     * The inner join and distinct list each type once, and only types that some asset, deleted or
     * not, refers to.
     */
    public List<AssetType> getUniqueTypes() {
        return (List<AssetType>) findOverAllAssets(
                "select distinct t from Asset a join a.assetType t order by t.name", null, null);
    }

    public List<AssetStatus> getUniqueStatus() {
        return (List<AssetStatus>) findOverAllAssets(
                "select distinct s from Asset a join a.status s order by s.name", null, null);
    }

    public List<Vendor> getUniqueVendors() {
        return (List<Vendor>) findOverAllAssets(
                "select distinct v from Asset a join a.vendor v order by v.name", null, null);
    }

    /**
     * Runs a query over every asset, the deleted ones too (they still hold their type, status,
     * vendor and licences): the session's deletedObject filter is off while it runs.
     */
    private List<?> findOverAllAssets(final String queryString, final String paramName, final Object value) {
        return getHibernateTemplate().execute(session -> {
            // Records whether the filter was on, so the finally block restores the session to its
            // earlier state rather than enabling a filter that was off.
            boolean filtered = session.getEnabledFilter("deletedObject") != null;
            HibernateSessionFilterUtils.disableDeleteObjectFilter(session);
            try {
                Query query = session.createQuery(queryString);
                if (paramName != null) {
                    query.setParameter(paramName, value);
                }
                return query.list();
            } finally {
                if (filtered) {
                    HibernateSessionFilterUtils.enableDeleteObjectFilter(session);
                }
            }
        });
    }

    /**
     * The asset with this asset number, deleted or not; the active one, else the latest.
     */
    public Asset getByAssetNumber(String assetNumber) {
        // Example: row 4 active with rows 8 and 12 inactive gives 4. If all three were inactive,
        // 12 would be returned.
        return firstOrNull((List<Asset>) getHibernateTemplate().findByNamedParam(
                "from Asset a where a.assetNumber = :assetNumber order by a.active desc, a.id desc",
                "assetNumber", assetNumber));
    }

    private Asset firstOrNull(List<Asset> assets) {
        return assets.isEmpty() ? null : assets.get(0);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * The inner join skips assets without accounting info. Rows are sorted by the soonest lease
     * expiry first.
     */
    public List<Asset> getAssetsWithLeaseExpirationDate() {
        return (List<Asset>) getHibernateTemplate().find(
                "select a from Asset a join a.accountingInfo ai where a.active = true" +
                " and ai.leaseExpirationDate is not null order by ai.leaseExpirationDate, a.name");
    }

    public List<Asset> getAssetsWithWarrantyExpirationDate() {
        return (List<Asset>) getHibernateTemplate().find(
                "select a from Asset a join a.accountingInfo ai where a.active = true" +
                " and ai.warrantyDateEnd is not null order by ai.warrantyDateEnd, a.name");
    }

    public List<Asset> getAssetsWithAcquisitionDate() {
        return (List<Asset>) getHibernateTemplate().find(
                "from Asset a where a.active = true and a.acquisitionDate is not null" +
                " order by a.acquisitionDate, a.name");
    }

    /**
     * The count covers active assets only, as do the category and category option counts below.
     */
    public int getCountByGroup(Group g) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(a) from Asset a where a.active = true and a.group = :group", "group", g));
    }

    public int getCountByCategory(Category c) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(a) from Asset a where a.active = true and a.category = :category", "category", c));
    }

    public int getCountByCategoryOption(CategoryOption co) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(a) from Asset a where a.active = true and a.categoryOption = :categoryOption",
                "categoryOption", co));
    }

    /**
     * One page of the accounting infos of the old kind, the ones not yet converted to
     * ImprovedAccountingInfo.
     */
    public List<AccountingInfo> getAllAccountingInfo(final int startIndex, final int count) {
        // The query runs inside the session callback so the offset and limit can be set on it.
        return getHibernateTemplate().execute(session -> {
            Query query = session.createQuery(LEGACY_ACCOUNTING_INFO + " order by ai.id");
            // A startIndex or count of zero or less means no offset or no limit.
            if (startIndex > 0) {
                query.setFirstResult(startIndex);
            }
            if (count > 0) {
                query.setMaxResults(count);
            }
            return (List<AccountingInfo>) query.list();
        });
    }

    /**
     * Drops the foreign keys from the Asset table to the AccountingInfo table, if there are any.
     */
    public void removeAssetAccountingInfoForeignKey() {
        // The dialect comes from the session factory, so the DDL uses this database's quoting and
        // its drop foreign key syntax.
        final Dialect dialect = ((SessionFactoryImplementor) getSessionFactory()).getDialect();
        getHibernateTemplate().execute(session -> {
            session.doWork(connection -> {
                // A key spanning several columns appears in several metadata rows. The set keeps
                // each name once, in first-seen order.
                Set<String> foreignKeys = new LinkedHashSet<String>();
                // Asks the driver for the keys that table Asset imports, in the connection's
                // catalog and any schema. All names are collected, and the result set closed,
                // before any alter statement runs.
                ResultSet importedKeys = connection.getMetaData().getImportedKeys(connection.getCatalog(), null, "Asset");
                try {
                    while (importedKeys.next()) {
                        String foreignKey = importedKeys.getString("FK_NAME");
                        if ("AccountingInfo".equalsIgnoreCase(importedKeys.getString("PKTABLE_NAME")) && foreignKey != null) {
                            foreignKeys.add(foreignKey);
                        }
                    }
                } finally {
                    importedKeys.close();
                }

                for (String foreignKey : foreignKeys) {
                    log.info("dropping foreign key " + foreignKey + " from Asset to AccountingInfo");
                    Statement statement = connection.createStatement();
                    try {
                        // Example: with double-quote quoting and a drop string of " drop
                        // constraint ", a key named FK1 gives alter table "Asset" drop constraint
                        // "FK1".
                        statement.executeUpdate("alter table " + quote(dialect, "Asset")
                                + dialect.getDropForeignKeyString() + quote(dialect, foreignKey));
                    } finally {
                        statement.close();
                    }
                }
            });
            return null;
        });
    }

    private String quote(Dialect dialect, String identifier) {
        return dialect.openQuote() + identifier + dialect.closeQuote();
    }

    /**
     * Counts the same rows that getAllAccountingInfo pages through.
     */
    public int getAccountingInfoCount() {
        return DataAccessUtils.intResult(getHibernateTemplate().find("select count(ai) " + LEGACY_ACCOUNTING_INFO));
    }

    public void deleteAccountingInfoList(List<AccountingInfo> ail) {
        getHibernateTemplate().deleteAll(ail);
    }

    /**
     * Goes through findOverAllAssets, so deleted assets that still hold the licence are included.
     */
    public List<Asset> getAssetsBySoftwareLicense(SoftwareLicense sl) {
        return (List<Asset>) findOverAllAssets(
                "select a from Asset a join a.softwareLicenses sl where sl = :softwareLicense" +
                " order by a.name, a.id", "softwareLicense", sl);
    }
}
