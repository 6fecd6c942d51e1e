/*
 * Defines string keys for asset filtering as constants on an interface, so any class that
 * implements it can use the names without qualification. Most keys are camelCase plurals and are
 * grouped by kind: general asset fields, location and category ids, hardware details, financial
 * fields, operating system and network details, and custom fields. The network group uses singular
 * names. The last key uses a dotted upper-case form unlike all the others.
 */
package net.belsavia.ehelpdesk.service.asset;

public interface AssetFilterConstants {

	/**
	 * Interface fields are implicitly public, static and final, so these modifiers change nothing.
	 * Each value is a compile-time constant that is inlined into the classes using it, so changing
	 * a value requires rebuilding those classes.
	 */
	final public static String ASSET_NUMBERS                    = "assetNumbers";
	final public static String NAMES                            = "names";
	final public static String TYPE_IDS                         = "typeIds";
	final public static String OWNER_IDS                        = "ownerIds";
	final public static String VENDOR_IDS                       = "vendorIds";
	final public static String NOTES                            = "notes";
	final public static String ASSET_LOCATIONS                  = "assetLocations";

	final public static String LOCATION_IDS                     = "locationIds";
	final public static String GROUP_IDS                        = "groupIds";
	final public static String CATEGORY_IDS                     = "categoryIds";
	final public static String CATEGORY_OPTION_IDS              = "categoryOptionIds";

	final public static String MANUFACTURERS                    = "manufacturers";
	final public static String MODEL_NUMBERS                    = "modelNumbers";
	final public static String SERIAL_NUMBERS                   = "serialNumbers";
	final public static String DESCRIPTIONS                     = "descriptions";
	final public static String STATUS_IDS                       = "statusIds";
	/**
	 * The value keeps the all-lower-case spelling softwarelicenseIds, so any lookup by this key
	 * must match that exact case.
	 */
	final public static String SOFTWARELICENSE_IDS              = "softwarelicenseIds";
	
	final public static String PO_NUMBERS                       = "poNumbers";
	final public static String ACCOUNT_NUMBERS                  = "accountNumbers";
	final public static String ACCUMULATED_NUMBERS              = "accumulatedNumbers";
	final public static String EXPENSE_NUMBERS                  = "expenseNumbers";
	final public static String ACQUISITION_VALUES               = "acquisitionValues";
	final public static String LEASE_NUMBERS                    = "leaseNumbers";
	final public static String LEASE_DURATIONS                  = "leaseDurations";
	final public static String LEASE_FREQUENCIES                = "leaseFrequencies";
	final public static String LEASE_FREQUENCY_PRICES           = "leaseFrequencyPrices";
	final public static String DISPOSAL_METHODS                 = "disposalMethods";
	final public static String INSURANCE_CATEGORIES             = "insuranceCategories";
	/**
	 * The constant's name and its value differ in form: the name joins VALUECATEGORIES while the
	 * value is replacementValueCategories, so search by the value when tracing uses.
	 */
	final public static String REPLACEMENT_VALUECATEGORIES      = "replacementValueCategories";
	final public static String REPLACEMENT_VALUES               = "replacementValues";
	final public static String MAINTENANCE_COSTS                = "maintenanceCosts";
	final public static String DEPRECIATION_METHODS             = "depreciationMethods";

	/**
	 * From here the keys are singular, unlike the plural keys above, and lookups must use them
	 * exactly as written.
	 */
	final public static String MAC_ADDRESS                      = "macAddress";
	final public static String OS_NAME_TYPE                     = "osNameType";
	final public static String OS_VERSION                       = "osVersion";
	final public static String NETBIOS                          = "netbios";
	final public static String IP                               = "ip";
	final public static String OS_SERIAL                        = "osSerial";
	final public static String NET_CONNECTION_LOC               = "netConnectionLoc";
	final public static String VLAN                             = "vlan";

	final public static String CUSTOM_FIELD                     = "customField";
	final public static String CUSTOM_FIELD_BOX                 = "customFieldBox";
	final public static String CUSTOM_FIELD_DIV                 = "customFieldDiv";

	final public static String AFC_FORM_ASSETFILTER             = "AFC.FORM.ASSETFILTER";
}
