/*
 * Serves assets by passing most queries straight to the asset DAO, and records an audit trail
 * whenever an asset is saved. getAssetById attaches a clone of the loaded asset as its old asset.
 * saveAsset then compares the edited asset with that clone, field by field, plus its custom fields
 * and its software licenses, and adds one AssetAudit per change to the asset's audit list before
 * writing it. Reference fields are audited as ids and dates as locale-formatted text, and
 * initializeAuditList later turns these stored values back into readable descriptions by looking
 * the names up in the other services. auditAssociatedTickets audits a ticket moving onto or off an
 * asset, and getAssetDatatable turns a datatable paging request into a page of asset views.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.belsavia.ehelpdesk.common.utils.AssetSearch;
import net.belsavia.ehelpdesk.dao.asset.AssetAuditDao;
import net.belsavia.ehelpdesk.dao.asset.AssetDao;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.AccountingInfo;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetAudit;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.domain.utils.datatable.AssetView;
import net.belsavia.ehelpdesk.domain.utils.datatable.Direction;
import net.belsavia.ehelpdesk.domain.utils.datatable.Order;
import net.belsavia.ehelpdesk.domain.utils.datatable.Page;
import net.belsavia.ehelpdesk.domain.utils.datatable.PagingRequest;
import net.belsavia.ehelpdesk.service.CategoryOptionService;
import net.belsavia.ehelpdesk.service.CategoryService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Extends ApplicationObjectSupport so that getDeletedMessage can reach the application's message
 * source; all collaborators arrive through the setters near the end of the class.
 */
public class AssetServiceImpl extends ApplicationObjectSupport implements AssetService {

    /**
     * No method checks these collaborators for null, so each one a called method uses must have
     * been injected before that call.
     */
    private AssetDao assetDao;
    private AssetAuditDao assetAuditDao;
    private UserService userService;
    private AssetTypeService assetTypeService;
    private AssetStatusService statusService;
    private VendorService vendorService;
    private LocationService locationService;
    private GroupService groupService;
    private CategoryService categoryService;
    private CategoryOptionService categoryOptionService;

    public List<Asset> getAllAssets() {
        return assetDao.getAllAssets();
    }

    /**
     * The paging and sort arguments go to the DAO unchanged; the service neither checks nor
     * adjusts them.
     */
    public List<Asset> getAllAssetsWithLimit(Integer firstResult, Integer maxResults, String sort) {
        return assetDao.getAllAssetsWithLimit(firstResult, maxResults, sort);
    }

    public Integer getTotalAssets() {
        return assetDao.getTotalAssets();
    }

    @Override
    public Asset getAssetById(Integer id) {
        // Only an asset that was loaded here gets an old-asset snapshot; an asset built elsewhere
        // and passed to saveAsset has no old asset and is saved without any audit.
        Asset asset = assetDao.getAssetById(id);
        if (asset != null) {
            Asset clone = null;

            try {
                // The clone is the before-state that auditAsset compares against on the next save.
                // If cloning throws, the stack trace is printed and the old asset is set to null,
                // so that save writes no audit entries.
                clone = (Asset) asset.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            asset.setOldAsset(clone);
        }
        return asset;
    }

    @Override
    public void saveAsset(Asset asset) {
        // Points every custom field value back at this asset, reassigning any value that has no
        // asset or a different one, so the values are linked to the asset when it is saved.
        for (AssetCustomFieldValue value : asset.getCustomFieldValues()) {
            if (null == value.getAsset() || !value.getAsset().equals(asset))
                value.setAsset(asset);
        }

        // Auditing runs before the save so the new entries are already in the asset's audit list
        // when the asset is written; all entries from one save share the same user and timestamp.
        auditAsset(asset, userService.getLoggedInUser(), new Date());

        assetDao.saveOrUpdate(asset);
    }

    /**
     * Compares the asset with its snapshot. Each property in AssetAudit.PROPERTY_LIST is read both
     * as an id-or-date value (getValue) and as free text (getText). A property that neither method
     * knows yields null on both sides and is never audited.
     */
    private void auditAsset(Asset modifiedAsset, User loggedInUser, Date now) {
        Asset oldAsset = modifiedAsset.getOldAsset();
        if (oldAsset == null) return; // no old Asset, nothing to compare against

        AssetAudit.PROPERTY_LIST.forEach(property -> {
            String beforeValue = getValue(property, oldAsset);
            String afterValue = getValue(property, modifiedAsset);
            String beforeText = getText(property, oldAsset);
            String afterText = getText(property, modifiedAsset);

            //---------------------------------------------------------------------------
            // If a change has not taken place, audit will not be created
            //---------------------------------------------------------------------------
            if (aChangeHasTakenPlace(beforeValue, afterValue, beforeText, afterText)) {
                addAssetAudit(modifiedAsset, property, beforeValue, afterValue, beforeText, afterText, loggedInUser, now);
            }
        });

        // Custom fields and software licenses are handled after the fixed properties because they
        // are collections and are not covered by PROPERTY_LIST.
        auditAssetCustomFields(modifiedAsset, oldAsset, loggedInUser, now);
        auditAssetSoftwareLicenses(modifiedAsset, loggedInUser, now);
    }

    /**
     * Pairs old and new custom field values by their position after sorting by field name.
     * Example: old [Color, Size] and new [Color, Size] compare Color with Color and Size with
     * Size. If the new list also has Weight, the loop stops when the shorter list runs out, so
     * Weight gets no entry. The audit property is the old field's name.
     */
    private void auditAssetCustomFields(final Asset modifiedAsset, final Asset oldAsset, final User loggedInUser, final Date now) {
        Collection<AssetCustomFieldValue> oldCustomFields = sortCustomFieldsByName(oldAsset);
        Collection<AssetCustomFieldValue> newCustomFields = sortCustomFieldsByName(modifiedAsset);
        Iterator<AssetCustomFieldValue> oldCfIterator = oldCustomFields.iterator();
        Iterator<AssetCustomFieldValue> newCfIterator = newCustomFields.iterator();

        while (oldCfIterator.hasNext() && newCfIterator.hasNext()) {
            AssetCustomFieldValue oldCfValue = oldCfIterator.next();
            AssetCustomFieldValue newCfValue = newCfIterator.next();

            String beforeValue = oldCfValue.getFieldValue();
            String afterValue = newCfValue.getFieldValue();
            String beforeText = oldCfValue.getFieldValueText();
            String afterText = newCfValue.getFieldValueText();

            if (aChangeHasTakenPlace(beforeValue, afterValue, beforeText, afterText)) {
                String property = oldCfValue.getCustomField().getName();
                addAssetAudit(modifiedAsset, property, beforeValue, afterValue, beforeText, afterText, loggedInUser, now);
            }
        }
    }

    private Collection<AssetCustomFieldValue> sortCustomFieldsByName(Asset asset) {
        // Sorts a copy so the asset's own collection keeps its order. Every value needs a custom
        // field with a non-null name, or the comparator throws.
        List<AssetCustomFieldValue> customFieldValues = new ArrayList<>(asset.getCustomFieldValues());
        Collections.sort(customFieldValues, (o1, o2) ->
                o1.getCustomField().getName().compareTo(o2.getCustomField().getName()));
        return customFieldValues;
    }

    /**
     * Writes at most one license audit per save, even when several licenses were added or removed
     * at once.
     */
    private void auditAssetSoftwareLicenses(final Asset modifiedAsset, final User loggedInUser, final Date now) {
        Asset oldAsset = modifiedAsset.getOldAsset();
        if (oldAsset == null) {
            return;
        }

        Set<SoftwareLicense> oldLicenses = oldAsset.getSoftwareLicenses();
        Set<SoftwareLicense> newLicenses = modifiedAsset.getSoftwareLicenses();
        SoftwareLicense updatedLicense = getUpdatedLicense(oldLicenses, newLicenses);

        if (updatedLicense != null) {
            String beforeText;
            String afterText;
            // A license still in the old set was removed, so the product name goes in the before
            // text. Otherwise it was added and the name goes in the after text.
            if (oldLicenses.contains(updatedLicense)) {
                beforeText = updatedLicense.getProductName();
                afterText = "";
            } else {
                beforeText = "";
                afterText = updatedLicense.getProductName();
            }

            // Licenses are audited by text only, so both id values are null; initializeAuditList
            // treats this property as text only if it is in AssetAudit.TEXT_PROPERTIES.
            addAssetAudit(modifiedAsset, "softwareLicense.productName", null, null, beforeText, afterText, loggedInUser, now);
        }
    }

    /**
     * Checks additions before removals. Example: old {A} and new {B} returns B, so only the
     * addition of B is audited. Set membership relies on SoftwareLicense's equals and hashCode.
     */
    private SoftwareLicense getUpdatedLicense(Set<SoftwareLicense> oldLicenses, Set<SoftwareLicense> newLicenses) {
        //return new license
        for (SoftwareLicense newLicense : newLicenses) {
            if (!oldLicenses.contains(newLicense)) {
                return newLicense;
            }
        }
        //return removed license
        for (SoftwareLicense oldLicense : oldLicenses) {
            if (!newLicenses.contains(oldLicense)) {
                return oldLicense;
            }
        }
        return null;
    }

    /**
     * Audits a ticket's change of asset, using the user and time the caller passes in. Removing
     * the ticket from an asset is audited on the old asset, and adding it to an asset is audited
     * on the new one. A ticket moved straight from one asset to another matches neither branch and
     * writes no audit.
     */
    public void auditAssociatedTickets(Ticket associatedTicket, User loggedInUser, Date now) {
        if (associatedTicket.getOldTicket() == null) return; // no old Ticket, can't change
        Asset asset = associatedTicket.getAsset();
        Ticket oldTicket = associatedTicket.getOldTicket();

        String beforeText = null;
        String afterText = null;

        //---------------------------------------------------------------------------
        //  if no changes have been made, return
        //---------------------------------------------------------------------------
        if (noChangeToAsset(associatedTicket, oldTicket)) return;

        if (asset == null && oldTicket.getAsset() != null) {
            // Audit the Asset that the ticket is being removed from
            beforeText = associatedTicket.getOldTicketId().toString();
            afterText = "";

            addAssetAudit(oldTicket.getAsset(), "asset.associatedTickets", null, null, beforeText, afterText, loggedInUser, now);
            // Nothing here goes through saveAsset, so the result is written directly through
            // assetAuditDao.
            assetAuditDao.saveOrUpdate(oldTicket.getAsset());

        } else if (asset != null && oldTicket.getAsset() == null) {
            // Audit the Asset that the ticket is being added to
            beforeText = "";
            afterText = associatedTicket.getId().toString();

            AssetAudit assetAudit = addAssetAudit(asset, "asset.associatedTickets", null, null, beforeText, afterText, loggedInUser, now);
            // Here the freshly built audit entry is what gets persisted.
            assetAuditDao.saveOrUpdate(assetAudit);
        }
    }

    /**
     * Returns true when the ticket had no asset before and has none now, or when the old and new
     * assets are equal by equals.
     */
    private boolean noChangeToAsset(Ticket associatedTicket, Ticket oldTicket) {
        if (associatedTicket.getAsset() == null && oldTicket.getAsset() == null) {
            return true;
        } else if (associatedTicket.getAsset() != null && oldTicket.getAsset() != null &&
                associatedTicket.getAsset().equals(oldTicket.getAsset())) {
            return true;
        }
        return false;
    }

    /**
     * Since && binds tighter than ||, the blank check applies only to the after-side test. A
     * non-null before value that differs from the after value always counts. A non-null after
     * value counts only if it differs and is not blank. Examples: before "5", after null gives
     * true; before null, after "  " gives false; before null, after "7" gives true. Text pairs are
     * checked the same way.
     */
    private boolean aChangeHasTakenPlace(String beforeValue, String afterValue, String beforeText, String afterText) {
        if ((beforeValue != null && !beforeValue.equals(afterValue)) ||
                (afterValue != null && !afterValue.equals(beforeValue)) && !afterValue.trim().isEmpty()) return true; // value change
        if ((beforeText != null && !beforeText.equals(afterText)) ||
                (afterText != null && !afterText.equals(beforeText)) && !afterText.trim().isEmpty()) return true; // text change
        return false;
    }

    /**
     * Reference properties are reduced to the referenced entity's id as a string, and date
     * properties to formatted text. A null reference, a null date or any other property gives
     * null. The accountinginfo branches call getAccountingInfo() without a null check, so an asset
     * audited on those properties needs accounting info.
     */
    private String getValue(String property, Asset asset) {
        if ("asset.type".equals(property) && asset.getAssetType() != null) return asset.getAssetType().getId().toString();
        else if ("asset.status".equals(property) && asset.getStatus() != null) return asset.getStatus().getId().toString();
        else if ("asset.owner".equals(property) && asset.getOwner() != null) return asset.getOwner().getId().toString();
        else if ("asset.vendor".equals(property) && asset.getVendor() != null) return asset.getVendor().getId().toString();
        else if ("asset.location".equals(property) && asset.getLocation() != null) return asset.getLocation().getId().toString();
        else if ("asset.group".equals(property) && asset.getGroup() != null) return asset.getGroup().getId().toString();
        else if ("asset.category".equals(property) && asset.getCategory() != null) return asset.getCategory().getId().toString();
        else if ("asset.categoryoption".equals(property) && asset.getCategoryOption() != null) return asset.getCategoryOption().getId().toString();
        else if ("asset.acquisitionDate".equals(property) && asset.getAcquisitionDate() != null)
            return formatDate(asset.getAcquisitionDate());
        else if ("asset.endOfLifeDate".equals(property) && asset.getEndOfLifeDate() != null)
            return formatDate(asset.getEndOfLifeDate());
        else if ("accountinginfo.leaseexpirationdate".equals(property) && asset.getAccountingInfo().getLeaseExpirationDate() != null)
            return formatDate(asset.getAccountingInfo().getLeaseExpirationDate());
        else if ("accountinginfo.warrantydatestart".equals(property) && asset.getAccountingInfo().getWarrantyDateStart() != null)
            return formatDate(asset.getAccountingInfo().getWarrantyDateStart());
        else if ("accountinginfo.warrantydateend".equals(property) && asset.getAccountingInfo().getWarrantyDateEnd() != null)
            return formatDate(asset.getAccountingInfo().getWarrantyDateEnd());
        else if ("accountinginfo.disposaldate".equals(property) && asset.getAccountingInfo().getDisposalDate() != null)
            return formatDate(asset.getAccountingInfo().getDisposalDate());
        else return null; // string case

    }

    /**
     * Uses the medium date style of the current request locale, so the stored audit text follows
     * the saving user's locale. Old and new values in one save are formatted under the same
     * locale, which keeps their comparison consistent.
     */
    private String formatDate(Date date) {
        Locale locale = LocaleContextHolder.getLocale();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return dateFormat.format(date);
    }

    /**
     * Free-text properties are returned as stored. The accountinginfo cases need non-null
     * accounting info, and an unknown property gives null.
     */
    private String getText(String property, Asset asset) {
        switch (property) {
            case "asset.assetNumber":
                return asset.getAssetNumber();
            case "asset.name":
                return asset.getName();
            case "asset.description":
                return asset.getDescription();
            case "asset.assetlocation":
                return asset.getAssetLocation();
            case "asset.modelNumber":
                return asset.getModelNumber();
            case "asset.serialNumber":
                return asset.getSerialNumber();
            case "asset.manufacturer":
                return asset.getManufacturer();
            case "accountinginfo.ponumber":
                return asset.getAccountingInfo().getPoNumber();
            case "accountinginfo.accountnumber":
                return asset.getAccountingInfo().getAccountNumber();
            case "accountinginfo.accumulatednumber":
                return asset.getAccountingInfo().getAccumulatedNumber();
            case "accountinginfo.expensenumber":
                return asset.getAccountingInfo().getExpenseNumber();
            case "accountinginfo.acquisitionvalue":
                return asset.getAccountingInfo().getAcquisitionValue();
            case "accountinginfo.leasenumber":
                return asset.getAccountingInfo().getLeaseNumber();
            case "accountinginfo.leaseduration":
                return asset.getAccountingInfo().getLeaseDuration();
            case "accountinginfo.leasefrequency":
                return asset.getAccountingInfo().getLeaseFrequency();
            case "accountinginfo.leasefrequencyprice":
                return asset.getAccountingInfo().getLeaseFrequencyPrice();
            case "accountinginfo.disposalmethod":
                return asset.getAccountingInfo().getDisposalMethod();
            case "accountinginfo.insurancecategory":
                return asset.getAccountingInfo().getInsuranceCategory();
            case "accountinginfo.replacementvaluecategory":
                return asset.getAccountingInfo().getReplacementValueCategory();
            case "accountinginfo.replacementvalue":
                return asset.getAccountingInfo().getReplacementValue();
            case "accountinginfo.maintenancecost":
                return asset.getAccountingInfo().getMaintenanceCost();
            case "accountinginfo.depreciationmethod":
                return asset.getAccountingInfo().getDepreciationMethod();
            case "asset.macAddress":
                return asset.getMacAddress();
            case "asset.osVersion":
                return asset.getOsVersion();
            case "asset.ip":
                return asset.getIp();
            case "asset.netConnectionLoc":
                return asset.getNetConnectionLoc();
            case "asset.vlan":
                return asset.getVlan();
            case "asset.osNameType":
                return asset.getOsNameType();
            case "asset.netbios":
                return asset.getNetbios();
            case "asset.osSerial":
                return asset.getOsSerial();
            default:
                return null;
        }
    }

    /**
     * Builds the entry and appends it to the asset's audit list. It is also returned, so a caller
     * outside saveAsset can persist it itself.
     */
    private AssetAudit addAssetAudit(Asset asset, String property, String beforeValue, String afterValue, String beforeText, String afterText, User loggedInUser, Date now) {
        AssetAudit assetAudit = new AssetAudit();
        assetAudit.setProperty(property);
        assetAudit.setDateStamp(now);
        assetAudit.setBeforeValue(beforeValue);
        assetAudit.setAfterValue(afterValue);
        assetAudit.setBeforeText(beforeText);
        assetAudit.setAfterText(afterText);
        assetAudit.setUser(loggedInUser);
        assetAudit.setAsset(asset);
        asset.getAssetAuditList().add(assetAudit);
        return assetAudit;
    }

    /**
     * Fills the display descriptions of each audit entry. Text properties copy their before and
     * after text, date values are already formatted text, and reference ids are resolved to names
     * through the matching service. Custom field values are shown as stored. Any other property
     * gets empty descriptions.
     */
    public void initializeAuditList(Asset asset) {
        for (AssetAudit audit : asset.getAssetAuditList()) {
            String property = audit.getProperty();
            String beforeValueDescription = "";
            String afterValueDescription = "";
            if (isTextProperty(property)) {
                audit.setBeforeValueDescription(audit.getBeforeText());
                audit.setAfterValueDescription(audit.getAfterText());
                // Skips the shared setters below, which would otherwise overwrite the text just
                // copied with empty strings.
                continue;
            } else if (isDateProperty(property)) {
                beforeValueDescription = getDateDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getDateDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.type".equals(property)) {
                beforeValueDescription = getAssetTypeDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getAssetTypeDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.status".equals(property)) {
                beforeValueDescription = getStatusDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getStatusDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.owner".equals(property)) {
                beforeValueDescription = getOwnerDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getOwnerDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.vendor".equals(property)) {
                beforeValueDescription = getVendorDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getVendorDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.location".equals(property)) {
                beforeValueDescription = getLocationDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getLocationDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.group".equals(property)) {
                beforeValueDescription = getGroupDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getGroupDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.category".equals(property)) {
                beforeValueDescription = getCategoryDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getCategoryDescription(audit.getAfterValue()).orElse("");
            } else if ("asset.categoryoption".equals(property)) {
                beforeValueDescription = getCategoryOptionDescription(audit.getBeforeValue()).orElse("");
                afterValueDescription = getCategoryOptionDescription(audit.getAfterValue()).orElse("");
            } else if (isCustomField(property, asset)) {
                beforeValueDescription = audit.getBeforeValue();
                afterValueDescription = audit.getAfterValue();
            }
            audit.setBeforeValueDescription(beforeValueDescription);
            audit.setAfterValueDescription(afterValueDescription);

        }
    }

    /**
     * Matches the audit property against the names of the custom fields the asset has now; audits
     * of a field the asset no longer carries fall through to empty descriptions.
     */
    private boolean isCustomField(String property, Asset asset) {
        List<AssetCustomField> assetCustomFields = asset.getCustomFieldValues()
                .stream()
                .map(AssetCustomFieldValue::getCustomField)
                .collect(Collectors.toList());
        return assetCustomFields.stream().map(AssetCustomField::getName).distinct().anyMatch(cfName -> cfName.equals(property));
    }

    private boolean isDateProperty(String property) {
        return ("asset.acquisitionDate".equals(property) ||
                "asset.endOfLifeDate".equals(property) ||
                "accountinginfo.leaseexpirationdate".equals(property) ||
                "accountinginfo.warrantydatestart".equals(property) ||
                "accountinginfo.warrantydateend".equals(property) ||
                "accountinginfo.disposaldate".equals(property));
    }

    /**
     * A blank or null stored date gives an empty Optional, which the caller turns into "".
     */
    private Optional<String> getDateDescription(String acquisitionDate) {
        if (StringUtils.isNotBlank(acquisitionDate)) {
            return Optional.of(acquisitionDate);
        } else {
            return Optional.empty();
        }
    }

    /**
     * A blank id gives empty. Otherwise the id is parsed with Integer.valueOf, which throws
     * NumberFormatException on non-numeric text, and looked up. Example: "12" resolves to option
     * 12's name, or to the deleted message if that option no longer exists. The category, group,
     * location, vendor, owner, type and status helpers below follow the same pattern.
     */
    private Optional<String> getCategoryOptionDescription(String categoryOptionId) {
        if (StringUtils.isNotBlank(categoryOptionId)) {
                CategoryOption categoryOption = categoryOptionService.getCategoryOptionById(Integer.valueOf(categoryOptionId));
            if (categoryOption != null)
                return Optional.of(categoryOption.getName());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    private Optional<String> getCategoryDescription(String categoryId) {
        if (StringUtils.isNotBlank(categoryId)) {
            Category category = categoryService.getCategoryById(Integer.valueOf(categoryId));
            if (category != null)
                return Optional.of(category.getName());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    private Optional<String> getGroupDescription(String groupId) {
        if (StringUtils.isNotBlank(groupId)) {
            Group group = groupService.getGroupById(Integer.valueOf(groupId));
            if (group != null)
                return Optional.of(group.getName());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    private Optional<String> getLocationDescription(String locationId) {
        if (StringUtils.isNotBlank(locationId)) {
            Location location = locationService.getLocationById(Integer.valueOf(locationId));
            if (location != null)
                return Optional.of(location.getName());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    private Optional<String> getVendorDescription(String vendorId) {
        if (StringUtils.isNotBlank(vendorId)) {
            Vendor vendor = vendorService.getById(Integer.valueOf(vendorId));
            if (vendor != null)
                return Optional.of(vendor.getName());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Owners are described by login id rather than by a display name.
     */
    private Optional<String> getOwnerDescription(String ownerId) {
        if (StringUtils.isNotBlank(ownerId)) {
            User owner = userService.getUserById(Integer.valueOf(ownerId));
            if (owner != null)
                return Optional.of(owner.getLoginId());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    private Optional<String> getAssetTypeDescription(String assetTypeId) {
        if (StringUtils.isNotBlank(assetTypeId)) {
            AssetType assetType = assetTypeService.getById(Integer.valueOf(assetTypeId));
            if (assetType != null)
                return Optional.of(assetType.getName());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    private Optional<String> getStatusDescription(String statusId) {
        if (StringUtils.isNotBlank(statusId)) {
            AssetStatus status = statusService.getById(Integer.valueOf(statusId));
            if (status != null)
                return Optional.of(status.getName());
            else
                return Optional.of(getDeletedMessage());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Resolves the "ticket.auditDeleted" message through the application context's message source,
     * so it only works once this bean has been given its context.
     */
    private String getDeletedMessage() {
        return getMessageSourceAccessor().getMessage("ticket.auditDeleted");
    }

    /**
     * Membership in AssetAudit.TEXT_PROPERTIES decides whether initializeAuditList shows an
     * entry's text or resolves its value.
     */
    public boolean isTextProperty(String property) {
        return AssetAudit.TEXT_PROPERTIES.contains(property);
    }

    /**
     * Deleting is a soft delete: the asset is marked inactive and saved, not removed.
     */
    public void deleteAsset(Asset asset) {
        asset.setActive(Boolean.FALSE);
        assetDao.saveOrUpdate(asset);
    }

    public List<Asset> searchAsset(AssetSearch assetSearch) {
        return assetDao.searchAssets(assetSearch);
    }

    public int getAssetCount(String searchText) {
        return assetDao.getAssetCount(searchText);
    }

    /**
     * The free-text overload used by getAssetDatatable; sortFieldMap maps a sort column to true
     * for ascending.
     */
    public List<Asset> searchAsset(String searchText, int start, int count, Map<String, Boolean> sortFieldMap) {
        return assetDao.searchAssets(searchText, start, count, sortFieldMap);
    }

    @Override
    public List<AssetType> getUniqueTypes() {
        return assetDao.getUniqueTypes();
    }

    @Override
    public List<AssetStatus> getUniqueStatus() {
        return assetDao.getUniqueStatus();
    }

    @Override
    public List<Vendor> getUniqueVendors() {
        return assetDao.getUniqueVendors();
    }

    /**
     * This and getByAssetNumber go to two different DAO methods; callers must pick the one whose
     * DAO behavior they need.
     */
    public Asset getAssetByAssetNumber(String assetNumber) {
        return assetDao.getAssetByAssetNumber(assetNumber);
    }

    public Asset getByAssetNumber(String assetNumber) {
        return assetDao.getByAssetNumber(assetNumber);
    }

    /**
     * Forwards to the DAO so that pending changes are written before the caller continues.
     */
    public void flush() {
        assetDao.flush();
    }

    public List<Asset> getAssetsWithLeaseExpirationDate() {
        return assetDao.getAssetsWithLeaseExpirationDate();
    }

    public List<Asset> getAssetsWithWarrantyExpirationDate() {
        return assetDao.getAssetsWithWarrantyExpirationDate();
    }

    public List<Asset> getAssetsWithAcquisitionDate() {
        return assetDao.getAssetsWithAcquisitionDate();
    }

    @Override
    public int getCountByGroup(Group group) {
        return assetDao.getCountByGroup(group);
    }

    @Override
    public int getCountByCategory(Category category) {
        return assetDao.getCountByCategory(category);
    }

    @Override
    public int getCountByCategoryOption(CategoryOption categoryOption) {
        return assetDao.getCountByCategoryOption(categoryOption);
    }

    @Override
    public List<AccountingInfo> getAllAccountingInfo(int start, int count) {
        return assetDao.getAllAccountingInfo(start, count);
    }

    @Override
    public int getAccountingInfoCount() {
        return assetDao.getAccountingInfoCount();
    }

    @Override
    public void deleteAccountingInfoList(List<AccountingInfo> accountingInfos) {
        assetDao.deleteAccountingInfoList(accountingInfos);
    }

    public List<Asset> getAssetsBySoftwareLicense(SoftwareLicense softwareLicense) {
        return assetDao.getAssetsBySoftwareLicense(softwareLicense);
    }

    public void setAssetDao(AssetDao assetDao) {
        this.assetDao = assetDao;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setAssetTypeService(AssetTypeService assetTypeService) {
        this.assetTypeService = assetTypeService;
    }

    public void setStatusService(AssetStatusService statusService) {
        this.statusService = statusService;
    }

    public void setVendorService(VendorService vendorService) {
        this.vendorService = vendorService;
    }

    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }

    public void setCategoryService(CategoryService categoryService) {
        this.categoryService = categoryService;
    }

    public void setCategoryOptionService(CategoryOptionService categoryOptionService) {
        this.categoryOptionService = categoryOptionService;
    }

    public void setAssetAuditDao(AssetAuditDao assetAuditDao) {
        this.assetAuditDao = assetAuditDao;
    }

    /**
     * Bridges a datatable request to the asset search. The requested order column index is mapped
     * to a sort field, one page of assets is fetched and wrapped as views, and the response is
     * filled with the echoed draw counter and two counts.
     */
    public Page<AssetView> getAssetDatatable(PagingRequest request) {
        // The list order must match the datatable's column order, because the request's column
        // index is used as a position in this list.
        List<String> cols = Arrays.asList("id", "assetNumber", "name", "assetLocation", "loc.name", "gr.name", "cat.name", "catopt.name", "usr.firstName", "serialNumber");

        // Only the first order entry is used. An empty order list throws, and a column index
        // outside 0 to 9 throws when the list is indexed.
        Order order = request.getOrder().get(0);

        Map<String, Boolean> sortFieldMap = new HashMap<>();
        // Example: column 4 with direction asc gives {"loc.name": true}, and with desc it gives
        // {"loc.name": false}.
        sortFieldMap.put(cols.get(order.getColumn()), Direction.asc.equals(order.getDir()));

        List<Asset> assets = this.searchAsset(request.getSearch().getValue(), request.getStart(), request.getLength(), sortFieldMap);

        List<AssetView> assetViews = assets.stream().map(AssetView::new).collect(Collectors.toList());

        Page<AssetView> page = new Page<>(assetViews);
        page.setDraw(request.getDraw());
        // The filtered count uses the same search text as the page query, while the total passes
        // null to count every asset.
        page.setRecordsFiltered(getAssetCount(request.getSearch().getValue()));
        page.setRecordsTotal(getAssetCount(null));

        return page;
    }
}
